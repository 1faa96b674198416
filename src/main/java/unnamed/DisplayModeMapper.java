package unnamed;

import android.view.Display;

public final class DisplayModeMapper {
    private DisplayModeMapper() {}

    /** For example "3840x2160@59.94". */
    public static String describe(Display.Mode mode) {
        // Rounds the rate half-up to two decimals and strips zeros: 60.0 gives 60, with
        // toPlainString avoiding 6E+1.
        return mode.getPhysicalWidth() + "x" + mode.getPhysicalHeight() + "@"
                + new java.math.BigDecimal(mode.getRefreshRate()).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
