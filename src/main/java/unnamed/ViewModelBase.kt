package unnamed

/** Values by key name. */
interface ViewModelBase {
  fun asMap(): Map<String, Any?>
}
