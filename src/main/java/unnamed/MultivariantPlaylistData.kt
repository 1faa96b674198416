package unnamed

/** A parsed HLS multivariant playlist. */
interface MultivariantPlaylistData
