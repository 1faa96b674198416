package unnamed;

import java.util.Arrays;

/** Playback engine stand-in (ExoPlayer cannot run here): formats of one kind (1 audio, 2 video, 3 text) that can stand for each other. */
public final class TrackGroup {
    public final int type;
    public final MediaFormat2[] formats;

    public TrackGroup(int type, MediaFormat2... formats) {
        this.type = type;
        this.formats = formats;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TrackGroup && type == ((TrackGroup) o).type && Arrays.equals(formats, ((TrackGroup) o).formats);
    }

    @Override
    public int hashCode() {
        return type * 31 + Arrays.hashCode(formats);
    }
}
