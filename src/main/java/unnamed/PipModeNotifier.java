package unnamed;

/** Tells the player plugin, on its activity's UI thread, that PiP mode changed. */
public final class PipModeNotifier implements Runnable {
    public final PlayerRef player;
    public final boolean inPip;

    public PipModeNotifier(PlayerRef player, boolean inPip) {
        this.player = player;
        this.inPip = inPip;
    }

    @Override
    public void run() {
        player.inPip = inPip;
    }
}
