package unnamed

/** The number that a typed entry holds; an entry that holds none fails to parse. */
class ParsedEntry(entry: TypedEntry) {
  @JvmField val value: Long

  init {
    try {
      value = entry.value.trim().toLong()
    } catch (e: NumberFormatException) {
      throw EntryParseException("Not a number: ${entry.value}", e)
    }
  }
}
