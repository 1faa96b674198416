package unnamed

import kotlinx.coroutines.sync.withLock

/**
 * Applies a config property under the player's command mutex, unless the
 * file it was meant for is no longer the current one.
 */
class ConfigApplyTask(
    private val expectedState: FileState?,
    private val player: MpvPlayerCore,
    private val initialKey: String,
    private val initialValue: String,
    private val initialForced: Boolean?,
    private val initialHolder: PlayerFlags
) {

    suspend fun run() {
        // Without an expected state the value is applied at once, with no mutex or generation
        // check.
        if (expectedState == null) {
            player.setProperty(initialKey, initialValue)
            return
        }
        player.commandMutex.withLock {
            val applied = synchronized(player.stateLock) {
                // A changed generation means the file moved on, so the value is dropped.
                val current = player.fileGeneration == expectedState.generation
                // Only an explicit false is deferred; a null initialForced applies like true.
                if (current && initialForced == false && player.deferOverrides) {
                    // Only record it; the property is not applied now.
                    initialHolder.deferred = true
                    false
                } else current
            }
            // Apply while the mutex is still held.
            if (applied) player.setProperty(initialKey, initialValue)
        }
    }
}
