/*
 * Tests the preferences plugin and the channel machinery under Robolectric. Most tests exchange
 * JSON-coded messages with a message relay and pump the main looper until a reply arrives. Others
 * test the string-list loader, the periodic refresh task, event streaming, the event bridge,
 * reflective constructor lookup and scoped ID allocation. The prefs helper encodes the arguments
 * and delivers them to a method channel. It then idles the main looper in short rounds, because
 * plugin replies may be posted back there from other threads.
 */
package unnamed

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.sellafen.vyse_tv.MainActivity
import io.flutter.plugins.sharedpreferences.SharedPreferencesPigeonOptions
import io.flutter.plugins.sharedpreferences.StringListLookupResultType
import io.flutter.plugins.sharedpreferences.StringListResult
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The shared channel-name prefix: an API name and a method name are appended to it to form the
 * full channel name.
 */
private const val PIGEON = "dev.flutter.pigeon.shared_preferences_android"

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
  private val app: Application = RuntimeEnvironment.getApplication()

  /** Sends a plain message on a prefs channel (the legacy API's unless another prefix is given) as Dart does and waits for the reply. */
  private fun prefs(relay: MessageRelay, method: String, vararg args: Any?, prefix: String = "$PIGEON.SharedPreferencesApi."): List<*> {
    // Stays null until the reply callback runs; the loop below polls it.
    var answer: List<*>? = null
    relay.deliver(prefix + method, JsonMessageCodec.INSTANCE.encodeMessage(args.toList())) {
      answer = JsonMessageCodec.INSTANCE.decodeMessage(it) as List<*>
    }
    // Up to 200 rounds of idling the main looper and sleeping 5 ms, about one second in all, for
    // handlers that finish on a background thread.
    for (i in 0 until 200) {
      shadowOf(Looper.getMainLooper()).idle()
      if (answer != null) return answer!!
      Thread.sleep(5)
    }
    throw AssertionError("no reply to $method")
  }

  @Test
  fun eachTypeIsStoredAndReadBackThroughTheChannels() {
    // Taking the relay from a real activity's engine means the registered plugins answer the
    // messages.
    val relay = Robolectric.buildActivity(MainActivity::class.java).setup().get().host.engine.dartRunner.messenger
    prefs(relay, "setBool", "flutter.on", true)
    prefs(relay, "setString", "flutter.name", "Ann")
    prefs(relay, "setInt", "flutter.count", 3)
    prefs(relay, "setDouble", "flutter.ratio", 1.5)
    // A string that begins with LIST_PREFIX is stored unchanged through its own method.
    prefs(relay, "setEncodedStringList", "flutter.json", "$LIST_PREFIX![\"a\"]")
    prefs(relay, "setDeprecatedStringList", "flutter.list", listOf("x", "y"))
    prefs(relay, "setString", "other.key", "kept")
    // getAll with the "flutter." prefix and an empty allow list returns every key with that
    // prefix, so other.key is left out.
    val all = prefs(relay, "getAll", "flutter.", emptyList<String>())[0] as Map<*, *>
    assertEquals(true, all["flutter.on"])
    assertEquals("Ann", all["flutter.name"])
    assertEquals(3, (all["flutter.count"] as Number).toInt())
    // The double comes back as a number holding its raw bit pattern, which the test turns back
    // into a double.
    assertEquals(1.5, Double.fromBits((all["flutter.ratio"] as Number).toLong()), 0.0)
    assertEquals("$LIST_PREFIX![\"a\"]", all["flutter.json"])
    assertEquals(listOf("x", "y"), all["flutter.list"])
    assertFalse(all.containsKey("other.key"))

    // A non-empty allow list limits the result to the listed keys.
    val allowed = prefs(relay, "getAll", "flutter.", listOf("flutter.on"))[0] as Map<*, *>
    assertEquals(setOf("flutter.on"), allowed.keys)
    prefs(relay, "remove", "flutter.on")
    // clear with an allow list removes only the listed key, flutter.name; other prefixed keys
    // stay.
    prefs(relay, "clear", "flutter.", listOf("flutter.name"))
    // An empty prefix matches every key, including other.key.
    val left = prefs(relay, "getAll", "", emptyList<String>())[0] as Map<*, *>
    assertEquals(setOf("flutter.count", "flutter.ratio", "flutter.json", "flutter.list", "other.key"), left.keys)
    // Storing a string through setBool fails. The reply's first element is the exception's class
    // name.
    assertEquals(listOf("ClassCastException"), prefs(relay, "setBool", "flutter.on", "yes").take(1))
  }

  @Test
  fun reservedPrefixesAreRefusedForPlainStrings() = runBlocking {
    val plugin = SharedPreferencesPlugin()
    // The plugin is attached with a bare relay, since only its own preferences are used here.
    plugin.onAttachedToEngine(io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding(app, MessageRelay(), null))
    @Suppress("UNCHECKED_CAST")
    fun writer(value: String, key: String) =
        PrefsStringWriter(value, plugin, key, null) as suspend CoroutineScope.() -> Any?
    assertNull(withContext(Dispatchers.IO, writer(LIST_PREFIX + "x", "k")))
    assertEquals(true, withContext(Dispatchers.IO, writer("plain", "k")))
    assertEquals("plain", plugin.getSharedPreferences().getString("k", null))
  }

  @Test
  fun theDataStoreAnswersDartsAsyncCallsThroughTheChannels() {
    val relay = Robolectric.buildActivity(MainActivity::class.java).setup().get().host.engine.dartRunner.messenger
    // The async API takes an options map as its last argument; useDataStore selects the data store
    // backend.
    val options = mapOf("fileName" to null, "useDataStore" to true)
    fun async(method: String, vararg args: Any?) = prefs(relay, method, *args, options, prefix = "$PIGEON.SharedPreferencesAsyncApi.")
    async("setString", "name", "Ann")
    async("setInt", "count", 3)
    async("setDouble", "ratio", 0.25)
    // Lists are stored as strings produced by encode, which is the platform encoding.
    async("setString", "list", encode(listOf("a", "b")))
    assertEquals(listOf("Ann"), async("getString", "name"))
    assertEquals(3, (async("getInt", "count")[0] as Number).toInt())
    assertEquals(listOf(0.25), async("getDouble", "ratio"))
    assertEquals(listOf(listOf("a", "b")), async("getStringList", "list"))
    // The platform-encoded lookup answers a pair: no value, and the ordinal of the encoding type
    // found.
    assertEquals(listOf(null, StringListLookupResultType.PLATFORM_ENCODED.ordinal), async("getPlatformEncodedStringList", "list")[0])
    // A missing key gives a reply holding null, not an error.
    assertEquals(listOf(null), async("getBool", "missing"))
    // A type mismatch answers with the exception's class name first.
    assertEquals("ClassCastException", async("setInt", "count", "three")[0])
  }

  @Test
  fun theListLoaderTellsTheThreeEncodingsApart() = runBlocking {
    val store = PreferencesStore(app)
    val options = SharedPreferencesPigeonOptions()
    store.putString("platform", encode(listOf("a", "b")))
    store.putString("json", "$LIST_PREFIX![\"a\"]")
    store.putString("text", "hello")
    assertEquals(listOf("a", "b"), SharedPreferencesListLoader(0, store, "platform", options).load())
    assertNull(SharedPreferencesListLoader(0, store, "json", options).load())
    assertEquals(StringListResult("$LIST_PREFIX![\"a\"]", StringListLookupResultType.JSON_ENCODED),
        SharedPreferencesListLoader(1, store, "json", options).load())
    assertEquals(StringListLookupResultType.PLATFORM_ENCODED,
        (SharedPreferencesListLoader(1, store, "platform", options).load() as StringListResult).type)
    assertEquals(StringListLookupResultType.UNEXPECTED_STRING,
        (SharedPreferencesListLoader(1, store, "text", options).load() as StringListResult).type)
    assertNull(SharedPreferencesListLoader(1, store, "missing", options).load())
  }

  @Test
  fun theRefreshRunsEachIntervalOnTheMainThreadUntilCancelled() {
    val refreshes = AtomicInteger()
    // The task runs on a background dispatcher, but the callback asserts that it runs on the main
    // looper.
    val job = CoroutineScope(Dispatchers.Default).launch {
      PeriodicRefreshTask(10, SessionOwner {
        assertTrue(Looper.myLooper() == Looper.getMainLooper())
        refreshes.incrementAndGet()
      }).run()
    }
    // Up to 500 rounds of idling the main looper with 2 ms sleeps, stopping once three refreshes
    // have run.
    for (i in 0 until 500) {
      if (refreshes.get() >= 3) break
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(2)
    }
    // Cancelling the job ends the task's loop.
    job.cancel()
    assertTrue(refreshes.get() >= 3)
  }

  @Test
  fun theEventStreamQueuesReplaysAndStopsOnCancel() {
    val relay = MessageRelay()
    val received = mutableListOf<Any?>()
    // Records the first element of each message sent to the Dart side.
    relay.dartSide = MessageRelay.DartSide { _, message, _ -> received += (JsonMessageCodec.INSTANCE.decodeMessage(message) as List<*>)[0] }
    // Kind 2 acts as a stream handler that queues events until a listener arrives.
    val stream = ChannelDispatcher(2)
    StreamChannel(relay, "events").setStreamHandler(stream)
    // No listener yet, so the event is held rather than sent or dropped.
    stream.sendEvent("early", hashMapOf("n" to 1))
    assertTrue(received.isEmpty())
    val listen = JsonMethodCodec.encodeMethodCall(ChannelCall("listen", null))
    // listen replays the queued event first; later events go straight out, with their name added
    // under the "event" key.
    relay.deliver("events", listen) {}
    stream.sendEvent("late", hashMapOf())
    assertEquals(listOf(mapOf("n" to 1, "event" to "early"), mapOf("event" to "late")), received)
    // After cancel, events are no longer sent.
    relay.deliver("events", JsonMethodCodec.encodeMethodCall(ChannelCall("cancel", null))) {}
    stream.sendEvent("after", hashMapOf())
    assertEquals(2, received.size)

    // A dispatcher built directly on a channel doesn't queue: an event sent before listen is lost
    // and not replayed afterwards.
    val dropping = ChannelDispatcher(StreamChannel(relay, "other"))
    dropping.sendEvent("lost", hashMapOf())
    relay.deliver("other", listen) {}
    assertEquals(2, received.size)
  }

  @Test
  fun messagesRoundTripThroughTheCodecAndFailuresGetAnEmptyReply() {
    val relay = MessageRelay()
    MessageChannel(relay, "echo", JsonMessageCodec.INSTANCE).setMessageHandler { message, reply ->
      if (message == "boom") throw IllegalStateException("boom")
      reply.reply(mapOf("echo" to message))
    }
    // Starts non-null so that the later null check proves an empty reply was actually delivered.
    var answer: ByteBuffer? = ByteBuffer.allocate(0)
    relay.deliver("echo", JsonMessageCodec.INSTANCE.encodeMessage(listOf(1, "a"))) { answer = it }
    assertEquals(mapOf("echo" to listOf(1, "a")), JsonMessageCodec.INSTANCE.decodeMessage(answer))
    relay.deliver("echo", JsonMessageCodec.INSTANCE.encodeMessage("boom")) { answer = it }
    assertNull(answer)
  }

  @Test
  fun theEventBridgeDeliversSnapshotsOnTheMainThread() {
    val seen = mutableListOf<String>()
    val target =
        object : EventTarget {
          override fun onValue(value: Any?, name: String) {
            seen += "$name=$value"
          }

          override fun onEvent(name: String?, data: Map<*, *>?) {
            seen += "$name:$data"
          }
        }
    // The bridge posts each call to the main-thread handler instead of calling the target
    // directly.
    val bridge = ChannelDispatcher(EventBridge(Handler(Looper.getMainLooper())), target)
    val data = hashMapOf<String, Any?>("a" to 1)
    bridge.onValue(5, "volume")
    bridge.onEvent("changed", data)
    // Changing the map after the call doesn't show up in what the target sees; the bridge works on
    // a snapshot.
    data["b"] = 2
    // Nothing runs until the main looper is idled.
    assertTrue(seen.isEmpty())
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(listOf("volume=5", "changed:{a=1}"), seen)
  }

  /**
   * Gives EnumSet an element type for the constructor lookup.
   */
  enum class Color { RED }

  /**
   * Abstract, so that the lookup must fail to build it.
   */
  abstract class Shape

  @Test
  fun constructorsAreFoundForEachKindOfType() {
    // The first map holds registered creators, checked before the built-in rules.
    val constructors = ChannelDispatcher(HashMap<Any?, Any?>(), ArrayList<Any?>(), 7, false)
    // The unsafe flag allows building classes that have no usable constructor.
    fun make(type: java.lang.reflect.Type, unsafe: Boolean = false) = constructors.constructorFor(TypeKey(type), unsafe)!!.construct()
    assertTrue(make(StringBuilder::class.java) is StringBuilder)
    // Interface and abstract collection types get default implementations: List gives ArrayList
    // and SortedSet gives TreeSet.
    assertTrue(make(List::class.java) is ArrayList<*>)
    assertTrue(make(java.util.SortedSet::class.java) is java.util.TreeSet<*>)
    val enumSet = object : TypeToken<java.util.EnumSet<Color>>() {}.type
    assertTrue(make(enumSet) is java.util.EnumSet<*>)
    val stringMap = object : TypeToken<Map<String, Int>>() {}.type
    // A map with String keys gets InsertionOrderTreeMap.
    assertTrue(make(stringMap) is InsertionOrderTreeMap<*, *>)
    val abstractFailure = runCatching { make(Shape::class.java) }.exceptionOrNull()!!
    assertTrue(abstractFailure.message!!.startsWith("Abstract classes can't be instantiated!"))
    // UUID has no no-argument constructor, so building it fails unless unsafe creation is allowed.
    assertTrue(runCatching { make(java.util.UUID::class.java) }.exceptionOrNull()!!.message!!.startsWith("Unable to create instance of"))
    assertTrue(make(java.util.UUID::class.java, unsafe = true) is java.util.UUID)
    (constructors.primary as HashMap<Any?, Any?>)[StringBuilder::class.java] = Any()
    assertNull(constructors.constructorFor(TypeKey(StringBuilder::class.java), false))
  }

  /** Captures a generic type, as anonymous subclasses do. */
  abstract class TypeToken<T> {
    /**
     * Reads the type argument from the generic superclass, so it only works on an anonymous
     * subclass; on a direct instance the cast fails.
     */
    val type: java.lang.reflect.Type = (javaClass.genericSuperclass as java.lang.reflect.ParameterizedType).actualTypeArguments[0]
  }

  @Test
  fun aScopedRunPublishesDataThatTheMapperForwards() = runBlocking {
    val bus = EventBus()
    val ids = IdHolder()
    val scope = ClosableScope(coroutineContext) { "done" }
    // A run inside an open scope takes the next ID (1) and publishes the payload on the bus.
    ScopedIdAllocator(ids, bus, "payload", true).run(scope)
    assertEquals(1, ids.id)
    val forwarded = mutableListOf<Any?>()
    val upstream = object : SuspendFunction {
      override suspend fun run(value: Any?) {
        forwarded += value
      }
    }
    // The mapper forwards the bus's current state value to the upstream function.
    FlowMapper(upstream, 0).run(bus.events.state.value)
    assertEquals(listOf<Any?>("payload"), forwarded)
    bus.onStreamFinished()
    // After the stream has finished, mapping the state fails.
    assertTrue(runCatching { FlowMapper(upstream, 0).run(bus.events.state.value) }.isFailure)
    scope.close()
    // A run in a closed scope fails, but the ID counter still moves on to 2.
    assertTrue(runCatching { ScopedIdAllocator(ids, bus, "again", true).run(scope) }.isFailure)
    assertEquals(2, ids.id)
  }
}
