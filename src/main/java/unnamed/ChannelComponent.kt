package unnamed

/**
 * A holder whose kind picks the role it plays; the roles are reached through the other
 * interfaces that the holder implements.
 */
interface ChannelComponent
