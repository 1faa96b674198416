package unnamed;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

/** Builds CodecCapabilities; all switches start off and nothing is limited. */
public final class CodecCapabilitiesBuilder {
    public int maxVideoWidth = Integer.MAX_VALUE;
    public int maxVideoHeight = Integer.MAX_VALUE;
    public String preferredAudioLanguage;
    public boolean tunneledPlayback;
    public boolean secureDecoder;
    public boolean hdrEditing;
    public boolean adaptivePlayback;
    public boolean frameParallel;
    public boolean multipleInstances;
    public boolean lowLatency;
    public boolean hdr10Plus;
    public boolean dolbyVision;
    /** Per renderer index, a map of track group to override. */
    public final SparseArray<Object> valuesByKey = new SparseArray<>();
    /** Renderer indices that are disabled. */
    public final SparseBooleanArray flagsByKey = new SparseBooleanArray();
}
