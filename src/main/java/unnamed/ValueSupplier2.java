/*
 * Supplies an untyped payload together with an OutputFormat through two getters.
 */
package unnamed;

public interface ValueSupplier2 {
   Object getPayload();

   OutputFormat getOutputFormat();
}
