package unnamed;

import com.sellafen.libass.AssRender;
import com.sellafen.libass.AssTrack;

/** The libass renderer and the track that subtitles are rendered from; either may be missing. */
public final class RenderHost {
    public volatile AssRender assRender;
    public volatile AssTrack track;
}
