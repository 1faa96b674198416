/*
 * Immutable set of decoder capability values built from a CodecCapabilitiesBuilder: the
 * constructor copies nine boolean flags and two sparse collections from the builder after the base
 * class has taken its own share. DEFAULT is built from an untouched builder. equals compares the
 * base state, then the booleans, then the sparse collections. hashCode covers only the base state
 * and the booleans, so equal objects still hash alike.
 */
package unnamed;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class CodecCapabilities extends CapabilitiesBase {
   public static final CodecCapabilities DEFAULT;
   /**
    * Maps an int key to a Map of entries; equals compares these maps entry by entry.
    */
   public final SparseArray valuesByKey;
   public final SparseBooleanArray flagsByKey;
   public final boolean tunneledPlayback;
   public final boolean secureDecoder;
   public final boolean hdrEditing;
   public final boolean adaptivePlayback;
   public final boolean frameParallel;
   public final boolean multipleInstances;
   public final boolean lowLatency;
   public final boolean hdr10Plus;
   public final boolean dolbyVision;

   static {
      CodecCapabilitiesBuilder builder = new CodecCapabilitiesBuilder();
      DEFAULT = new CodecCapabilities(builder);
      StringBuilderUtil.fromInts(1000, 1001, 1002, 1003, 1004);
      StringBuilderUtil.fromInts(1005, 1006, 1007, 1008, 1009);
      StringBuilderUtil.fromInts(1010, 1011, 1012, 1013, 1014);
      StringConstants.fromInt(1015);
      StringConstants.fromInt(1016);
      StringConstants.fromInt(1017);
      StringConstants.fromInt(1018);
   }

   public CodecCapabilities(CodecCapabilitiesBuilder b) {
      super(b);
      this.tunneledPlayback = b.tunneledPlayback;
      this.secureDecoder = b.secureDecoder;
      this.hdrEditing = b.hdrEditing;
      this.adaptivePlayback = b.adaptivePlayback;
      this.frameParallel = b.frameParallel;
      this.multipleInstances = b.multipleInstances;
      this.lowLatency = b.lowLatency;
      this.hdr10Plus = b.hdr10Plus;
      this.dolbyVision = b.dolbyVision;
      // Both collections are taken by reference, not copied, so a later change made through the
      // builder would also show here.
      this.valuesByKey = b.valuesByKey;
      this.flagsByKey = b.flagsByKey;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other == null) {
         return false;
      } else if (CodecCapabilities.class != other.getClass()) {
         return false;
      } else {
         CodecCapabilities that = (CodecCapabilities)other;
         if (!super.equals(that)) {
            return false;
         } else if (this.tunneledPlayback != that.tunneledPlayback) {
            return false;
         } else if (this.secureDecoder != that.secureDecoder) {
            return false;
         } else if (this.hdrEditing != that.hdrEditing) {
            return false;
         } else if (this.adaptivePlayback != that.adaptivePlayback) {
            return false;
         } else if (this.frameParallel != that.frameParallel) {
            return false;
         } else if (this.multipleInstances != that.multipleInstances) {
            return false;
         } else if (this.lowLatency != that.lowLatency) {
            return false;
         } else if (this.hdr10Plus != that.hdr10Plus) {
            return false;
         } else if (this.dolbyVision != that.dolbyVision) {
            return false;
         } else {
            // Flags are compared by key presence only.
            SparseBooleanArray otherFlags = that.flagsByKey;
            SparseBooleanArray flags = this.flagsByKey;
            int flagCount = flags.size();
            // Differing sizes end the check early; with equal sizes, finding every key of this
            // array in the other proves both hold the same key set.
            if (otherFlags.size() != flagCount) {
               return false;
            }

            for (int index = 0; index < flagCount; ++index) {
               if (otherFlags.indexOfKey(flags.keyAt(index)) < 0) {
                  return false;
               }
            }

            SparseArray otherValues = that.valuesByKey;
            SparseArray values = this.valuesByKey;
            int valueCount = values.size();
            if (otherValues.size() != valueCount) {
               return false;
            }

            for (int index = 0; index < valueCount; ++index) {
               // Keys are looked up rather than matched by position, so the two arrays need only
               // share keys, not an order.
               int otherIndex = otherValues.indexOfKey(values.keyAt(index));
               if (otherIndex < 0) {
                  return false;
               }

               Map map = (Map)values.valueAt(index);
               Map otherMap = (Map)otherValues.valueAt(otherIndex);
               int mapSize = map.size();
               // Equal size plus every entry of this map found with an equal value in the other
               // means the maps match; Objects.equals lets null values compare equal. E.g. {a=1}
               // against {a=2} fails at the value check.
               if (otherMap.size() != mapSize) {
                  return false;
               }

               for (Map.Entry entry : (Set<Map.Entry>)map.entrySet()) {
                  Object key = entry.getKey();
                  if (!otherMap.containsKey(key) || !Objects.equals(entry.getValue(), otherMap.get(key))) {
                     return false;
                  }
               }
            }

            return true;
         }
      }
   }

   @Override
   public final int hashCode() {
      // The sparse collections are left out, so objects that differ only there collide and equals
      // then separates them. 961 and 28629151 are 31 squared and 31 to the fifth power.
      return (((((((((super.hashCode() + 31) * 31 + (this.tunneledPlayback ? 1 : 0)) * 961 + (this.secureDecoder ? 1 : 0)) * 961
            + (this.hdrEditing ? 1 : 0)) * 28629151 + (this.adaptivePlayback ? 1 : 0)) * 31 + (this.frameParallel ? 1 : 0)) * 31
            + (this.multipleInstances ? 1 : 0)) * 31 + (this.lowLatency ? 1 : 0)) * 31 + (this.hdr10Plus ? 1 : 0)) * 31
            + (this.dolbyVision ? 1 : 0);
   }
}
