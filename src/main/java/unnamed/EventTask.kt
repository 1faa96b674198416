package unnamed

/** Kind 0 delivers a value, kind 1 an event, to the target of the dispatcher that posted it. */
class EventTask(
    @JvmField val bridge: EventBridge,
    private val dispatcher: ChannelDispatcher,
    private val name: String?,
    private val value: Any?,
    @JvmField val kind: Int
) : Runnable {
  override fun run() {
    val target = dispatcher.primary as EventTarget
    if (kind == 0) {
      target.onValue(value, name!!)
    } else {
      target.onEvent(name, value as Map<*, *>?)
    }
  }
}
