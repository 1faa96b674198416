package unnamed;

/** Takes rendered slots to show. */
public interface SlotOutput {
    void submit(AtlasSlot slot);
}
