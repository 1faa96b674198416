package unnamed;

import kotlinx.coroutines.CoroutineScope;

/** The scope a suspend block runs in. */
public interface CoroutineScopeHolder extends CoroutineScope {
}
