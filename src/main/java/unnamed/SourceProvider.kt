/*
 * A single-method interface that yields a source of any type, which may be null.
 */
package unnamed

interface SourceProvider {
  fun getSource(): Any?
}
