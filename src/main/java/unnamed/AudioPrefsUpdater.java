/*
 * Runnable that applies one audio preference, either passthrough or loudness normalization, to the
 * PlayerCore held by a PlayerRef, then reports success. Each run reads the core and does nothing
 * more when it is absent or its flag already matches. Otherwise it stores the flag, updates state
 * and logs the change. When an ExoPlayer exists, it then calls either reconfigureAudio or
 * restartPlayback, chosen from the current stream's encoding and MIME type.
 */
package unnamed;

public final class AudioPrefsUpdater implements Runnable {

    /**
     * Zero selects audio passthrough; any other value selects loudness normalization.
     */
    public final int mode;
    public final PlayerRef playerRef;
    public final Boolean enabled;
    /**
     * Receives Boolean.TRUE after every run, including when no core is attached or the flag was
     * unchanged.
     */
    public final ResultCallback callback;

    public AudioPrefsUpdater(PlayerRef playerRef, Boolean enabled, ResultCallback callback, int mode) {
        this.mode = mode;
        this.playerRef = playerRef;
        this.enabled = enabled;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        String disabled = "disabled";
        String mimeType = null;
        int one = 1;
        ResultCallback callback = this.callback;
        Boolean enabled = this.enabled;
        PlayerRef playerRef = this.playerRef;
        switch (mode) {
            case 0: {
                PlayerCore core = playerRef.core;
                if (core != null) {
                    // enabled is unboxed here, so it must be non-null whenever a core is attached.
                    boolean booleanValue = enabled;
                    if (core.audioPassthroughEnabled != booleanValue) {
                        core.audioPassthroughEnabled = booleanValue;
                        PlayerCore.updateState(core, core.currentState, 1);
                        core.log("info", "audio", "Audio passthrough ".concat(booleanValue ? "enabled" : disabled));
                        if (core.exoPlayer != null) {
                            // Apply in place when the current stream allows it, otherwise restart
                            VideoParams videoParams = core.audioParams;
                            Integer integer;
                            if (videoParams != null) {
                                integer = videoParams.encoding;
                            } else {
                                integer = null;
                            }
                            MediaFormat2 mediaFormat = core.getCurrentFormat();
                            if (mediaFormat != null) {
                                mimeType = mediaFormat.mimeType;
                            }
                            // reconfigureAudio is called only when reuse is allowed, both encoding
                            // and MIME are known, the MIME supports passthrough, and the current
                            // encoding already fits the new setting: passthrough when enabling,
                            // non-passthrough when disabling. Any failing test, such as a null
                            // encoding, leads to restartPlayback instead.
                            if ((core.reuseDisabled || integer == null || mimeType == null || !AudioFormats.isPassthroughMime(mimeType)
                                    || !(booleanValue ? AudioFormats.isPassthroughEncoding(integer.intValue()) : !AudioFormats.isPassthroughEncoding(integer.intValue())) ? 0
                                    : one) != 0) {
                                core.reconfigureAudio("audio-passthrough");
                            } else {
                                core.restartPlayback("audio-passthrough", false);
                            }
                        }
                    }
                }
                callback.success(Boolean.TRUE);
                return;
            }

            default: {
                PlayerCore core = playerRef.core;
                if (core != null) {
                    boolean booleanValue = enabled;
                    if (core.loudnessNormalizationEnabled != booleanValue) {
                        core.loudnessNormalizationEnabled = booleanValue;
                        PlayerCore.updateState(core, core.currentState, 1);
                        core.log("info", "audio-normalization", "Loudness normalization ".concat(booleanValue ? "enabled" : disabled));
                        // Enabling sets up the normalizer and disabling resets it, in both cases
                        // before the player is touched below.
                        if (booleanValue) {
                            core.enableNormalizer();
                        } else {
                            core.normalizer.reset();
                        }
                        if (core.exoPlayer != null) {
                            // Apply in place when the current stream allows it, otherwise restart
                            boolean sameLayout = CompatUtil.areEqual(core.currentOutput(), core.lastOutput);
                            VideoParams videoParams = core.audioParams;
                            Integer integer;
                            if (videoParams != null) {
                                integer = videoParams.encoding;
                            } else {
                                integer = null;
                            }
                            MediaFormat2 mediaFormat = core.getCurrentFormat();
                            if (mediaFormat != null) {
                                mimeType = mediaFormat.mimeType;
                            }
                            // As in the passthrough case, but reconfigureAudio also needs an
                            // unchanged output, a MIME type that supports normalization, and a
                            // current encoding that is non-passthrough when enabling and
                            // passthrough when disabling.
                            if ((!sameLayout || core.reuseDisabled || integer == null || mimeType == null || !PlayerCore.supportsNormalization(mimeType)
                                    || !(booleanValue ? !AudioFormats.isPassthroughEncoding(integer.intValue()) : AudioFormats.isPassthroughEncoding(integer.intValue())) ? 0
                                            : one) != 0) {
                                core.reconfigureAudio("audio-normalization");
                            } else {
                                core.restartPlayback("audio-normalization", false);
                            }
                        }
                    }
                }
                callback.success(Boolean.TRUE);
                return;
            }
        }
    }
}
