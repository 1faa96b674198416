package unnamed;

/** The atlas slots and the atlas size they were made for. */
public final class AtlasSlotPool {
    public AtlasSlot[] slots;
    public int width;
    public int height;
}
