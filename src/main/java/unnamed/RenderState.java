package unnamed;

/** Where the atlas renderer stands: waiting for GL, drawing, or released. */
public enum RenderState {
    IDLE, READY, RELEASED
}
