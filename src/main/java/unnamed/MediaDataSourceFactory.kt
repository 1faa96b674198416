/*
 * Supplies a MediaDataSource that reads the bytes behind one URI.
 */
package unnamed

interface MediaDataSourceFactory {
  fun createDataSource(): MediaDataSource
}
