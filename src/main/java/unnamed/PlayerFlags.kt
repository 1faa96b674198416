package unnamed

/**
 * Marks left by a config apply: deferred when a forced-off override waits for the next file;
 * superseded when a newer pause request came before this one finished.
 */
class PlayerFlags {
  @JvmField var deferred: Boolean = false
  @JvmField var superseded: Boolean = false
}
