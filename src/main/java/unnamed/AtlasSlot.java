package unnamed;

import java.nio.ByteBuffer;

/** One buffer of the atlas: its image and metadata, the frame in it, and what request it answers. */
public final class AtlasSlot {
    public final int index;
    public final ByteBuffer image;
    public final ByteBuffer meta;
    public SubtitleBitmap frame;
    public long drawSeq;
    public long requestTime;
    public long positionUs;
    public long durationUs;
    public long sequence;
    public long generation;

    public AtlasSlot(int index, ByteBuffer image, ByteBuffer meta, SubtitleBitmap frame) {
        this.index = index;
        this.image = image;
        this.meta = meta;
        this.frame = frame;
    }
}
