/*
 * Calls owner.refresh() on the main dispatcher after each intervalMs delay, looping until the
 * coroutine is cancelled.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class PeriodicRefreshTask(
    private val intervalMs: Long,
    private val owner: SessionOwner
) {

    suspend fun run() {
        while (true) {
            delay(intervalMs)
            withContext(Dispatchers.Main) { owner.refresh() }
        }
    }
}
