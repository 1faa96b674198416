/*
 * Builds one of a fixed set of values, chosen by the integer given to the constructor: thread
 * executors, a main-thread Handler, a reflective field handle, decoder lists, or booleans from
 * device probes of audio output, native library loading, codec lists and an offscreen GLES
 * context. get() holds a single switch, so each instance always yields the same kind of value.
 * Nothing is cached or shared between calls, and no call order is needed. Probes that fail or
 * throw mostly return false or an empty result. The GL probe returns true and the reflection case
 * rethrows.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sellafen.libass.Ass;
import com.sellafen.player.exoplayer.DoviBridge;

import java.lang.reflect.AccessibleObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.Result;
import kotlin.Unit;

public final class ProbeSupplier implements ValueSupplier {
    /**
     * Selects the branch of get(); it is fixed at construction, values 0 to 28 have their own
     * branch and every other value falls to the default.
     */
    public final int kind;

    public ProbeSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        // Each call reruns the selected branch, so object-producing kinds such as executors, Ass
        // and Handler give a new instance per call, and probes query the device again.
        int kind = this.kind;
        switch (kind) {
            case 0:
                // Threads come from NamedThreadFactory(0); kind 19 builds the same single-thread
                // executor with the default factory.
                return Executors.newSingleThreadExecutor(new NamedThreadFactory(0));
            case 1:
                return new Ass();
            case 2:
                return Unit.INSTANCE;
            case 3: {
                // Below API 29 the helper is never called and the result is false; kinds 6 and 9
                // repeat this pattern with 192000 Hz arguments.
                if (Build.VERSION.SDK_INT >= 29) {
                    if (AudioFormats.isPassthroughSupported(AudioFormats.buildFormat(13, 48000, 12))) {
                        return true;
                    }
                }
                return false;
            }
            case 4: {
                try {
                    // getMinBufferSize returns a positive byte count for an accepted configuration
                    // and a negative error code otherwise, so a count above zero is the support
                    // test, and a thrown exception also maps to false; kinds 7 and 10 repeat this
                    // for stereo at 192000 and 48000 Hz.
                    int minBufferSize = AudioTrack.getMinBufferSize(192000, AudioFormat.CHANNEL_OUT_7POINT1_SURROUND, AudioFormat.ENCODING_IEC61937);
                    if (minBufferSize > 0) {
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    return false;
                }
            }
            case 5: {
                // Below API 33 the result is false; otherwise only bit 4 of the returned flags
                // counts, so flags 6 give 6 & 4 = 4, which is true, and flags 3 give 3 & 4 = 0,
                // which is false.
                if (Build.VERSION.SDK_INT >= 33) {
                    if ((AudioFormats.getOffloadFlags(AudioFormats.buildFormat(13, 192000, 6396)) & 4) != 0) {
                        return true;
                    }
                }
                return false;
            }
            case 6: {
                if (Build.VERSION.SDK_INT >= 29) {
                    if (AudioFormats.isPassthroughSupported(AudioFormats.buildFormat(13, 192000, 6396))) {
                        return true;
                    }
                }
                return false;
            }
            case 7: {
                try {
                    int minBufferSize = AudioTrack.getMinBufferSize(192000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_IEC61937);
                    if (minBufferSize > 0) {
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    return false;
                }
            }
            case 8: {
                if (Build.VERSION.SDK_INT >= 33) {
                    if ((AudioFormats.getOffloadFlags(AudioFormats.buildFormat(13, 192000, 12)) & 4) != 0) {
                        return true;
                    }
                }
                return false;
            }
            case 9: {
                if (Build.VERSION.SDK_INT >= 29) {
                    if (AudioFormats.isPassthroughSupported(AudioFormats.buildFormat(13, 192000, 12))) {
                        return true;
                    }
                }
                return false;
            }
            case 10: {
                try {
                    int minBufferSize = AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_IEC61937);
                    if (minBufferSize > 0) {
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    return false;
                }
            }
            case 11: {
                if (Build.VERSION.SDK_INT >= 33) {
                    // Unlike kinds 5 and 8, the inner branch returns false itself, but the outcome
                    // is the same.
                    if ((AudioFormats.getOffloadFlags(AudioFormats.buildFormat(13, 48000, 12)) & 4) != 0) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
            case 12:
                // Runnables posted to this Handler run on the main thread.
                return new Handler(Looper.getMainLooper());
            case 13: {
                try {
                    // Only UnsatisfiedLinkError maps to false; any other error or exception from
                    // loading propagates to the caller.
                    System.loadLibrary("dovi_bridge");
                    return true;
                } catch (UnsatisfiedLinkError unused) {
                    Log.w("DoviBridge", "Native lib not found");
                    return false;
                }
            }
            case 14:
                return DoviBridge.queryNativeSupport();
            case 15: {
                try {
                    // Flag 0 is MediaCodecList.REGULAR_CODECS, so the scan covers the regular
                    // codec list only.
                    MediaCodecInfo[] codecInfos = new MediaCodecList(0).getCodecInfos();
                    ArrayList decoders = new ArrayList();
                    for (MediaCodecInfo codecInfo : codecInfos) {
                        // Encoders are skipped; matching types of one decoder are gathered in
                        // dvTypes and then appended to the result in codec order.
                        if (!codecInfo.isEncoder()) {
                            String[] supportedTypes = codecInfo.getSupportedTypes();
                            ArrayList dvTypes = new ArrayList();
                            for (String type : supportedTypes) {
                                // The match uses the lower-cased type, but the capabilities query
                                // below passes the type string exactly as the codec advertised it.
                                String lowerCase = type.toLowerCase(Locale.ROOT);
                                if (DoviBridge.dolbyVisionMimeTypes.contains(lowerCase)) {
                                    Object capabilitiesResult;
                                    try {
                                        // Wrapping the query in a Result lets one failing type be
                                        // logged and skipped without ending the scan; a decoder
                                        // with two matching types where one query throws adds just
                                        // one entry.
                                        capabilitiesResult = KotlinResults.constructor_impl(codecInfo.getCapabilitiesForType(type));
                                    } catch (Throwable failure) {
                                        capabilitiesResult = KotlinResults.constructor_impl(new Result.Failure(failure));
                                    }
                                    Throwable e = KotlinResults.exceptionOrNull_impl(capabilitiesResult);
                                    if (e != null) {
                                        Log.w("DoviBridge", "Failed to query " + codecInfo.getName() + " capabilities for " + type, e);
                                    }
                                    // A failed query leaves capabilities null, so no support entry
                                    // is created for that type.
                                    MediaCodecInfo.CodecCapabilities capabilities = (MediaCodecInfo.CodecCapabilities) (KotlinResults.isFailure_impl(capabilitiesResult) ? null : capabilitiesResult);
                                    DoviOffloadDecoderSupport doviOffloadDecoderSupport = null;
                                    if (capabilities != null) {
                                        String name = codecInfo.getName();
                                        MediaCodecInfo.CodecProfileLevel[] profileLevels = capabilities.profileLevels;
                                        // Copies every profile and level pair of the capabilities
                                        // into a list sized to the array.
                                        ArrayList levels = new ArrayList(profileLevels.length);
                                        for (MediaCodecInfo.CodecProfileLevel codecProfileLevel : profileLevels) {
                                            levels.add(new DoviDecoderLevelSupport(codecProfileLevel.profile, codecProfileLevel.level));
                                        }
                                        doviOffloadDecoderSupport = new DoviOffloadDecoderSupport(name, type, levels);
                                    }
                                    if (doviOffloadDecoderSupport != null) {
                                        dvTypes.add(doviOffloadDecoderSupport);
                                    }
                                }
                            }
                            CollectionHelpers.addAll(decoders, dvTypes);
                        }
                    }
                    return decoders;
                } catch (Exception e) {
                    // Any other exception during enumeration discards the partly built list and
                    // returns EmptyItems.INSTANCE.
                    Log.w("DoviBridge", "Failed to query native Dolby Vision decoder support", e);
                    return EmptyItems.INSTANCE;
                }
            }
            case 16: {
                // The supplier's value is treated as a List, and a non-empty list counts as
                // available; the boolean is logged together with the bridge's decoder description
                // before it is returned.
                boolean nativeDvCodecAvailable = !((List) DoviBridge.nativeDecoders.get()).isEmpty();
                Log.i("DoviBridge", "Native Dolby Vision decoder available: " + nativeDvCodecAvailable + "; decoders=" + DoviBridge.describeDecoders());
                return nativeDvCodecAvailable;
            }
            case 17:
                // The boolean from the bridge is logged and returned unchanged; kind 18 does the
                // same with other arguments.
                boolean advertisesProfile7 = DoviBridge.advertisesProfile(128, 0);
                Log.i("DoviBridge", "Device advertises exact DV Profile 7 (DvheDtb): " + advertisesProfile7);
                return advertisesProfile7;
            case 18:
                boolean advertisesProfile8 = DoviBridge.advertisesProfile(256, 27);
                Log.i("DoviBridge", "Device advertises DV Profile 8 (DvheSt): " + advertisesProfile8);
                return advertisesProfile8;
            case 19:
                return Executors.newSingleThreadExecutor();
            case 20: {
                // Checks the GL extension string on an offscreen ES3 context; true when the probe cannot run.
                MediaFormatter extensionCheck = new MediaFormatter(18);
                // Each handle starts as its EGL sentinel, so the finally block can tell which
                // handles were actually created.
                EGLDisplay display = EGL14.EGL_NO_DISPLAY;
                EGLContext context = EGL14.EGL_NO_CONTEXT;
                EGLSurface surface = EGL14.EGL_NO_SURFACE;
                Boolean supported = null;
                try {
                    display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
                    if (!display.equals(EGL14.EGL_NO_DISPLAY)) {
                        int[] version = new int[2];
                        // The major version is written to version[0] and the minor to version[1];
                        // on failure nothing more is created and control goes to the finally
                        // block.
                        if (EGL14.eglInitialize(display, version, 0, version, 1)) {
                            int[] configAttributes = {
                                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                                    EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,
                                    EGL14.EGL_RED_SIZE, 8,
                                    EGL14.EGL_GREEN_SIZE, 8,
                                    EGL14.EGL_BLUE_SIZE, 8,
                                    EGL14.EGL_NONE
                            };
                            EGLConfig[] configs = new EGLConfig[1];
                            int[] configCount = new int[1];
                            // At most one config is requested, and the count check covers a call
                            // that succeeds with zero matches.
                            if (EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, configCount, 0)
                                    && configCount[0] >= 1) {
                                EGLConfig config = configs[0];
                                if (config != null) {
                                    // A 1x1 pbuffer gives the context a surface to be made current
                                    // on, because glGetString needs a current context.
                                    surface = EGL14.eglCreatePbufferSurface(display, config,
                                            new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
                                    if (!surface.equals(EGL14.EGL_NO_SURFACE)) {
                                        context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
                                                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE}, 0);
                                        if (!context.equals(EGL14.EGL_NO_CONTEXT)
                                                && EGL14.eglMakeCurrent(display, surface, surface, context)) {
                                            String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
                                            if (extensions != null) {
                                                // The formatter's result is cast to Boolean; a
                                                // ClassCastException is a RuntimeException, so it
                                                // ends in the catch block with supported still null.
                                                supported = (Boolean) extensionCheck.format(extensions);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    // Any runtime failure is logged and leaves supported null.
                    Log.w("GlCapabilities", "GLES capability probe failed", e);
                } finally {
                    // Cleanup runs only when a display was obtained; the context is unbound first
                    // so the context and surface are no longer current when they are destroyed.
                    if (!display.equals(EGL14.EGL_NO_DISPLAY)) {
                        EGLSurface noSurface = EGL14.EGL_NO_SURFACE;
                        EGL14.eglMakeCurrent(display, noSurface, noSurface, EGL14.EGL_NO_CONTEXT);
                        if (!context.equals(EGL14.EGL_NO_CONTEXT)) {
                            EGL14.eglDestroyContext(display, context);
                        }
                        if (!surface.equals(EGL14.EGL_NO_SURFACE)) {
                            EGL14.eglDestroySurface(display, surface);
                        }
                    }
                }
                // A null result means the check never completed, such as no display or no matching
                // config, and then the method returns true; false comes only from a completed
                // extension check.
                return supported != null ? supported.booleanValue() : true;
            }
            case 21: {
                // One core thread, created by NamedThreadFactory(1).
                ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory(1));
                // Cancelled tasks leave the queue at once instead of staying until their delay
                // expires.
                executor.setRemoveOnCancelPolicy(true);
                // The keep-alive is set before allowCoreThreadTimeOut(true), which throws
                // IllegalArgumentException when keep-alive is zero; the idle thread then exits
                // after 10 seconds and is recreated on the next submit.
                executor.setKeepAliveTime(10L, TimeUnit.SECONDS);
                executor.allowCoreThreadTimeOut(true);
                return executor;
            }
            case 22:
                try {
                    // Looks up the non-public field extractorOutput of ExtractorHost and opens it
                    // for access, so callers can read or write it on any instance.
                    AccessibleObject declaredField = ExtractorHost.class.getDeclaredField("extractorOutput");
                    declaredField.setAccessible(true);
                    return declaredField;
                } catch (Throwable th) {
                    // rethrow never returns; the throw keyword only satisfies the compiler, and a
                    // NoSuchFieldException or SecurityException leaves unchanged.
                    throw rethrow(th);
                }
            case 23:
                // True only when findDecoder finds a "video/avc" decoder that meets the adapter's
                // constraint.
                if (MediaCodecQuery.findDecoder(MediaCodecQuery.query, "video/avc", new AudioPassthroughAdapter(2, new int[] {16}), 2) != null) {
                    return true;
                }
                return false;
            case 24: {
                if (MediaCodecQuery.findDecoder(MediaCodecQuery.query, "video/av01", null, 6) != null) {
                    return true;
                }
                return false;
            }
            case 25: {
                // Same lookup as kind 24; a missing decoder or a decoder without a name gives
                // false.
                MediaCodecInfo decoder = MediaCodecQuery.findDecoder(MediaCodecQuery.query, "video/av01", null, 6);
                if (decoder == null) {
                    return false;
                }
                String name = decoder.getName();
                if (name == null) {
                    return false;
                }
                // The name is lower-cased, so the prefix test matches in any case; any other
                // decoder name gives false.
                String lowerName = name.toLowerCase(Locale.ROOT);
                if (StringHelpers.startsWith(lowerName, "c2.google.av1", false)) {
                    return true;
                }
                return false;
            }
            case 26:
                // Returns the decoder list from MediaCodecQuery as it is.
                return MediaCodecQuery.getDolbyVisionDecoders();
            case 27: {
                // The supplier's list is logged, joined between brackets through
                // MediaFormatter(21), and then returned unchanged.
                List decoders = (List) MediaCodecQuery.query26.get();
                Log.i("MpvPlayerCore", "Dolby Vision decoders: " + ListJoiner.join(decoders, null, "[", "]", new MediaFormatter(21), 25));
                return decoders;
            }
            case 28:
                return Unit.INSTANCE;
            default:
                // Reached for any kind outside 0 to 28, negative values included.
                return new NoOpTask(0);
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged;
        // the RuntimeException return type only lets callers write throw rethrow(th).
        throw (T) thrown;
    }
}
