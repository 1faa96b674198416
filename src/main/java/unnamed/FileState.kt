package unnamed

/** The file a change was meant for, by the core's file generation at the time. */
class FileState(@JvmField val generation: Int)
