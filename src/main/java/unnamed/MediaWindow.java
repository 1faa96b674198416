/*
 * Mutable description of one timeline window whose fields a caller overwrites through set. A fresh
 * instance holds PLACEHOLDER_UID and EMPTY_TIMELINE, a shared timeline built once in the static
 * block. set replaces every field, restores the placeholder uid, forces firstPeriodIndex to 0 and
 * clears isPlaceholder. equals and hashCode both cover all fifteen fields, so two windows are
 * equal only when each field matches.
 */
package unnamed;

import android.net.Uri;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class MediaWindow {
   /**
    * A single shared marker object; windows filled only through the constructor and set all carry
    * this same uid.
    */
   public static final Object PLACEHOLDER_UID = new Object();
   public static final Timeline EMPTY_TIMELINE;

   static {
      TimelineBuilder builder = new TimelineBuilder();
      TrackSet tracks = Tracks.EMPTY;
      MediaItem emptyItem = MediaItem.EMPTY;
      List emptyList = Collections.EMPTY_LIST;
      MediaItem emptyItems = MediaItem.EMPTY;
      MediaItemMetadataBuilder metadataBuilder = new MediaItemMetadataBuilder();
      PlaceholderMetadata placeholder = PlaceholderMetadata.DEFAULT;
      Uri uri = Uri.EMPTY;
      MediaSourceConfig sourceConfig;
      // Uri.EMPTY is a non-null constant, so this branch always builds a MediaSourceConfig around
      // Uri.EMPTY and PlayerEngine.TIME_UNSET.
      if (uri != null) {
         sourceConfig = new MediaSourceConfig(uri, null, null, emptyList, emptyItems, PlayerEngine.TIME_UNSET);
      } else {
         sourceConfig = null;
      }

      EMPTY_TIMELINE = new Timeline("androidx.media3.common.Timeline", new TimelineConfig(builder), sourceConfig, new MediaItemMetadata(metadataBuilder), DisplayMetadata.EMPTY, placeholder);
      StringBuilderUtil.fromInts(1, 2, 3, 4, 5);
      StringBuilderUtil.fromInts(6, 7, 8, 9, 10);
      StringConstants.fromInt(11);
      StringConstants.fromInt(12);
      StringConstants.fromInt(13);
      StringConstants.fromInt(14);
   }

   /**
    * True once set or a direct assignment has stored a non-null mediaItem; a fresh window returns
    * false.
    */
   public final boolean hasMediaItem() {
      return this.mediaItem != null;
   }

   public Object uid;
   public Timeline timeline;
   public Object tag;
   public MediaItemMetadata mediaItem;
   public long presentationStartTimeMs;
   public long windowStartTimeMs;
   public long elapsedRealtimeEpochOffsetMs;
   public boolean isSeekable;
   public boolean isDynamic;
   public boolean isPlaceholder;
   public long defaultPositionUs;
   public long durationUs;
   /**
    * set always stores 0 here, while lastPeriodIndex is stored as passed, with no check that it is
    * at least firstPeriodIndex.
    */
   public int firstPeriodIndex;
   public int lastPeriodIndex;
   public long positionInFirstPeriodUs;

   public MediaWindow() {
      this.uid = PLACEHOLDER_UID;
      this.timeline = EMPTY_TIMELINE;
   }

   public final void set(Timeline timeline, Object tag, long presentationStartTimeMs, long windowStartTimeMs, long elapsedRealtimeEpochOffsetMs, boolean isSeekable, boolean isDynamic, MediaItemMetadata mediaItem, long defaultPositionUs, long durationUs, int lastPeriodIndex, long positionInFirstPeriodUs) {
      this.uid = PLACEHOLDER_UID;
      // A null timeline falls back to EMPTY_TIMELINE, which keeps the field non-null for hashCode;
      // tag and mediaItem may stay null.
      this.timeline = timeline != null ? timeline : EMPTY_TIMELINE;
      if (timeline != null) {
         MediaSourceConfig sourceConfig = timeline.sourceConfig;
      }

      this.tag = tag;
      this.presentationStartTimeMs = presentationStartTimeMs;
      this.windowStartTimeMs = windowStartTimeMs;
      this.elapsedRealtimeEpochOffsetMs = elapsedRealtimeEpochOffsetMs;
      this.isSeekable = isSeekable;
      this.isDynamic = isDynamic;
      this.mediaItem = mediaItem;
      this.defaultPositionUs = defaultPositionUs;
      this.durationUs = durationUs;
      this.firstPeriodIndex = 0;
      this.lastPeriodIndex = lastPeriodIndex;
      this.positionInFirstPeriodUs = positionInFirstPeriodUs;
      this.isPlaceholder = false;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other == null || !MediaWindow.class.equals(other.getClass())) {
         return false;
      } else {
         MediaWindow that = (MediaWindow)other;
         if (!Objects.equals(this.uid, that.uid)) {
            return false;
         } else if (!Objects.equals(this.timeline, that.timeline)) {
            return false;
         } else if (!Objects.equals(this.tag, that.tag)) {
            return false;
         } else if (!Objects.equals(this.mediaItem, that.mediaItem)) {
            return false;
         } else if (this.presentationStartTimeMs != that.presentationStartTimeMs) {
            return false;
         } else if (this.windowStartTimeMs != that.windowStartTimeMs) {
            return false;
         } else if (this.elapsedRealtimeEpochOffsetMs != that.elapsedRealtimeEpochOffsetMs) {
            return false;
         } else if (this.isSeekable != that.isSeekable) {
            return false;
         } else if (this.isDynamic != that.isDynamic) {
            return false;
         } else if (this.isPlaceholder != that.isPlaceholder) {
            return false;
         } else if (this.defaultPositionUs != that.defaultPositionUs) {
            return false;
         } else if (this.durationUs != that.durationUs) {
            return false;
         } else if (this.firstPeriodIndex != that.firstPeriodIndex) {
            return false;
         } else if (this.lastPeriodIndex != that.lastPeriodIndex) {
            return false;
         } else {
            return this.positionInFirstPeriodUs == that.positionInFirstPeriodUs;
         }
      }
   }

   @Override
   public final int hashCode() {
      // uid and timeline are dereferenced directly, so both must be non-null, as the constructor
      // and set leave them; tag and mediaItem contribute 0 when null. 217 is 7 times 31.
      int result = (this.uid.hashCode() + 217) * 31;
      result = (this.timeline.hashCode() + result) * 31;
      Object tag = this.tag;
      result = (result + (tag == null ? 0 : tag.hashCode())) * 31;
      MediaItemMetadata mediaItem = this.mediaItem;
      result = (result + (mediaItem != null ? mediaItem.hashCode() : 0)) * 31;
      long presentationStartTimeMs = this.presentationStartTimeMs;
      long windowStartTimeMs = this.windowStartTimeMs;
      long elapsedRealtimeEpochOffsetMs = this.elapsedRealtimeEpochOffsetMs;
      // Each long is folded to an int as (int)(v ^ v >>> 32), matching Long.hashCode; e.g. v = 1L
      // << 32 folds to 1, and v = -1 folds to 0.
      result = ((((((result + (int)(presentationStartTimeMs ^ presentationStartTimeMs >>> 32)) * 31
            + (int)(windowStartTimeMs ^ windowStartTimeMs >>> 32)) * 31
            + (int)(elapsedRealtimeEpochOffsetMs ^ elapsedRealtimeEpochOffsetMs >>> 32)) * 31
            + (this.isSeekable ? 1 : 0)) * 31 + (this.isDynamic ? 1 : 0)) * 31 + (this.isPlaceholder ? 1 : 0)) * 31;
      long defaultPositionUs = this.defaultPositionUs;
      long durationUs = this.durationUs;
      // Booleans add 1 or 0 and int indices add directly, with each step multiplying the running
      // sum by 31.
      result = ((((result + (int)(defaultPositionUs ^ defaultPositionUs >>> 32)) * 31
            + (int)(durationUs ^ durationUs >>> 32)) * 31 + this.firstPeriodIndex) * 31 + this.lastPeriodIndex) * 31;
      long positionInFirstPeriodUs = this.positionInFirstPeriodUs;
      return result + (int)(positionInFirstPeriodUs ^ positionInFirstPeriodUs >>> 32);
   }
}
