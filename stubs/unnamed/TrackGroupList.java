package unnamed;

import java.util.ArrayList;

/** Playback engine stand-in (ExoPlayer cannot run here): the track groups of the current item. */
public final class TrackGroupList extends ArrayList<TrackEntry> {
}
