package unnamed

/** Receives named values and events to pass on. */
interface EventCallback {
  fun onValue(value: Any?, name: String)

  fun onEvent(name: String?, data: Map<*, *>?)
}
