package unnamed;

import com.beldevex.mpv.MpvPlayer;

/** The app's mpv-backed player core. */
public final class MpvPlayerCore {
    public static final MpvOptions OPTIONS = new MpvOptions("MpvPlayerCore");

    public MpvPlayer player;
    public boolean visible = true;

    /** Runs an mpv command and hands its result, or its failure, to the callback. */
    public void command(String[] args, CommandArgs callback) {
        MpvPlayer current = player;
        if (current == null) {
            callback.onResult(null, new IllegalStateException("mpv is not initialized"));
            return;
        }
        try {
            callback.onResult(current.command(args), null);
        } catch (RuntimeException e) {
            callback.onResult(null, e);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
