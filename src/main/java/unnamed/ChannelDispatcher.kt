/*
 * Keeps the state for one of many roles in two untyped slots, with an integer kind fixed at
 * construction, and serves platform channel, media parsing, key building, flow and reflection
 * callbacks by casting those slots back to what that role stores. Each constructor picks the kind
 * and fills primary and secondary, so a method called on an instance built for a different role
 * fails at its cast. Event streaming runs onListen, sendEvent and onCancel over one shared sink
 * slot. Incoming channel messages are decoded here and answered through a second instance of kind
 * 11. Subtitle maps go through resolveUri and parseSubtitle into buildPlayerIntent.
 */
package unnamed

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.media.MediaCodec
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.util.SparseArray
import android.util.SparseBooleanArray

import com.sellafen.libass.AssTrack
import com.sellafen.vyse_tv.MainActivity

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.nio.ByteBuffer
import java.security.InvalidAlgorithmParameterException
import java.util.ArrayDeque
import java.util.EnumMap
import java.util.EnumSet
import java.util.LinkedHashSet
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock

import kotlin.coroutines.coroutineContext

/**
 * Multi-purpose holder: [kind] selects the role, [primary] and [secondary] hold the state that role works on.
 */
class ChannelDispatcher : ChannelComponent, EventCallback, CueParserFactory, BinaryHandler, MessageReply,
    MediaDataSourceFactory, StreamListener, PlaylistParserFactory, ManifestParser, FlowSource {
  /**
   * Fixed per instance; it picks branches in the kind-1 constructor, setKeySizeBytes (3),
   * sendEvent and onListen (2), collect (28) and toString (15).
   */
  @JvmField val kind: Int
  /**
   * Untyped role state; each method casts it to the type its role stores here.
   */
  @JvmField var primary: Any? = null
  /**
   * Second untyped slot; in the event-stream roles it holds the current sink, which is null while
   * nobody listens.
   */
  @JvmField var secondary: Any? = null

  /**
   * Kind 22 wraps the byte stream in a DataOutputStream, which encode() writes through. Kind 23
   * starts from ValueBundle.DEFAULT for updateValues. Any kind not listed, including 2, gets an
   * empty list, which sendEvent uses as its replay queue.
   */
  constructor(kind: Int) {
    this.kind = kind
    when (kind) {
      9 -> primary = ByteBuffer.allocateDirect(500)
      13 -> {
        primary = ReentrantLock()
        secondary = LinkedHashMap<Any?, Any?>()
      }
      17 -> primary = LinkedHashMap<String, String>()
      22 -> {
        val stream = ByteArrayOutputStream(512)
        primary = stream
        secondary = DataOutputStream(stream)
      }
      23 -> {
        primary = HashMap<Any?, Any?>()
        secondary = ValueBundle.DEFAULT
      }
      else -> primary = ArrayList<Any?>()
    }
  }

  /**
   * Leaves both slots null, so the role's state has to be assigned afterwards, for example by
   * setKeySizeBytes.
   */
  constructor(kind: Int, flag: Boolean) {
    this.kind = kind
  }

  /**
   * Takes primary before secondary, the opposite of the three-argument constructor; the playlist
   * factories use it for kind 26.
   */
  constructor(primary: Any?, secondary: Any?, kind: Int, flag: Boolean) {
    this.kind = kind
    this.primary = primary
    this.secondary = secondary
  }

  /**
   * Keeps the builder in primary and a fixed API name in secondary.
   */
  constructor(clientBuilder: ApiClientBuilder, parser: DelegateParser) {
    kind = 6
    secondary = "ClientTelemetry.API"
    primary = clientBuilder
  }

  /**
   * create() turns SSA formats into tracks on this handler and forwards every other format and
   * query to the delegate held in secondary.
   */
  constructor(handler: AssHandler) {
    kind = 8
    primary = handler
    secondary = DelegateParser(22)
  }

  /**
   * resolveUri casts primary back to this activity to build shareable file URIs.
   */
  constructor(activity: MainActivity) {
    kind = 1
    primary = activity
  }

  constructor(context: Context, factory: NetworkDataSourceFactory) {
    kind = 18
    // Stores the application context, which outlives any single activity.
    primary = context.applicationContext
    secondary = factory
  }

  /**
   * Copies only the event times whose keys appear in flags, so a flags key with no entry in
   * eventTimes makes the non-null cast throw.
   */
  constructor(flags: TypeFlags, eventTimes: SparseArray<*>) {
    kind = 5
    primary = flags
    val types: SparseBooleanArray = flags.flags
    val copy = SparseArray<EventTimestamp>(types.size())
    for (i in 0 until types.size()) {
      Checks.checkIndex(i, types.size())
      val key = types.keyAt(i)
      val eventTime = eventTimes.get(key) as EventTimestamp
      copy.append(key, eventTime)
    }
    secondary = copy
  }

  /**
   * onValue and onEvent post their tasks to this bridge's main executor.
   */
  constructor(bridge: EventBridge, target: EventTarget) {
    kind = 24
    secondary = bridge
    primary = target
  }

  /**
   * Takes secondary before primary; forProvider uses it with kind 0.
   */
  constructor(kind: Int, secondary: Any?, primary: Any?) {
    this.kind = kind
    this.secondary = secondary
    this.primary = primary
  }

  /**
   * Pairs the crypto info with a pattern whose two block counts are both zero.
   */
  constructor(cryptoInfo: MediaCodec.CryptoInfo) {
    kind = 16
    primary = cryptoInfo
    secondary = MediaCodec.CryptoInfo.Pattern(0, 0)
  }

  /**
   * Registers itself as the channel's handler while still constructing, so onListen and onCancel
   * can arrive at once; kind 21 stores the sink but never queues events.
   */
  constructor(channel: StreamChannel) {
    kind = 21
    primary = channel
    channel.setStreamHandler(this)
  }

  /**
   * Only secondary is set; primary stays null.
   */
  constructor(target: DispatchTarget) {
    kind = 20
    secondary = target
  }

  /**
   * createExtractor uses the AtomicBoolean both as its lock and as a record that the class lookup
   * failed.
   */
  constructor(loader: ExtensionLoader) {
    kind = 19
    primary = loader
    secondary = AtomicBoolean(false)
  }

  /**
   * Returns null when raw is not a map, when "uri" is missing, empty or not a string, or when
   * resolveUri throws. A blank name becomes null. Only a Boolean true enables the entry, so the
   * string "true" counts as disabled.
   */
  fun parseSubtitle(raw: Any?): SubtitleEntry? {
    val map = raw as? Map<*, *> ?: return null
    val location = (map["uri"] as? String)?.takeIf { it.isNotEmpty() } ?: return null
    val source =
        try {
          resolveUri(location)
        } catch (e: IllegalArgumentException) {
          Log.w("ExternalPlayerChannel", "Skipping a subtitle FileProvider cannot share", e)
          return null
        }
    val name = (map["name"] as? String)?.trim()?.takeIf { it.isNotEmpty() }
    return SubtitleEntry(source, name, map["enabled"] == true)
  }

  /**
   * Kind 3 accepts 16 or 32 bytes and every other kind accepts 32, 48 or 64. For example, 48
   * passes on kind 5 but throws on kind 3. The size is stored boxed in primary, where buildAes and
   * buildAesSiv read it back.
   */
  @Throws(InvalidAlgorithmParameterException::class)
  fun setKeySizeBytes(keySize: Int) {
    when (kind) {
      3 -> {
        if (keySize != 16 && keySize != 32) {
          throw InvalidAlgorithmParameterException(
              String.format("Invalid key size %d; only 16-byte and 32-byte AES keys are supported", keySize))
        }
        primary = keySize
      }
      else -> {
        if (keySize != 32 && keySize != 48 && keySize != 64) {
          throw InvalidAlgorithmParameterException(
              String.format(
                  "Invalid key size %d; only 32-byte, 48-byte and 64-byte AES-SIV keys are supported", keySize))
        }
        primary = keySize
      }
    }
  }

  /**
   * Without a listener, kind 2 queues the event for replay and other kinds drop it. The added
   * "event" pair replaces any "event" key already in data.
   */
  fun sendEvent(event: String, data: HashMap<String, Any?>) {
    // Set by onListen and cleared by onCancel.
    val sink = secondary as ChannelStreamSink?
    if (sink != null) {
      // The plus operator builds a new map, so the caller's HashMap is never changed.
      sink.success(data + ("event" to event))
    } else if (kind == 2) {
      @Suppress("UNCHECKED_CAST")
      (primary as ArrayList<Any?>).add(data + ("event" to event))
    }
  }

  /**
   * The handler gets a kind-11 instance whose reply() encodes with this channel's codec. A
   * RuntimeException from decoding or handling is logged and answered with null, so the sender
   * still gets a reply.
   */
  override fun onMessage(message: ByteBuffer?, reply: ByteReply) {
    val channel = secondary as MessageChannel
    try {
      (primary as MessageHandler).onMessage(
          (channel.codec as ChannelCodec).decodeMessage(message), ChannelDispatcher(11, this, reply))
    } catch (e: RuntimeException) {
      Log.e("BasicMessageChannel#" + (channel.name as String), "Failed to handle message", e)
      reply.reply(null)
    }
  }

  /**
   * primary and secondary are parallel arrays indexed alike, and the first matching index wins.
   * With types [1, 2], type 2 returns the second buffer. An unmatched type is logged and gets a
   * new discarding output.
   */
  fun trackOutput(type: Int): SampleOutput {
    val types = primary as IntArray
    for (i in types.indices) {
      if (type == types[i]) {
        @Suppress("UNCHECKED_CAST")
        return (secondary as Array<SampleBuffer>)[i]
      }
    }
    LogUtil.error("BaseMediaChunkOutput", "Unmatched track of type: $type")
    return DiscardingSampleOutput()
  }

  /**
   * Every entry of type 1 overwrites secondary, so the last one decides. If its parse throws,
   * secondary becomes null even when an earlier entry parsed. A list without type-1 entries leaves
   * secondary unchanged.
   */
  fun selectParsedEntry(entries: ArrayList<*>) {
    for (i in entries.indices) {
      if ((entries[i] as TypedEntry).type == 1) {
        val entry = entries[i] as TypedEntry
        var parsed: ParsedEntry? = null
        try {
          parsed = ParsedEntry(entry)
        } catch (e: EntryParseException) {}
        secondary = parsed
      }
    }
  }

  override fun reply(message: Any?) {
    // Runs on the kind-11 instance built in onMessage; its secondary is the receiving dispatcher,
    // whose secondary is the channel.
    val channel = (secondary as ChannelDispatcher).secondary as MessageChannel
    (primary as ByteReply).reply((channel.codec as ChannelCodec).encodeMessage(message))
  }

  override suspend fun collect(collector: FlowSink) {
    when (kind) {
      // Runs the completion action after the upstream finishes, also when it fails.
      28 -> {
        val action = secondary as CompletionAction
        try {
          (primary as FlowSource).collect(collector)
        } catch (e: Throwable) {
          // Catching Throwable also covers cancellation; the completion action gets a collector
          // that carries the failure, and the original exception is then rethrown unchanged.
          runCompletionAction(ErrorCollector(e), action, e)
          throw e
        }
        // On normal completion the action gets a checked collector and a null cause; the collector
        // is released even when the action throws.
        val checkedCollector = CheckedCollector(collector, coroutineContext)
        try {
          action.run(checkedCollector, null)
        } finally {
          checkedCollector.release()
        }
      }
      // Runs the start action before collecting the upstream.
      else -> {
        // The start action may emit through the checked collector before any upstream value.
        // Upstream collection begins only if it returns normally.
        val checkedCollector = CheckedCollector(collector, coroutineContext)
        try {
          (primary as StartAction).run(checkedCollector)
        } finally {
          checkedCollector.release()
        }
        (secondary as FlowSource).collect(collector)
      }
    }
  }

  override fun onValue(value: Any?, name: String) {
    val bridge = secondary as EventBridge
    // Mode 0 carries a named value; onEvent uses mode 1 for maps.
    val task = EventTask(bridge, this, name, value, 0)
    bridge.mainExecutor.post(task)
  }

  override fun onEvent(name: String?, data: Map<*, *>?) {
    // Copies the map first, so the task on the main executor does not see later changes the caller
    // makes to it.
    val copy = if (data != null) MapUtils.copyOf(data) else null
    val bridge = secondary as EventBridge
    val task = EventTask(bridge, this, name, copy, 1)
    bridge.mainExecutor.post(task)
  }

  override fun createDataSource(): MediaDataSource {
    // Asks the network factory for a new source on each call and combines it with the stored
    // context.
    return CombinedDataSource(primary as Context, (secondary as NetworkDataSourceFactory).createDataSource())
  }

  @Throws(IOException::class)
  override fun parse(uri: Uri, input: ManifestInputStream): Any {
    // A null or empty key list returns the parsed manifest unchanged; otherwise the copy keeps
    // only those keys.
    val manifest = (primary as ManifestParser).parse(uri, input) as StreamFilterable
    @Suppress("UNCHECKED_CAST")
    val keys = secondary as List<Any?>?
    if (keys != null && keys.isNotEmpty()) {
      return manifest.copyWithKeys(keys) as StreamFilterable
    }
    return manifest
  }

  override fun create(format: TrackFormat): CueParser {
    if (format.sampleMimeType == "text/x-ssa") {
      // contentEquals accepts a null container type and then yields false.
      val isMatroska = "video/x-matroska".contentEquals(format.containerMimeType)
      val handler = primary as AssHandler
      // Locking the handler keeps the preparation, track creation, header feed and registration by
      // format id in one step with respect to other code locking it.
      val track =
          synchronized(handler) {
            Log.i("AssHandler", "createTrack: format = $format")
            handler.prepare()
            handler.worker.post(AssHandlerTask(0, handler))
            val ass = handler.requireAss()
            val newTrack = ass.call(AssCall(ass, 0)) as AssTrack
            // The header built from the format is fed only when initialization data exists, before
            // any sample reaches the track.
            if (format.initializationData.size > 0) {
              val header = AssHeaders.fromFormat(format)
              newTrack.feed(header, 0, header.size)
            }
            handler.tracks[format.id] = newTrack
            handler.refresh()
            newTrack
          }
      // Matroska delivers its SSA samples to the track already; no parsing is needed here.
      if (isMatroska) {
        return DelegateParser(12)
      }
      val parser = AssTrackParser()
      parser.track = track
      return parser
    }
    // Every format other than SSA goes to the delegate parser.
    return (secondary as DelegateParser).create(format)
  }

  /**
   * Needs the key size from setKeySizeBytes and a variant in secondary; if either is missing it
   * reports through SecurityChecks.fail and returns null.
   */
  fun buildAes(): AesKeyParameters? {
    val keySize = primary as? Int
    if (keySize != null) {
      val variant = secondary as AesKeyVariant?
      if (variant != null) {
        return AesKeyParameters(keySize, variant)
      }
      SecurityChecks.fail("Variant is not set")
      return null
    }
    SecurityChecks.fail("Key size is not set")
    return null
  }

  /**
   * Same checks as buildAes, but for the SIV key sizes and variant.
   */
  fun buildAesSiv(): AesSivKeyParameters? {
    val keySize = primary as? Int
    if (keySize != null) {
      val variant = secondary as AesSivVariant?
      if (variant != null) {
        return AesSivKeyParameters(keySize, variant)
      }
      SecurityChecks.fail("Variant is not set")
      return null
    }
    SecurityChecks.fail("Key size is not set")
    return null
  }

  override fun createMediaPlaylistParser(
      multivariantPlaylist: MultivariantPlaylistData,
      previousMediaPlaylist: MediaPlaylistData?
  ): ManifestParser {
    // Wraps the created parser in a kind-26 instance holding the same key list, so its parse()
    // filters the media playlist as well.
    return ChannelDispatcher(
        (primary as PlaylistParserFactory).createMediaPlaylistParser(multivariantPlaylist, previousMediaPlaylist),
        secondary as List<*>?,
        26,
        false)
  }

  override fun createPlaylistParser(): ManifestParser {
    return ChannelDispatcher(
        (primary as PlaylistParserFactory).createPlaylistParser(), secondary as List<*>?, 26, false)
  }

  /**
   * An empty map yields an empty join, which is dropped, so no comma leads. With an empty map and
   * secondary "x" the result is "x"; with both missing it is "".
   */
  fun joinEntries(): String {
    val entries = (primary as LinkedHashMap<*, *>).entries
    val joined = entries.joinToString(",", transform = EntryFormatter(5))
    return listOfNotNull(joined.takeIf { it.isNotEmpty() }, secondary as String?).joinToString(",")
  }

  /**
   * Dropping the sink makes later sendEvent calls on kind 2 queue again until the next listen.
   */
  override fun onCancel(arguments: Any?) {
    when (kind) {
      2 -> secondary = null
      else -> secondary = null
    }
  }

  override fun onListen(arguments: Any?, events: StreamSink) {
    when (kind) {
      2 -> {
        // Flush the events queued before anyone listened.
        val pending = primary as ArrayList<*>
        for (event in pending) {
          (events as ChannelStreamSink).success(event as Map<*, *>)
        }
        // Clearing after the flush keeps a later listen from receiving the same events twice.
        pending.clear()
        secondary = events as ChannelStreamSink
      }
      else -> secondary = events as ChannelStreamSink
    }
  }

  fun contains(type: Int): Boolean {
    // Keys missing from the SparseBooleanArray read as false.
    return (primary as TypeFlags).flags.get(type)
  }

  /**
   * Reuses one buffer and resets it first, so the returned bytes hold only this message. The
   * layout is the scheme, a zero byte, the value, a zero byte, the duration and id as 8-byte
   * longs, then the payload.
   */
  fun encode(message: EventMessageData): ByteArray? {
    val output = secondary as DataOutputStream
    val buffer = primary as ByteArrayOutputStream
    buffer.reset()
    try {
      output.writeBytes(message.schemeIdUri)
      output.writeByte(0)
      output.writeBytes(message.value)
      output.writeByte(0)
      output.writeLong(message.durationMs)
      output.writeLong(message.id)
      output.write(message.messageData)
      output.flush()
      return buffer.toByteArray()
    } catch (e: IOException) {
      // The null return is reached only if Failures.rethrow returns.
      Failures.rethrow(e)
      return null
    }
  }

  override fun supportsFormat(format: TrackFormat): Boolean {
    return (secondary as DelegateParser).supportsFormat(format)
  }

  override fun toString(): String {
    return when (kind) {
      // Kind 15 prints the contents of its map instead of the identity string.
      15 -> (primary as HashMap<*, *>).toString()
      else -> super.toString()
    }
  }

  override fun getCueReplacementBehavior(format: TrackFormat): Int {
    return (secondary as DelegateParser).getCueReplacementBehavior(format)
  }

  /**
   * The order of checks decides which factory is returned. A concrete class such as ArrayList
   * returns at its no-argument constructor; List has none, reaches the collection branch and gets
   * factory 13. A SortedMap rejects LinkedHashMap and gets the TreeMap factory 10. Map<Integer, X>
   * falls through to LinkedHashMap, factory 9.
   */
  fun constructorFor(key: TypeKey, allowUnsafe: Boolean): InstanceFactory? {
    val type: Type = key.type
    val rawType: Class<*> = key.rawType
    @Suppress("UNCHECKED_CAST")
    val creators = primary as HashMap<Any?, Any?>
    // A creator registered for the exact type or the raw type ends the lookup with
    // ExtensionLoader.fail() and null.
    if (creators[type] != null) {
      ExtensionLoader.fail()
      return null
    }
    if (creators[rawType] != null) {
      ExtensionLoader.fail()
      return null
    }
    val enumFactory: InstanceFactory? =
        if (EnumSet::class.java.isAssignableFrom(rawType)) {
          EnumCollectionFactory(type, 0)
        } else if (rawType == EnumMap::class.java) {
          EnumCollectionFactory(type, 1)
        } else {
          null
        }
    if (enumFactory != null) {
      return enumFactory
    }
    TypeHelpers.checkFilters(secondary as ArrayList<*>?)
    var constructorFactory: InstanceFactory? = null
    // Abstract types skip the constructor probe. A constructor that cannot be made accessible
    // gives a factory that fails with the reason instead of throwing here.
    if (!Modifier.isAbstract(rawType.modifiers)) {
      val declaredConstructor: Constructor<*>? =
          try {
            rawType.getDeclaredConstructor()
          } catch (e: NoSuchMethodException) {
            null
          }
      if (declaredConstructor != null) {
        val failure: String? =
            try {
              declaredConstructor.isAccessible = true
              null
            } catch (e: Exception) {
              "Failed making constructor '" + ReflectionUtils.describeConstructor(declaredConstructor) +
                  "' accessible; either increase its visibility or write a custom InstanceCreator or TypeAdapter for its declaring type: " +
                  e.message + ReflectionUtils.troubleshootingNote(e)
            }
        constructorFactory =
            if (failure != null) FailingFactory(failure, 0) else ConstructorFactory(2, declaredConstructor)
      }
    }
    if (constructorFactory != null) {
      return constructorFactory
    }
    var collectionFactory: DefaultCollectionFactory? = null
    if (Collection::class.java.isAssignableFrom(rawType)) {
      collectionFactory =
          when {
            rawType.isAssignableFrom(ArrayList::class.java) -> DefaultCollectionFactory(13)
            rawType.isAssignableFrom(LinkedHashSet::class.java) -> DefaultCollectionFactory(14)
            rawType.isAssignableFrom(TreeSet::class.java) -> DefaultCollectionFactory(15)
            rawType.isAssignableFrom(ArrayDeque::class.java) -> DefaultCollectionFactory(16)
            else -> null
          }
    } else if (Map::class.java.isAssignableFrom(rawType)) {
      // The tree map only fits when the key type is String (or not known).
      val stringKeyed =
          rawType.isAssignableFrom(InsertionOrderTreeMap::class.java) &&
              (type !is ParameterizedType ||
                  (type.actualTypeArguments.isNotEmpty() &&
                      TypeHelpers.rawTypeOf(type.actualTypeArguments[0]) == String::class.java))
      collectionFactory =
          when {
            stringKeyed -> DefaultCollectionFactory(8)
            rawType.isAssignableFrom(LinkedHashMap::class.java) -> DefaultCollectionFactory(9)
            rawType.isAssignableFrom(TreeMap::class.java) -> DefaultCollectionFactory(10)
            rawType.isAssignableFrom(ConcurrentHashMap::class.java) -> DefaultCollectionFactory(11)
            rawType.isAssignableFrom(ConcurrentSkipListMap::class.java) -> DefaultCollectionFactory(12)
            else -> null
          }
    }
    if (collectionFactory != null) {
      return collectionFactory
    }
    // Reached only when no earlier factory matched; interfaces and abstract classes get a
    // descriptive failing factory.
    val message = describeUninstantiable(rawType)
    if (message != null) {
      return FailingFactory(message, 1)
    }
    // Without permission to bypass constructors, any other type ends in a factory that fails when
    // used.
    if (!allowUnsafe) {
      val failure = "Unable to create instance of " + rawType +
          "; Register an InstanceCreator or a TypeAdapter for this type."
      return FailingFactory(failure, 2)
    }
    return ConstructorFactory(3, rawType)
  }

  /**
   * A missing class is remembered, so every later call returns null at once; any other lookup
   * error is wrapped and thrown each time. The instance is created outside the lock.
   */
  fun createExtractor(vararg args: Any?): ContainerExtractor? {
    val failed = secondary as AtomicBoolean
    val constructor: Constructor<*>? =
        synchronized(failed) {
          if (!failed.get()) {
            try {
              (primary as ExtensionLoader).getConstructor()
            } catch (e: ClassNotFoundException) {
              // The extension is not on the classpath; remember that and stop trying.
              failed.set(true)
              null
            } catch (e: Exception) {
              throw RuntimeException("Error instantiating extension", e)
            }
          } else {
            null
          }
        }
    if (constructor == null) {
      return null
    }
    try {
      return constructor.newInstance(*args) as ContainerExtractor
    } catch (e: Exception) {
      throw IllegalStateException("Unexpected error creating extractor", e)
    }
  }

  fun deliverTypefaceResult(result: TypefaceLoadResult) {
    val executor = secondary as CallbackHandlerExecutor
    val callback = primary as FontLoadCallback
    val status = result.status
    // Status 0 posts the typeface; any other status posts the failure with that code. Both go
    // through the callback executor.
    if (status == 0) {
      val typeface = result.typeface
      executor.execute(TypefaceDelivery(1, callback, typeface))
      return
    }
    executor.execute(FontFailureDelivery(callback, status))
  }

  /**
   * A null value removes the key. Later entries for the same key win, and an overwritten key keeps
   * its original place in the LinkedHashMap.
   */
  fun applyEntries(entries: Iterable<KeyValue>) {
    for (entry in entries) {
      val key = entry.key as String
      val value = entry.value as String?
      @Suppress("UNCHECKED_CAST")
      val map = primary as LinkedHashMap<String, String>
      if (value == null) {
        map.remove(key)
        continue
      }
      map[key] = value
    }
  }

  fun resolveUri(location: String): PlayableUri {
    if (!location.startsWith("http://", false) && !location.startsWith("https://", false)) {
      if (location.startsWith("content://", false)) {
        val uri = Uri.parse(location)
        return PlayableUri(uri, true, uri.lastPathSegment)
      }
      val path = if (location.startsWith("file://", false)) location.removePrefix("file://") else location
      val file = File(path)
      val uri = SharedFileUris.uriForFile(primary as MainActivity, "com.sellafen.player.fileprovider", file)
      return PlayableUri(uri, true, file.name)
    }
    val uri = Uri.parse(location)
    return PlayableUri(uri, false, uri.lastPathSegment)
  }

  companion object {
    /**
     * readLong tries the keys in array order.
     */
    @JvmField val POSITION_KEYS = arrayOf("position", "extra_position")
    @JvmField val DURATION_KEYS = arrayOf("duration", "extra_duration")

    /**
     * Works over a copy of the map. For each null key it compares the listed subset of the new and
     * current bundles and throws on a mismatch; a non-null key calls fail and returns. In both
     * cases secondary keeps the old bundle. An empty map just replaces it.
     */
    @JvmStatic
    fun updateValues(dispatcher: ChannelDispatcher, values: ValueBundle) {
      @Suppress("UNCHECKED_CAST")
      for ((key, value) in HashMap(dispatcher.primary as HashMap<Any?, Any?>)) {
        if (key != null) {
          ExtensionLoader.fail()
          return
        }
        val keys = value as List<*>
        if (retainKeys(values, keys) != retainKeys(dispatcher.secondary as ValueBundle, keys)) {
          throw NullPointerException()
        }
      }
      dispatcher.secondary = values
    }

    @JvmStatic
    fun buildPlayerIntent(
        media: PlayableUri,
        packageName: String?,
        positionMs: Long,
        title: String?,
        subtitles: ArrayList<SubtitleEntry>
    ): Intent {
      val intent = Intent("android.intent.action.VIEW")
      intent.setDataAndType(media.uri, "video/*")
      if (media.needsPermission) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
      }
      if (packageName != null) {
        intent.setPackage(packageName)
      }
      // Clamped into the Int range: -5 becomes 0 and starts from the beginning; 3,000,000,000
      // becomes 2147483647.
      val position = positionMs.coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
      if (position > 0) {
        intent.putExtra("position", position)
        intent.putExtra("startfrom", position)
        intent.putExtra("from_start", false)
      } else {
        intent.putExtra("from_start", true)
      }
      intent.putExtra("return_result", true)
      intent.putExtra("secure_uri", true)
      intent.putExtra("forceresume", false)
      if (title != null) {
        intent.putExtra("title", title)
        intent.putExtra("forcename", title)
      }
      val fileName = media.fileName
      if (fileName != null) {
        intent.putExtra("filename", fileName)
      }
      if (subtitles.isEmpty()) {
        return intent
      }
      // The three subtitle arrays line up by index; a name falls back to the file name, then to
      // "".
      intent.putExtra("subs", Array<Parcelable>(subtitles.size) { subtitles[it].source.uri })
      intent.putExtra(
          "subs.name", Array(subtitles.size) { subtitles[it].name ?: subtitles[it].source.fileName ?: "" })
      intent.putExtra("subs.filename", Array(subtitles.size) { subtitles[it].source.fileName ?: "" })
      val enabledUris: List<Parcelable> = subtitles.filter { it.enabled }.map { it.source.uri }
      // Lists only the enabled URIs, and may be an empty array.
      intent.putExtra("subs.enable", enabledUris.toTypedArray())
      // Subtitles behind a content URI need a read grant, which travels through the clip data.
      val grantUris = subtitles.filter { it.source.needsPermission }.map { it.source.uri }
      if (grantUris.isNotEmpty()) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The first URI seeds the clip data and the rest are appended; the read flag applies to
        // the data URI and to every clip item.
        val clipData = ClipData.newRawUri(null, grantUris.first())
        for (uri in grantUris.drop(1)) {
          clipData.addItem(ClipData.Item(uri))
        }
        intent.setClipData(clipData)
      }
      return intent
    }

    @JvmStatic
    fun describeUninstantiable(type: Class<*>): String? {
      val modifiers = type.modifiers
      // Interfaces also carry the abstract modifier, so they are checked first to get their own
      // message.
      if (Modifier.isInterface(modifiers)) {
        return "Interfaces can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Interface name: " +
            type.name
      }
      if (Modifier.isAbstract(modifiers)) {
        return "Abstract classes can't be instantiated! Adjust the R8 configuration or register an InstanceCreator or a TypeAdapter for this type. Class name: " +
            type.name + "\nSee " + "https://github.com/google/gson/blob/main/Troubleshooting.md#r8-abstract-class"
      }
      return null
    }

    @JvmStatic
    fun forProvider(provider: SourceProvider): ChannelDispatcher {
      // Builds a kind-0 instance with the provider in secondary and its adapted source in primary.
      return ChannelDispatcher(0, provider, SourceAdapters.adapt(provider.getSource()))
    }

    @JvmStatic
    fun retainKeys(bundle: ValueBundle, keys: List<*>): ValueBundle {
      val source = bundle.values
      val retained = HashMap(source)
      val wanted = HashSet(keys)
      for (key in source.keys) {
        if (!wanted.contains(key)) {
          retained.remove(key)
        }
      }
      return ValueBundle(retained)
    }

    @JvmStatic
    fun readLong(bundle: Bundle?, keys: Array<String>): Long? {
      // The first key holding a Number or a parsable String wins, and other values fall through to
      // the next key. With "position" = "abc" and "extra_position" = 1500 the result is 1500.
      // toLong truncates, so 12.9 becomes 12.
      if (bundle != null) {
        for (key in keys) {
          val value = bundle.get(key)
          if (value is Number) {
            return value.toLong()
          }
          if (value is String) {
            val number = NumberParsing.parse(value)
            if (number != null) {
              return number.toLong()
            }
          }
        }
      }
      return null
    }
  }
}
