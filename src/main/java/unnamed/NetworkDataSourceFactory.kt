package unnamed

/** Makes the data sources that read over the network. */
interface NetworkDataSourceFactory : MediaDataSourceFactory
