package unnamed

/** Something refreshed on a schedule. */
fun interface SessionOwner {
  fun refresh()
}
