/*
 * Holds a subtitle source, an optional name and an enabled flag.
 */
package unnamed

class SubtitleEntry(@JvmField val source: PlayableUri, @JvmField val name: String?, @JvmField val enabled: Boolean)
