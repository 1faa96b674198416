/*
 * Answers yes/no audio capability questions and keeps each answer in a caller-supplied HashMap, so
 * a key is probed once and later calls read the stored answer. The kind fixed at construction
 * decides how format reads its argument. Kind 0 takes a Capability and probes it by ordinal and
 * device API level. Any other kind takes an Integer format and hands four probes to
 * AudioFormats.resolveForSdk. Both branches look the key up, compute the answer on a miss, store
 * it and return it.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Objects;

/** Caches the result of audio capability checks per key. */
public final class AudioSupportCache implements ResultCallback2 {
    public final int kind;
    /**
     * Values are Boolean answers. A missing entry means the key has not been probed yet, and a
     * stored false is kept, so negative answers are not probed again.
     */
    public final HashMap cache;
    public final Context context;

    public AudioSupportCache(HashMap cache, Context context, int i) {
        this.kind = i;
        this.cache = cache;
        this.context = context;
    }

    @Override
    public final Object format(Object obj) {
        switch (this.kind) {
            case 0: {
                Capability key = (Capability) obj;
                // A null key throws here, before the map is read, so null is never stored as a
                // key.
                Objects.requireNonNull(key);
                Boolean result = (Boolean) this.cache.get(key);

                if (result == null) {
                    Context context = this.context;
                    boolean value = false;
                    int ordinal = key.ordinal();
                    if (ordinal == 0) {
                        Objects.requireNonNull(context);
                        int deviceApi = Build.VERSION.SDK_INT;
                        ValueSupplier supplier_lowlatency = new ProbeSupplier(10);
                        ValueSupplier condition = new ProbeSupplier(11);
                        ValueSupplier supplier_sink = new ProbeSupplier(3);
                        // All three suppliers are created on every miss, but they run only as
                        // needed. If the first reports false, value stays false and neither of the
                        // others runs. Otherwise exactly one more check runs, chosen by API level:
                        // 33 and up, 29 to 32, or below 29.
                        if (((Boolean) supplier_lowlatency.get()).booleanValue()) {
                            if (deviceApi >= 33) {
                                value = ((Boolean) condition.get()).booleanValue();
                            } else if (deviceApi >= 29) {
                                value = ((Boolean) supplier_sink.get()).booleanValue();
                            } else {
                                value = AudioFormats.isOutputSupported(context, 48000, 2);
                            }
                        }
                    } else if (ordinal == 1) {
                        Objects.requireNonNull(context);
                        int deviceApi = Build.VERSION.SDK_INT;
                        ValueSupplier supplier_pass = new ProbeSupplier(7);
                        ValueSupplier condition2 = new ProbeSupplier(8);
                        ValueSupplier supplier_sink2 = new ProbeSupplier(9);
                        // This is the same three-way choice as ordinal 0 with its own probes, but
                        // the pre-29 fallback passes 192000 instead of 48000.
                        if (((Boolean) supplier_pass.get()).booleanValue()) {
                            if (deviceApi >= 33) {
                                value = ((Boolean) condition2.get()).booleanValue();
                            } else if (deviceApi >= 29) {
                                value = ((Boolean) supplier_sink2.get()).booleanValue();
                            } else {
                                value = AudioFormats.isOutputSupported(context, 192000, 2);
                            }
                        }
                    } else if (ordinal == 2) {
                        value = AudioFormats.isSupported(context);
                    } else {
                        // Ordinals above 2 throw before anything is cached, so such a key fails on
                        // every call.
                        throw new UnsupportedCapabilityException();
                    }

                    result = value;
                    this.cache.put(key, result);
                }

                return result;
            }

            default: {
                Integer id = (Integer) obj;
                int format = id;
                Boolean result = (Boolean) this.cache.get(id);

                if (result == null) {
                    Context context = this.context;
                    // For example, format 14 gives 192000 and 6396, format 8 gives 48000 and 6396,
                    // and any other format such as 5 gives 48000 and 12.
                    int sampleRate = (format == 14) ? 192000 : 48000;
                    int subFormat = (format == 8 || format == 14) ? 6396 : 12;
                    Objects.requireNonNull(context);
                    // The Boolean returned for the running API level is cached under the Integer
                    // key, so later calls for the same format skip all four probes.
                    result = (Boolean) AudioFormats.resolveForSdk(
                            Build.VERSION.SDK_INT,
                            new FormatProbe(sampleRate, subFormat, format, 0),
                            new FormatProbe(format, sampleRate, subFormat, 1),
                            new FormatProbe(format, sampleRate, subFormat, 2),
                            new EncodingProbe(format));

                    this.cache.put(id, result);
                }

                return result;
            }
        }
    }
}
