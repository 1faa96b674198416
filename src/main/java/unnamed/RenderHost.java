package unnamed;

import com.sellafen.libass.AssRender;
import com.sellafen.libass.AssTrack;

/** The libass renderer and the track that subtitles are rendered from; either may be missing. */
public final class RenderHost {
    public volatile AssRender assRender;
    public volatile AssTrack track;
    /** Where the video sits in the view: top, bottom, left and right insets in pixels. */
    public volatile int[] insets;

    /** An inset as a libass margin; a negative inset (the video overflows the view) leaves none. */
    public static int toPixels(int inset) {
        return Math.max(inset, 0);
    }
}
