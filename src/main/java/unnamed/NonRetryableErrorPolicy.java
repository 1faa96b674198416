/*
 * Error policy that refuses to retry after any throwable, null included.
 */
package unnamed;

public final class NonRetryableErrorPolicy extends ErrorPolicy {
    @Override
    public final boolean shouldRetry(Throwable t) {
        return false;
    }
}
