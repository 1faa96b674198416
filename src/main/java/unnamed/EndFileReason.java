package unnamed;

/** Why mpv stopped playing a file, with the ids of its client API. */
public enum EndFileReason {
    EOF(0), STOP(2), QUIT(3), ERROR(4), REDIRECT(5);

    public static final EndFileReason[] entries = values();

    public final int id;

    EndFileReason(int id) {
        this.id = id;
    }
}
