/*
 * Resolves a crypto object for a transformation string by calling the backend's attempt with
 * selected JCA providers, in a way fixed by kind. Kind 0 tries the installed OpenSSL providers in
 * order and, if all fail, calls attempt with a null provider. Kind 1 goes straight to that
 * null-provider call. Any other kind tries the installed OpenSSL and Conscrypt providers and
 * throws if none succeeds. The first successful result is returned as is.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

public final class ProviderFallback {
    public final int kind;
    public final ProviderCipherBackend delegate;

    public ProviderFallback(ProviderCipherBackend delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    public final Object resolveWithProviders(String transformation) throws GeneralSecurityException {
        Exception firstError = null;
        ProviderCipherBackend resolver = this.delegate;
        switch (this.kind) {
            case 0: {
                // Try the OpenSSL providers first, then fall back to the default provider.
                Provider[] providers = new Provider[]{Security.getProvider("GmsCore_OpenSSL"), Security.getProvider("AndroidOpenSSL")};
                List<Provider> candidates = new ArrayList<>();
                // Security.getProvider returns null for a provider that is not installed, so only
                // present ones are kept. The list may end up empty.
                for (int i = 0; i < 2; i++) {
                    if (providers[i] != null) {
                        candidates.add(providers[i]);
                    }
                }
                int candidateCount = candidates.size();
                for (int i = 0; i < candidateCount; i++) {
                    Provider provider = candidates.get(i);
                    try {
                        return resolver.attempt(transformation, provider);
                    } catch (Exception error) {
                        // Only the first failure is kept. In kind 0 it is never rethrown, because
                        // the null-provider call decides the outcome.
                        if (firstError == null) {
                            firstError = error;
                        }
                    }
                }
                // Reached when every candidate failed or none is installed. An exception from this
                // call propagates to the caller.
                return resolver.attempt(transformation, null);
            }
            case 1:
                return resolver.attempt(transformation, null);
            default: {
                // Only the listed providers are accepted; fail if none of them works.
                Provider[] providersToTry = new Provider[]{Security.getProvider("GmsCore_OpenSSL"), Security.getProvider("AndroidOpenSSL"), Security.getProvider("Conscrypt")};
                List<Provider> presentProviders = new ArrayList<>();
                for (int i = 0; i < 3; i++) {
                    if (providersToTry[i] != null) {
                        presentProviders.add(providersToTry[i]);
                    }
                }
                int tryCount = presentProviders.size();
                int i = 0;
                while (i < tryCount) {
                    Provider provider = presentProviders.get(i);
                    try {
                        return resolver.attempt(transformation, provider);
                    } catch (Exception error) {
                        if (firstError == null) {
                            firstError = error;
                        }
                        i++;
                    }
                }
                // With no listed provider installed, firstError is null and the exception has no
                // cause. If GmsCore_OpenSSL is absent and AndroidOpenSSL and Conscrypt both fail,
                // the cause is AndroidOpenSSL's error.
                throw new GeneralSecurityException("No good Provider found.", firstError);
            }
        }
    }
}
