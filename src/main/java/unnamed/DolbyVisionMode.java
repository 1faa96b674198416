package unnamed;

/** How Dolby Vision video is handled: not at all (plays as the base layer), natively, or converted. */
public enum DolbyVisionMode {
    DISABLED, NATIVE, CONVERT
}
