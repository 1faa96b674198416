package com.sellafen.player.exoplayer;

import android.view.Display;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The Dolby Vision bridge: names of Dolby Vision profiles, levels and display modes. */
public final class DoviBridge {
    private DoviBridge() {}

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
