/*
 * Writes one fixed string value under a fixed key into the owning preferences store each time
 * invoke runs.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class ActionTask(
    private val owner: PreferencesStore,
    private val name: String,
    private val value: String,
    private val mode: Int,
) {

    suspend fun invoke(scope: CoroutineScope) {
        owner.putString(name, value)
    }
}
