package unnamed

/** Where a dispatcher of kind 20 sends its work. */
interface DispatchTarget
