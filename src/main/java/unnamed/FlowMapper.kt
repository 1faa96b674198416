/*
 * Forwards a transformed value to upstream. Mode 0 unwraps a ScopedEvent: it passes on the data
 * and rethrows a recorded failure. Any other mode passes on the key set of a Preferences snapshot.
 */
package unnamed

import androidx.datastore.preferences.core.Preferences

class FlowMapper(
    private val upstream: SuspendFunction,
    private val mode: Int,
) : SuspendFunction {
    override suspend fun run(value: Any?) {
        when (mode) {
            0 -> {
                // Final, Uninitialized and Pending states are treated as impossible here and raise
                // an error.
                when (val state = value as ScopedEvent) {
                    is MpvCoroutineFailure -> throw state.failure
                    is ScopedEvent.Data -> {
                        upstream.run(state.value)
                    }

                    is ScopedEvent.Final, is ScopedEvent.Uninitialized, is ScopedEvent.Pending ->
                        error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                }
            }

            else -> {
                upstream.run((value as Preferences).asMap().keys)
            }
        }
    }
}
