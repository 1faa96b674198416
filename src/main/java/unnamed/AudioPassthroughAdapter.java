package unnamed;

import android.media.MediaCodecInfo;

/** A decoder filter (kind 2): takes a decoder that advertises one of the profiles for the type. */
public final class AudioPassthroughAdapter implements SuspendFunction2 {
    public final int kind;
    public final int[] profiles;

    public AudioPassthroughAdapter(int kind, int[] profiles) {
        this.kind = kind;
        this.profiles = profiles;
    }

    @Override
    public Object apply(Object codecInfo, Object mimeType) {
        for (MediaCodecInfo.CodecProfileLevel level
                : ((MediaCodecInfo) codecInfo).getCapabilitiesForType((String) mimeType).profileLevels) {
            if (ProfileUtil.contains(level.profile, profiles)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
}
