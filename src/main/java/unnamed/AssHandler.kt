package unnamed

import android.os.Handler
import android.os.HandlerThread
import com.sellafen.libass.Ass
import com.sellafen.libass.AssTrack
import java.util.concurrent.atomic.AtomicInteger

/** Owns libass, its worker thread and the ASS tracks by format id. */
class AssHandler {
  @JvmField val tracks = HashMap<String?, AssTrack>()
  /** Counts changes to the track set, so renderers know to render again. */
  @JvmField val generation = AtomicInteger()
  private var ass: Ass? = null
  private var thread: HandlerThread? = null
  lateinit var worker: Handler
    private set

  /** Creates libass and starts the worker once. */
  @Synchronized
  fun prepare() {
    if (ass == null) {
      ass = Ass()
      val started = HandlerThread("AssHandler").apply { start() }
      thread = started
      worker = Handler(started.looper)
    }
  }

  @Synchronized fun requireAss(): Ass = ass ?: throw IllegalStateException("AssHandler is not prepared")

  fun refresh() {
    generation.incrementAndGet()
  }
}
