/*
 * Orders objects by their distance from a reference Candidate, smaller distance first. Kind 0
 * expects TimedItem arguments and measures timestamp gaps; any other kind expects Candidate
 * arguments and measures value gaps.
 */
package unnamed;

import java.util.Comparator;

public final class ClosestDistanceComparator implements Comparator {
   public final Candidate reference;
   public final int kind;

   public ClosestDistanceComparator(Candidate reference, int kind) {
      this.kind = kind;
      this.reference = reference;
   }

   @Override
   public final int compare(Object first, Object second) {
      switch(this.kind) {
      case 0:
         // E.g. with reference 100 and items at 90 and 115, the gaps are 10 and 15, so the first
         // item sorts earlier; equal gaps return 0.
         return ((Comparable)Math.abs(((TimedItem)first).candidate.timestamp() - this.reference.timestamp())).compareTo(Math.abs(((TimedItem)second).candidate.timestamp() - this.reference.timestamp()));
      default:
         float value = ((Candidate)first).value;
         float referenceValue = this.reference.value;
         return ((Comparable)Math.abs(value - referenceValue)).compareTo(Math.abs(((Candidate)second).value - referenceValue));
      }
   }
}
