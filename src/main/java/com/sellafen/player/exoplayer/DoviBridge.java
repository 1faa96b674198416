package com.sellafen.player.exoplayer;

import android.view.Display;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.DoviDecoderLevelSupport;
import unnamed.DoviOffloadDecoderSupport;
import unnamed.LazyValue;
import unnamed.ListJoiner;
import unnamed.MediaFormatter;
import unnamed.ProbeSupplier;
import unnamed.Sets;

/**
 * The Dolby Vision bridge: whether its native library is there, which decoders take Dolby Vision
 * and which profiles they advertise, and names of profiles, levels and display modes.
 */
public final class DoviBridge {
    private DoviBridge() {}

    /** Dolby Vision MIME types, lowercase. */
    public static final Set<Object> dolbyVisionMimeTypes = Sets.of("video/dolby-vision", "video/hevcdv", "video/dv_hevc");

    private static final LazyValue nativeLibrary = new LazyValue(new ProbeSupplier(13));

    /** The Dolby Vision decoders and the profiles and levels of each, scanned once. */
    public static final LazyValue nativeDecoders = new LazyValue(new ProbeSupplier(15));

    /** Whether the native bridge library loads. */
    public static boolean queryNativeSupport() {
        return (Boolean) nativeLibrary.get();
    }

    public static String describeDecoders() {
        return ListJoiner.join((List<?>) nativeDecoders.get(), null, "[", "]", new MediaFormatter(6), 25);
    }

    /** Whether a Dolby Vision decoder advertises the profile at the level or above. */
    public static boolean advertisesProfile(int profile, int level) {
        for (Object decoder : (List<?>) nativeDecoders.get()) {
            for (DoviDecoderLevelSupport support : ((DoviOffloadDecoderSupport) decoder).profileLevels) {
                if (support.profile == profile && support.level >= level) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Decoders registered with the native bridge; none while its library is absent. */
    public static final Set<String> registered = Collections.synchronizedSet(new HashSet<>());

    private static final String[] PROFILES = {"dvav.per", "dvav.pen", "dvhe.der", "dvhe.den", "dvhe.dtr", "dvhe.stn",
            "dvhe.dth", "dvhe.dtb", "dvhe.st", "dvav.se", "dav1.10"};

    /** A profile bit as "P7/dvhe.dtb"; anything but a single known bit prints as unknown hex. */
    public static String profileName(int profile) {
        int index = Integer.numberOfTrailingZeros(profile);
        if (Integer.bitCount(profile) != 1 || index >= PROFILES.length) {
            return "unknown(" + hexString(profile) + ")";
        }
        return "P" + index + "/" + PROFILES[index];
    }

    public static String hexString(int value) {
        return "0x" + Integer.toHexString(value);
    }

    public static String describeMode(Display.Mode mode) {
        return "mode " + mode.getModeId() + ": " + mode.getPhysicalWidth() + "x" + mode.getPhysicalHeight() + " @ "
                + mode.getRefreshRate() + "Hz";
    }
}
