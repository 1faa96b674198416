package unnamed

/** Builds the client of a remote service API. */
interface ApiClientBuilder
