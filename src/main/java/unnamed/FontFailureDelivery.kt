package unnamed

/** Hands a failed font request's status to its callback. */
class FontFailureDelivery(private val callback: FontLoadCallback, private val status: Int) : Runnable {
  override fun run() {
    callback.onTypefaceRequestFailed(status)
  }
}
