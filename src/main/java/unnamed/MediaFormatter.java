/*
 * Turns one argument into a display string or a side effect, choosing the behaviour by the kind
 * fixed at construction. Each kind casts arg to the type it expects, so a mismatched argument
 * throws ClassCastException. Kind 6 formats each profile level with a kind-8 formatter, and kind
 * 21 formats each profile with a kind-20 formatter. Logging kinds return Unit.INSTANCE.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.Display;

import com.sellafen.player.exoplayer.DoviBridge;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

public final class MediaFormatter implements ResultCallback2 {
    public final int kind;

    public MediaFormatter(int kind) {
        this.kind = kind;
    }

    /**
     * The second argument is never read, so this behaves like the one-argument constructor.
     */
    public MediaFormatter(int kind, Object ignored) {
        this.kind = kind;
    }

    @Override
    public final Object format(Object arg) {
        switch (this.kind) {
            case 0:
        String s = (String) arg;
        // The message is logged only when the verbose build flag is set, but Unit.INSTANCE is
        // returned either way.
        if (BuildConfig.verboseLogging) {
            Log.d("AudioFocusManager", s);
        }

        return Unit.INSTANCE;

            case 1:
                return ((Holder) arg).value;

            case 2: {
                int[] modes = (int[]) arg;
                // A null arg throws NullPointerException, as in the other cases.
                Objects.requireNonNull(modes);
        return Arrays.toString(modes);

            }
            case 3: {
                int[] n = (int[]) arg;
                Objects.requireNonNull(n);
        return Arrays.toString(n);
            }
            case 4: {
                Result2 result = (Result2) arg;
                // Passes a Success through unchanged and maps every other result, including null,
                // to null.
                return ((result instanceof Success) ? result : null);
            }
            case 5: {

                Map.Entry e = (Map.Entry) arg;
                Objects.requireNonNull(e);
                return e.getKey() + "=" + e.getValue();
            }
            case 6: {
                DoviOffloadDecoderSupport d = (DoviOffloadDecoderSupport) arg;
                Objects.requireNonNull(d);

                // An empty list prints as none; otherwise each level goes through a kind-8
                // formatter, so a level of 16 becomes its profile name followed by /L5/Fhd60.
                String profiles = d.profileLevels.isEmpty() ? "none" : ListFormatting.joinToString(d.profileLevels, null, "[", "]", new MediaFormatter(8), 25);
                return d.name + "(" + d.mimeType + ", profiles=" + profiles + ")";
            }

            case 7: {
                Display.Mode mode = (Display.Mode)arg;
                Objects.requireNonNull(mode);
        return DoviBridge.describeMode(mode);
            }

            case 8: {

                DoviDecoderLevelSupport info = (DoviDecoderLevelSupport) arg;
                Objects.requireNonNull(info);
                String profile = DoviBridge.profileName(info.profile);
                String level;
                // Only single bits from 1 to 2048 are named; a combined or unlisted value such as
                // 3 falls to the default and is shown as unknown with its hex form.
                switch (info.level) {
                    case 1: level = "L1/Hd24"; break;
                    case 2: level = "L2/Hd30"; break;
                    case 4: level = "L3/Fhd24"; break;
                    case 8: level = "L4/Fhd30"; break;
                    case 16: level = "L5/Fhd60"; break;
                    case 32: level = "L6/Uhd24"; break;
                    case 64: level = "L7/Uhd30"; break;
                    case 128: level = "L8/Uhd48"; break;
                    case 256: level = "L9/Uhd60"; break;
                    case 512: level = "L10/Uhd120"; break;
                    case 1024: level = "L11/8k30"; break;
                    case 2048: level = "L12/8k60"; break;
                    default: level = "unknown(" + DoviBridge.hexString(info.level) + ")"; break;
                }
                return profile + "/" + level;
            }
            case 9: {
                // Codes 1 to 4 map to DOLBY_VISION, HDR10, HLG and HDR10_PLUS in that order;
                // anything else shows as unknown in hex.
                int hdr = (Integer) arg;
                if (hdr != 1) {
                    if (hdr != 2) {
                        if (hdr != 3) {
                            return hdr != 4 ? "unknown(" + DoviBridge.hexString(hdr) + ")" : "HDR10_PLUS";
                        }

        return "HLG";
                    }


    return "HDR10";
                }

    return "DOLBY_VISION";

            }
            case 10: {
                // Unlisted encodings, such as 3, come back as their plain decimal string.
                int format = (Integer) arg;
                if (format == 2) return "pcm16";
                if (format == 4) return "pcm-float";
                if (format == 5) return "ac3";
                if (format == 6) return "eac3";
                if (format == 7) return "dts";
                if (format == 8) return "dts-hd";
                if (format == 14) return "truehd";
                if (format == 18) return "eac3-joc";

                return String.valueOf(format);
            }
            case 11: {

                // Uses the label of the track's first format, and a null label shows as a question
                // mark; kind 12 does the same.
                String ref = ((TrackEntry) arg).formatAt(0).label;
                return (ref != null) ? ref : "?";
            }
            case 12: {
        String value = ((TrackEntry) arg).formatAt(0).label;
        return (value != null) ? value : "?";
            }
            case 13: {
                UrlMatcher m = (UrlMatcher) arg;
                Objects.requireNonNull(m);
                Object parsed;
                // Any Throwable from group, parse or getHost, such as when the matcher holds no
                // match, is captured as a failed result instead of escaping.
                try {
                    parsed = KotlinResults.constructor_impl(Uri.parse(m.matcher.group()).getHost());
                } catch (Throwable throwable) {
                    parsed = KotlinResults.constructor_impl(ResultKt.createFailure(throwable));
                }
                // A failure, a null host or an empty host all give the placeholder (address).
                String host = (String) (KotlinResults.isFailure_impl(parsed) ? null : parsed);
                if (host != null) {

                    if (host.length() > 0) return host;
                }
                return "(address)";
            }


            case 14: {
        Result result = (Result)arg;
        // The boxed Result is unwrapped before the check; success is silent and nothing is
        // rethrown.
        if (KotlinResults.isFailure_impl(KotlinResults.unbox_impl(result))) {
            Log.w("ExoPlayerPlugin", "Failed to replay queued MPV property");
        }

                return Unit.INSTANCE;
            }

            case 15: {
        Result result = (Result)arg;
        if (KotlinResults.isFailure_impl(KotlinResults.unbox_impl(result))) {
            // Unlike kind 14, the cause is attached so its stack trace is logged.
            Log.w("ExoPlayerPlugin", "Failed to observe MPV fallback property",
                    KotlinResults.exceptionOrNull_impl(KotlinResults.unbox_impl(result)));
        }

                return Unit.INSTANCE;
            }
            case 16: {
                File file = (File) arg;

                Objects.requireNonNull(file);
                try {
                    // Resolving the canonical form can throw IOException, which is rethrown
                    // unchecked so format needs no throws clause.
                    return new FilePath(file.getCanonicalFile().getAbsolutePath());
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
            }
            case 17: {
                Display.Mode mode = (Display.Mode) arg;
                Objects.requireNonNull(mode);
                return DisplayModeMapper.describe(mode);
            }
            case 18: {
                String capabilities = (String) arg;
                Objects.requireNonNull(capabilities);
                // Returns a boxed Boolean telling whether the capability text mentions the norm16
                // texture extension.
                return Boolean.valueOf(StringSearch.contains(capabilities, "GL_EXT_texture_norm16", false));
            }
            case 19: {
        // The exception is only checked for null and is otherwise discarded.
        Objects.requireNonNull((Exception) arg);

                return Unit.INSTANCE;
            }
            case 20: {
                int value = (Integer) arg;
                RadixUtil.checkRadix(16);
                // Lower-case hex without padding, so 255 gives 0xff and -1 gives 0x-1 because the
                // sign stays in front of the digits.
                String hex = Integer.toString(value, 16);
                Objects.requireNonNull(hex);
                return "0x".concat(hex);

            }
            case 21: {
                MediaCodecSummary summary = (MediaCodecSummary) arg;
                Objects.requireNonNull(summary);
                // Profiles are joined with commas and each is shown in hex by a kind-20 formatter;
                // software-only codecs get a suffix.
                String profiles = ListFormatting.joinToString(summary.profiles, ",", null, null, new MediaFormatter(20), 30);
                return summary.name + " " + summary.mimeType + " profiles=" + profiles + (summary.softwareOnly ? " software-only" : "");
            }
            case 22: {
                Map.Entry entry = (Map.Entry) arg;
                Objects.requireNonNull(entry);
                String text;
                // Byte arrays print as signed decimals, with the counter adding a separator before
                // every element but the first, so bytes 1 and -2 appear as [1, -2]; other values
                // use String.valueOf.
                if (entry.getValue() instanceof byte[]) {
                    byte[] value = (byte[]) entry.getValue();
                    StringBuilder builder = new StringBuilder();
                    builder.append("[");
                    int index = 0;
                    for (byte b : value) {
                        if (++index > 1) {
                            builder.append(", ");
                        }
                        builder.append(String.valueOf(b));
                    }
                    builder.append("]");
                    text = builder.toString();
                } else {
                    text = String.valueOf(entry.getValue());
                }
                return "  " + ((TrackKey) entry.getKey()).name + " = " + text;
            }

            case 23: {

                Context context = (Context) arg;
                Objects.requireNonNull(context);
                // The context is only checked for null; every context gets the same DEFAULT value.
                return DefaultValue.DEFAULT;

            }
            case 24: {

                // Returns a boxed Boolean that is true only for a null argument.
                return arg == null;
            }
            default: {

                // A null name from getName throws NullPointerException rather than being returned.
                NamedObject t = (NamedObject) arg;
                Objects.requireNonNull(t);
                String name = t.getName();
                Objects.requireNonNull(name);
                return name;
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the checked exception is thrown as is; the
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
