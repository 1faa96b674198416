package unnamed;

import java.util.Collections;
import java.util.List;

/** Playback engine stand-in (ExoPlayer cannot run here): the items of a playlist. */
public final class ItemList {
    public static final ItemList EMPTY = new ItemList(Collections.emptyList());

    public final List<String> urls;

    public ItemList(List<String> urls) {
        this.urls = urls;
    }
}
