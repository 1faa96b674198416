package unnamed

/** Marks left by a config apply: deferred when a forced-off override waits for the next file. */
class PlayerFlags {
  @JvmField var deferred: Boolean = false
}
