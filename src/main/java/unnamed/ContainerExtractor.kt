package unnamed

/** Reads the samples out of one media container format. */
interface ContainerExtractor
