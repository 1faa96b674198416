/*
 * Holds two values, either of which may be null. Pairs are equal when both values are equal, hash
 * as first's hash times 31 plus second's, and print as (first, second).
 */
package unnamed;

import java.util.Objects;

/** A pair of values. */
public final class AtlasDims {
    public final Object first;
    public final Object second;

    public AtlasDims(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AtlasDims && Objects.equals(first, ((AtlasDims) other).first)
                && Objects.equals(second, ((AtlasDims) other).second);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(first) * 31 + Objects.hashCode(second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
