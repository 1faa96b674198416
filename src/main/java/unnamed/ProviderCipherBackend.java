package unnamed;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Gets a crypto engine for a transformation from a provider, or from the default providers when
 * the provider is null. Kind 0 gets a Cipher, 1 a Mac, 2 a MessageDigest.
 */
public final class ProviderCipherBackend {
    public final int kind;

    public ProviderCipherBackend(int kind) {
        this.kind = kind;
    }

    public Object attempt(String transformation, Provider provider) throws GeneralSecurityException {
        switch (kind) {
            case 0:
                return provider == null ? Cipher.getInstance(transformation) : Cipher.getInstance(transformation, provider);
            case 1:
                return provider == null ? Mac.getInstance(transformation) : Mac.getInstance(transformation, provider);
            default:
                return provider == null ? MessageDigest.getInstance(transformation) : MessageDigest.getInstance(transformation, provider);
        }
    }
}
