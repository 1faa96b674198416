package unnamed;

/** What a watched decoder is doing; the order is relied on. */
public enum DecodeState {
    DECODING, WAITING, STARVED, HUNG
}
