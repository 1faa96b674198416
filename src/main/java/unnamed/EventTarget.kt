package unnamed

/** Takes the values and events an [EventBridge] carries, on the main thread. */
interface EventTarget : EventCallback
