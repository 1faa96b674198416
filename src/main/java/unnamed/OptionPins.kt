package unnamed

/** Whether the user's config pinned an option, so the core does not override it. */
class OptionPins {
  @JvmField var pinned: Boolean = false
}
