package unnamed

/** A parsed HLS media playlist. */
interface MediaPlaylistData
