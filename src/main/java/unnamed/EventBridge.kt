package unnamed

import android.os.Handler

/** Carries values and events over to the main thread. */
class EventBridge(@JvmField val mainExecutor: Handler)
