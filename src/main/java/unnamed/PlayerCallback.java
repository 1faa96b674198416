package unnamed;

/** Runs each event, log message and hook of an mpv player on the player's event thread. */
public interface PlayerCallback {
    void runBlock(Object block);
}
