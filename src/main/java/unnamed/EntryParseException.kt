/*
 * A checked exception carrying a message and an optional underlying cause.
 */
package unnamed

class EntryParseException(message: String, cause: Throwable?) : Exception(message, cause)
