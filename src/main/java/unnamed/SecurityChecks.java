/*
 * The helper always throws a GeneralSecurityException carrying the message, so fail never returns
 * normally.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class SecurityChecks {
    private SecurityChecks() {}

    public static void fail(String message) throws GeneralSecurityException {
        throw new GeneralSecurityException(message);
    }
}
