package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.chromium.net.CronetEngine;
import org.chromium.net.CronetProvider;

/**
 * Creates a shared Cronet engine, trying the available providers in order.
 */
public final class CronetEngineFactory {

    /**
     * Returns the process-wide engine, building it on first use. Once cronetUnavailable is set,
     * every later call returns null without retrying.
     */
    public static final CronetEngine getCronetEngine(Context context) {

        // If we already created an instance for this process, return it.
        CronetEngine cachedEngine = PlayerCore.cronetEngine;
        // Unlocked fast path. Both fields are checked again under engineLock before building.
        if (cachedEngine != null) return cachedEngine;

        // If previous attempts failed, don't retry.
        if (PlayerCore.cronetUnavailable) return null;

        synchronized (PlayerCore.engineLock) {

            // Double-check: someone might have set it while we waited for the lock.
            cachedEngine = PlayerCore.cronetEngine;
            if (cachedEngine != null) return cachedEngine;

            if (PlayerCore.cronetUnavailable) return null;

            // Any failure while discovering providers marks Cronet as unavailable.
            List<?> providerList;
            try {
                Iterable<CronetProvider> providers =
                        CronetProvider.getAllProviders(context.getApplicationContext());

                // Filter enabled + not "Fallback" provider, then sort by provider ordering.
                ArrayList<CronetProvider> enabledProviders = new ArrayList<>();
                for (CronetProvider candidate : providers) {
                    // Disabled providers and the fallback provider are skipped, so the list may be
                    // empty.
                    if (candidate.isEnabled() && !KotlinUtil.areEqual(candidate.getName(), "Fallback-Cronet-Provider")) {
                        enabledProviders.add(candidate);
                    }
                }
                providerList = ListJoiner.sorted(enabledProviders, new ModeComparator(2));
            } catch (Throwable throwable) {
                Log.w("ExoPlayerCore", "Cronet provider discovery failed", throwable);
                PlayerCore.cronetUnavailable = true;
                return null;
            }

            // Try providers in order; first successful build wins.
            Iterator<?> iterator = providerList.iterator();
            while (iterator.hasNext()) {
                Object next = iterator.next();
                CronetProvider provider = (CronetProvider) next;

                try {
                    CronetEngine engine = provider.createBuilder()
                            .enableHttp2(true)
                            .enableQuic(true)
                            .build();

                    PlayerCore.cronetEngine = engine;
                    return engine;
                } catch (Throwable throwable) {
                    Log.w("ExoPlayerCore", "Cronet provider " + provider.getName() + " failed", throwable);
                }
            }

            // No usable Cronet provider found.
            PlayerCore.cronetUnavailable = true;
            // Also reached when the filtered list is empty.
            return null;
        }
    }
}
