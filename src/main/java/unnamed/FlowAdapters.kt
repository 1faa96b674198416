package unnamed

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/*
 * The short-named flow pieces the preference readers are written against: a stream of values (r90)
 * collected into a collector (s90), the stored preferences (e61) looked up by key name (rd1), a
 * predicate (bt) and the exception that ends a collection early (b). They hand on to DataStore and
 * kotlinx.coroutines.
 */

/** A stream of values, collected with U. */
interface r90 {
  suspend fun U(collector: s90)
}

/** Takes the values of a stream, each with h. */
interface s90 {
  suspend fun h(value: Any?)
}

/** A preference key by name, whatever the type of its value. */
class rd1(@JvmField val name: String)

/** Stored preferences; c looks a value up by the key's name. */
class e61(@JvmField val preferences: Preferences) : ViewModelBase {
  fun c(key: rd1): Any? = preferences.asMap().entries.firstOrNull { it.key.name == key.name }?.value

  override fun asMap(): Map<String, Any?> = preferences.asMap().mapKeys { it.key.name }
}

/** A predicate over stream values; kind 2 holds while a value differs from arg. */
class bt(@JvmField val kind: Int, @JvmField val arg: Any?) {
  fun f(p: Any?): Any? = p != arg
}

/** Ends a collection early; owner is the collector that ended it. */
class b(@JvmField val owner: Any) : kotlinx.coroutines.CancellationException("Flow was aborted, no more elements needed")

/** A coroutine scope as the readers receive it; e gives its context. */
interface uo : CoroutineScope {
  fun e(): CoroutineContext = coroutineContext
}

/** The stream of a DataStore's preferences. */
class us(private val store: DataStore<Preferences>) {
  fun D(): r90 =
      object : r90 {
        override suspend fun U(collector: s90) {
          store.data.collect { collector.h(e61(it)) }
        }
      }
}

/** A DataStore of preferences with its stream reader k. */
class sb1(private val store: DataStore<Preferences>) : DataStore<Preferences> by store {
  @JvmField val k = us(store)
}

/** Fails a migration fold at once, on its first entry. */
object fv {
  fun m() {
    throw NullPointerException()
  }
}

/** Operations on streams. */
object ed2 {
  /** The first value of the stream. */
  @JvmStatic
  suspend fun w(source: r90): Any? {
    var first: Any? = null
    val collector =
        object : s90 {
          override suspend fun h(value: Any?) {
            first = value
            throw b(this)
          }
        }
    try {
      source.U(collector)
    } catch (e: b) {
      if (e.owner !== collector) throw e
      return first
    }
    throw NoSuchElementException("Expected at least one element")
  }
}
