package unnamed

/** Work for the subtitle worker; kind 0 sets up libass's fonts, which is slow. */
class AssHandlerTask(@JvmField val kind: Int, private val handler: AssHandler) : Runnable {
  override fun run() {
    val ass = handler.requireAss()
    ass.call(AssCall(ass, 1))
  }
}
