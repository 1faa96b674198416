@file:Suppress("UNUSED_PARAMETER")

package unnamed

import android.os.PowerManager
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService

/*
 * Playback engine stand-in (ExoPlayer cannot run here): the engine's internal plumbing that the
 * app's multi-role tasks run on. The analytics collector hands events to the engine's listeners,
 * the queue tracker follows the items the engine plays, the renderer event dispatchers lead to the
 * engine's component listener, and the wake lock and audio track pools are what the engine keeps.
 */

/** What an engine event does to a listener. */
fun interface EngineEvent {
  fun deliver(listener: PlayerListener)
}

/** Event 1009: the audio renderer's input format changed. */
class FormatEvent(@JvmField val time: PlayerSession, @JvmField val format: MediaFormat2, @JvmField val evaluation: Listener?) : EngineEvent {
  override fun deliver(listener: PlayerListener) = listener.onAudioInputFormatChanged(time, format)
}

/** Event 26: the first frame reached the video output. */
class FirstFrameEvent(@JvmField val time: PlayerSession, @JvmField val output: Any?, renderTimeUs: Long) : EngineEvent {
  override fun deliver(listener: PlayerListener) = listener.onRenderedFirstFrame(time, output)
}

/** How the decoder took a new format (the engine's decoder reuse evaluation); nothing reads it here. */
interface Listener

/** A player-level event by kind; 14 is the first rendered frame. */
class ListenerEvent(@JvmField val kind: Int) {
  fun deliver(listener: PlayerListener, session: PlayerSession) {
    if (kind == 14) listener.onRenderedFirstFrame(session, null)
  }
}

/** The engine's player-level listeners (none unless added). */
class ListenerSet(private val engine: PlayerEngine) {
  @JvmField val listeners = CopyOnWriteArrayList<PlayerListener>()
  @JvmField var lastEvent = -1

  fun sendEvent(id: Int, event: ListenerEvent) {
    lastEvent = id
    for (listener in listeners) event.deliver(listener, engine.session)
  }
}

/** Hands the engine's events to its analytics listeners and tracks its queue of items. */
class AnalyticsCollector(@JvmField val environment: PlayerEngine, private val listeners: List<PlayerListener>) {
  @JvmField val configBuilder = ConfigBuilder()

  fun readingEventTime(): PlayerSession = environment.session

  fun sendEvent(time: PlayerSession, id: Int, event: EngineEvent) {
    for (listener in listeners) event.deliver(listener)
  }
}

/** The queue tracker: the items queued, the one playing (head), the one read (selected) and the current one. */
class ConfigBuilder {
  @JvmField var queue: Any? = null
  @JvmField var head: Entry? = null
  @JvmField var selected: Entry? = null
  @JvmField var current: Any? = null
  @JvmField var options: Any? = Options()
  @JvmField var timeline: StateSnapshot? = null

  fun refresh(snapshot: StateSnapshot) {
    timeline = snapshot
  }

  companion object {
    /** The queued item the engine is on, else the head of the queue. */
    @JvmStatic
    fun resolveCurrent(environment: PlayerEngine, queue: Tracks, head: Entry?, options: Options?): Entry? =
      queue.entries.firstOrNull { it === environment.session } ?: head
  }
}

/** Scratch space for the queue tracker's lookups (the engine's period holder); nothing reads it here. */
class Options

/** Posts the queue tracker's update for the analytics collector. */
class SyncTask(@JvmField val pipeline: AnalyticsCollector)

/** What the engine's queue holds. */
interface Source {
  fun currentEntries(): EntryList
}

class EntryList(private val entries: List<Entry>) {
  fun isEmpty(): Boolean = entries.isEmpty()

  fun get(index: Int): Any? = entries[index]

  fun toList(): List<Entry> = entries
}

/** The audio renderer's event dispatcher: it leads to the engine's component listener. */
class SessionHolder(@JvmField val item: ItemHolder)

/** The video renderer's event dispatcher. */
class VideoEventDispatcher(@JvmField val listener: ItemHolder)

/** AudioTracks released off the playback thread share one executor, shut down when the last release ends. */
object TrackPool {
  @JvmField val lock = Any()
  @JvmField var refCount = 0
  @JvmField var executor: ExecutorService? = null
}

/** Hears that an AudioTrack was released. */
fun interface ReleaseCallback {
  fun onReleased()
}

/** Kind 5: tells the release callback on its handler's thread. */
class ReleaseMessage(@JvmField val kind: Int, @JvmField val callback: ReleaseCallback?) : Runnable {
  override fun run() {
    callback?.onReleased()
  }
}

/** The engine's wake lock, held while it plays. */
class WakeLockOwner(@JvmField val wakeLock: PowerManager.WakeLock?)

class WakeLockHolder(@JvmField val owner: WakeLockOwner?)
