package unnamed;

/**
 * Playback engine stand-in (ExoPlayer cannot run here): a listener of a renderer's events (the
 * engine's component listener), which leads to the engine and, for the app's events, to the player
 * plugin's event stream.
 */
public class ItemHolder {
    public PlayerEngine player;
    public PlayerEvents host;

    public ItemHolder() {}

    public ItemHolder(PlayerEngine player, PlayerEvents host) {
        this.player = player;
        this.host = host;
    }
}
