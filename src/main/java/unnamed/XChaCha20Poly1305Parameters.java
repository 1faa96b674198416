/*
 * Describes XChaCha20Poly1305 parameters by a single Variant. Equality, hashing and text depend on
 * that variant alone, so two instances with the same variant act as equal map keys.
 */
package unnamed;

import com.google.crypto.tink.Parameters;
import java.util.Objects;

/** Parameters for XChaCha20Poly1305. */
public final class XChaCha20Poly1305Parameters extends Parameters {

  // The variant of the XChaCha20Poly1305 parameters.
  public final Variant variant;

  public XChaCha20Poly1305Parameters(Variant variant) {
    this.variant = variant;
  }

  @Override
  public boolean hasIdRequirement() {
    // Every variant except DEFAULT reports an ID requirement.
    return this.variant != Variant.DEFAULT;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof XChaCha20Poly1305Parameters)) {
      return false;
    }
    XChaCha20Poly1305Parameters that = (XChaCha20Poly1305Parameters) o;
    return that.variant == this.variant;
  }

  @Override
  public int hashCode() {
    return Objects.hash(XChaCha20Poly1305Parameters.class, this.variant);
  }

  @Override
  public String toString() {
    return "XChaCha20Poly1305 Parameters (variant: " + this.variant + ")";
  }
}
