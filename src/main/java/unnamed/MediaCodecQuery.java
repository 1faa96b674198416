/*
 * Queries the platform MediaCodecList for decoders. getDolbyVisionDecoders summarises every
 * decoder that reports a Dolby Vision MIME type. findDecoder returns the first non-encoder that
 * passes a hardware check, supports the given type and satisfies a filter, with isSoftwareDecoder
 * supplying the name-based part of that check. getMaxSupportedFrameRate uses findDecoder and then
 * estimates the highest frame rate that decoder handles at a given size.
 */
package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class MediaCodecQuery {
   public static final MediaCodecQuery query = new MediaCodecQuery();
   public static final LazyValue query23 = new LazyValue(new ProbeSupplier(23));
   public static final LazyValue query24 = new LazyValue(new ProbeSupplier(24));
   public static final LazyValue query25 = new LazyValue(new ProbeSupplier(25));
   public static final LazyValue query26 = new LazyValue(new ProbeSupplier(26));
   /**
    * Matched against lower-cased type names, so entries here must be lower case.
    */
   public static final Set DOLBY_VISION_MIME_TYPES = Sets.of(new String[] {"video/dolby-vision", "video/hevcdv", "video/dv_hevc"});

   static {
      MapUtils.mapOf(new AtlasDims("hevc", "video/hevc"), new AtlasDims("av1", "video/av01"));
   }

   /**
    * Kept in descending order because getMaxSupportedFrameRate returns the first rate a
    * performance point covers, which must be the highest one.
    */
   public static final int[] PERFORMANCE_FRAME_RATES = new int[] {240, 120, 90, 60, 50, 30, 25, 24};

   public static List getDolbyVisionDecoders() {
      List decoders;
      try {
         // Encoders are dropped so only decoders are examined.
         MediaCodecInfo[] codecInfos = new MediaCodecList(0).getCodecInfos();
         ArrayList decoderInfos = new ArrayList();
         for (MediaCodecInfo info : codecInfos) {
            if (!info.isEncoder()) {
               decoderInfos.add(info);
            }
         }

         ArrayList summaries = new ArrayList();
         decoders = summaries;
         int decoderCount = decoderInfos.size();
         for (int decoderIndex = 0; decoderIndex < decoderCount; ++decoderIndex) {
            MediaCodecInfo info = (MediaCodecInfo)decoderInfos.get(decoderIndex);
            ArrayList dolbyVisionTypes = new ArrayList();
            for (String type : info.getSupportedTypes()) {
               if (DOLBY_VISION_MIME_TYPES.contains(type.toLowerCase(Locale.ROOT))) {
                  dolbyVisionTypes.add(type);
               }
            }

            ArrayList codecSummaries = new ArrayList();
            int typeCount = dolbyVisionTypes.size();
            for (int typeIndex = 0; typeIndex < typeCount; ++typeIndex) {
               String type = (String)dolbyVisionTypes.get(typeIndex);
               ArrayList profiles;
               try {
                  // getCapabilitiesForType throws IllegalArgumentException for a type the codec
                  // cannot handle; that type is logged and skipped while the decoder's other types
                  // still get summaries.
                  MediaCodecInfo.CodecProfileLevel[] profileLevels = info.getCapabilitiesForType(type).profileLevels;
                  profiles = new ArrayList(profileLevels.length);
                  for (MediaCodecInfo.CodecProfileLevel level : profileLevels) {
                     profiles.add(level.profile);
                  }
               } catch (IllegalArgumentException e) {
                  Log.w("MediaCodecQuery", "Failed to query " + info.getName() + " capabilities for " + type, e);
                  continue;
               }

               // isSoftwareOnly exists only from API 29, so older devices report false.
               boolean softwareOnly = Build.VERSION.SDK_INT >= 29 && info.isSoftwareOnly();
               MediaCodecSummary summary = new MediaCodecSummary(info.getName(), type, profiles, softwareOnly);
               codecSummaries.add(summary);
            }

            CollectionUtils.addAll(summaries, codecSummaries);
         }
      } catch (RuntimeException e) {
         Log.w("MediaCodecQuery", "Failed to enumerate Dolby Vision decoders", e);
         // Any runtime failure while enumerating discards partial results and yields the empty
         // list instead.
         decoders = EmptyValues.LIST;
      }

      return decoders;
   }

   public static MediaCodecInfo findDecoder(MediaCodecQuery query, String mimeType, SuspendFunction2 filter, int mask) {
      // Bit 2 of the mask selects kind 0 (MediaCodecList.REGULAR_CODECS), otherwise kind 1
      // (ALL_CODECS) is used; bit 4 replaces the caller's filter.
      int codecKind = (mask & 2) != 0 ? 0 : 1;
      if ((mask & 4) != 0) {
         filter = new IndexedBiFunction(10);
      }

      MediaCodecInfo[] codecInfos = new MediaCodecList(codecKind).getCodecInfos();
      for (MediaCodecInfo info : codecInfos) {
         if (!info.isEncoder()) {
            int sdkInt = Build.VERSION.SDK_INT;
            // From API 29 a decoder is skipped if it is not hardware accelerated or its name looks
            // like a software decoder; below 29 only the name check applies.
            if (sdkInt >= 29) {
               boolean hardwareAccelerated = info.isHardwareAccelerated();
               String name = info.getName();
               if (sdkInt >= 29 ? !hardwareAccelerated || isSoftwareDecoder(name) : isSoftwareDecoder(name)) {
                  continue;
               }
            } else {
               String name = info.getName();
               if (sdkInt >= 29 || isSoftwareDecoder(name)) {
                  continue;
               }
            }

            for (String type : info.getSupportedTypes()) {
               // The first decoder with a matching type that the filter accepts is returned; if
               // none qualifies, the result is null.
               if (StringUtils2.areEqual(type, mimeType)) {
                  if ((Boolean)filter.apply(info, type)) {
                     return info;
                  }
               }
            }
         }
      }

      return null;
   }

   /**
    * Matches the lower-cased name against known software prefixes or a ".sw." segment; e.g.
    * "c2.android.avc.decoder" matches, while a name without these does not.
    */
   public static boolean isSoftwareDecoder(String name) {
      String lowerName = name.toLowerCase(Locale.ROOT);
      return StringUtils2.startsWith(lowerName, "omx.google.", false) || StringUtils2.startsWith(lowerName, "omx.ffmpeg.", false) || StringUtils2.startsWith(lowerName, "c2.android.", false) || StringUtils2.startsWith(lowerName, "c2.ffmpeg.", false) || StringUtils.contains(lowerName, ".sw.", false);
   }

   public final Integer getMaxSupportedFrameRate(String mimeType, int width, int height) {
      // Non-positive sizes return null without querying codecs. Mask 6 sets both bits read by
      // findDecoder, so regular codecs are searched and the null filter is replaced.
      if (width > 0 && height > 0) {
         MediaCodecInfo info = findDecoder(this, mimeType, null, 6);
         if (info != null) {
            MediaCodecInfo.VideoCapabilities videoCapabilities;
            try {
               videoCapabilities = info.getCapabilitiesForType(mimeType).getVideoCapabilities();
               // A decoder without video capabilities, or one that rejects the type, yields null.
               if (videoCapabilities == null) {
                  return null;
               }
            } catch (IllegalArgumentException e) {
               return null;
            }

            // On API 31 and later, each candidate rate from PERFORMANCE_FRAME_RATES is tried
            // against every reported performance point. E.g. a decoder whose points cover
            // 1920x1080 at 60 fails 240, 120 and 90, then returns 60.
            if (Build.VERSION.SDK_INT >= 31) {
               List<MediaCodecInfo.VideoCapabilities.PerformancePoint> performancePoints = videoCapabilities.getSupportedPerformancePoints();
               if (performancePoints != null && !performancePoints.isEmpty()) {
                  for (int frameRate : PERFORMANCE_FRAME_RATES) {
                     MediaCodecInfo.VideoCapabilities.PerformancePoint point = new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
                     if (!performancePoints.isEmpty()) {
                        Iterator<MediaCodecInfo.VideoCapabilities.PerformancePoint> iterator = performancePoints.iterator();
                        while (iterator.hasNext()) {
                           if (PerformancePointWrapper.asPerformancePoint(iterator.next()).covers(point)) {
                              return frameRate;
                           }
                        }
                     }
                  }
               }
            }

            try {
               // Fallback: the upper bound of the supported range at this size, truncated to int,
               // so 59.94 becomes 59. A zero result falls through to null, and
               // getSupportedFrameRatesFor throws IllegalArgumentException for unsupported sizes.
               int maxFrameRate = (int)((Number)videoCapabilities.getSupportedFrameRatesFor(width, height).getUpper()).doubleValue();
               if (maxFrameRate > 0) {
                  return maxFrameRate;
               }
            } catch (IllegalArgumentException e) {
               // Size not supported by this decoder.
            }
         }
      }

      return null;
   }
}
