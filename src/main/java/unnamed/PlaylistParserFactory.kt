package unnamed

/** Makes the parsers for HLS playlists. */
interface PlaylistParserFactory {
  fun createPlaylistParser(): ManifestParser

  fun createMediaPlaylistParser(
      multivariantPlaylist: MultivariantPlaylistData,
      previousMediaPlaylist: MediaPlaylistData?
  ): ManifestParser
}
