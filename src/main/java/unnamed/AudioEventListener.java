/*
 * Turns player engine callbacks into updates on the shared PlayerCore. The session-bound callbacks
 * first compare the id from PlayerCore.getSessionId with player.sessionId and drop events from
 * older sessions; several audio callbacks only log. Playing, ready and decoder-init events arm
 * delayed checks (StallCheckTask, ResumeStallTask, DecoderHangWatchdog) on player.handler and keep
 * them in PlayerCore fields so later events can cancel them. Errors are sorted by decoder
 * fallback, HTTP status, read failure at end of file, audio handling and video retry, then go to
 * reportError or fail. Flags such as firstFrameRendered, playWhenReady and tunnelingForced live on
 * PlayerCore and are read across several callbacks.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Holds no state of its own beyond the PlayerCore it writes to; each callback reads and changes
 * that object's fields directly.
 */
public final class AudioEventListener implements PlayerListener {

    public final PlayerCore player;

    public AudioEventListener(PlayerCore player) { this.player = player; }

    @Override
    public final void onIsPlayingChanged(PlayerSession session, boolean isPlaying) {
        // getSessionId maps the callback's session to an id. A null result or a mismatch with
        // player.sessionId means the event belongs to an older session, so it is dropped before
        // any state is touched.
        Integer matchedSessionId = PlayerCore.getSessionId(player, session);
        int sessionId = player.sessionId;
        if (!(matchedSessionId != null && matchedSessionId.intValue() == sessionId)) return;

        Log.d("ExoPlayerCore", "onIsPlayingChanged: " + isPlaying);
        // The timestamp is taken for both transitions, before the isPlaying branch, so pauses are
        // recorded as well as starts.
        player.lastPlayingChangeMs = System.currentTimeMillis();
        // A playing report means the requested playWhenReady has taken effect, so the pending
        // request is cleared. The ready branch of onPlaybackStateChanged restores the value only
        // while it is non-null.
        if (isPlaying) player.playWhenReady = null;

        if (isPlaying) {
            // Resume-stall check: cancel any check pending from a previous resume first and
            // record the frames rendered so far as the baseline.
            Runnable previousStallCheck = player.pendingStallCheck;
            if (previousStallCheck != null) {
                player.handler.removeCallbacks(previousStallCheck);
            }
            player.pendingStallCheck = null;

            PlayerEngine exoPlayer = player.exoPlayer;
            if (exoPlayer != null) {
                int recoveryCap = player.recoveryCount;
                // Once recoveryCount reaches 5, no stall check is armed. recoveryCapLogged keeps
                // the warning from repeating while the flag stays set, even if playback toggles
                // many times.
                if (recoveryCap >= 5) {
                    if (!player.recoveryCapLogged) {
                        player.recoveryCapLogged = true;
                        player.log("warn", "resume-stall", StringFormatter.formatIntMessage(recoveryCap, "Recovery cap reached (", ") — watchdog disabled for this session"));
                    }
                } else {
                    // refreshTracks runs first because decoderInfo is read right after it. With no
                    // decoder info the count is 0, and nothing is armed.
                    exoPlayer.refreshTracks();
                    DecoderInfo decoderInfo = exoPlayer.decoderInfo;
                    int renderedFrames = decoderInfo != null ? decoderInfo.frameCount : 0;
                    // Zero frames means nothing has been rendered yet, so there is no baseline to
                    // compare against and the check is skipped.
                    if (renderedFrames > 0) {
                        // Only armed while a video track is selected.
                        TrackGroupList groups = exoPlayer.getTrackInfo().groups;
                        boolean hasSelectedVideo = false;
                        if (!groups.isEmpty()) {
                            int size = groups.size();
                            for (int j = 0; j < size; j++) {
                                TrackEntry group = (TrackEntry) groups.get(j);
                                if (group.track.type == 2 && group.isSelected()) {
                                    hasSelectedVideo = true;
                                    break;
                                }
                            }
                        }
                        if (hasSelectedVideo) {
                            // The baseline frame count, the position and stallState are written to
                            // PlayerCore before the task is posted.
                            player.stallBaselineFrames = renderedFrames;
                            player.stallBaselinePosition = exoPlayer.getPosition();
                            player.stallState = 2;

                            // Check window: four frame durations at the current speed, at least one second.
                            MediaFormat2 format = player.decoderFormat;
                            Float frameRate = format != null ? format.frameRate : null;
                            float playbackSpeed = player.playbackSpeed;
                            float speed = exoPlayer.getPlaybackParameters().speed;
                            float fps = 24.0f;
                            // A decoder frame rate of 1 or below counts as absent. fps then keeps
                            // its default of 24 unless the next branch replaces it.
                            if (frameRate != null && !(frameRate > 1.0f)) frameRate = null;
                            if (frameRate != null) {
                                fps = frameRate;
                            } else if (playbackSpeed > 1.0f) {
                                fps = playbackSpeed;
                            }
                            float frameMs = 1000.0f / fps;
                            // Speed is floored at 0.25 so a speed near zero cannot inflate the
                            // division. Example: at 24 fps and speed 1, frameMs is 41.67, cast to
                            // 41, and 4 × 41 = 164, which is raised to the 1000 ms floor. At 2 fps
                            // and speed 0.25, 500 / 0.25 = 2000, giving a window of 8000 ms.
                            if (speed < 0.25f) speed = 0.25f;
                            long windowMs = Math.max(1000L, 4L * ((long) (frameMs / speed)));

                            player.log("debug", "resume-stall", "Armed (baselineFrames=" + renderedFrames + ", windowMs=" + windowMs + ")");
                            // The task is stored in pendingStallCheck before it is posted, so the
                            // next playing event can remove it from the handler.
                            StallCheckTask task = (StallCheckTask) (player.pendingStallCheck = new StallCheckTask(1, windowMs, player));
                            player.handler.postDelayed(task, windowMs);
                        }
                    }
                }
            }
        } else {
            // Any non-playing report resets stall tracking through resetStallState, instead of
            // cancelling only the pending check.
            player.resetStallState();
        }
        PlayerRef playerRef = player.playerRef;
        // The pause property is set to the inverse of isPlaying for every event of the current
        // session, including events where no check was armed.
        if (playerRef != null) playerRef.setProperty(!isPlaying, "pause");
    }

    @Override
    public final void onAudioCodecError(PlayerSession session, Exception cause) {
        // Logged only; no PlayerCore state changes here.
        player.log("warn", "audio", "Codec error: " + cause.getClass().getName() + ": " + cause.getMessage());
    }

    @Override
    public final void onAudioSinkError(PlayerSession session, Exception cause) {
        String message = StringFormatter.concat(cause.getClass().getName(), ": ", cause.getMessage());
        PlayerCore playerCore = this.player;
        // The last sink error is kept on PlayerCore as "Class: message" and replaces any earlier
        // one. The log line repeats the same text.
        playerCore.sinkError = message;
        playerCore.log("warn", "audio", "Sink error: " + cause.getClass().getName() + ": " + cause.getMessage());
    }

    @Override
    public final void onAudioDecoderInitialized(PlayerSession session, String decoderName, long initializationDuration) {
        PlayerCore playerCore = this.player;
        // This stored decoderName is what onAudioInputFormatChanged and onAudioTrackInitialized
        // later pass to setDecoderFormat.
        playerCore.decoderName = decoderName;
        PlayerCore.updateDecoder(playerCore, decoderName, 1);
        playerCore.log("info", "audio", "Decoder initialized: " + decoderName + " (" + initializationDuration + "ms)");
    }

    @Override
    public final void onAudioTrackReleased(PlayerSession session, VideoParams audioTrackConfig) {
        int encoding = audioTrackConfig.encoding;
        int sampleRate = audioTrackConfig.sampleRate;
        int channelConfig = audioTrackConfig.channelConfig;
        // channelConfig is printed in base 16 after the "0x" prefix; for example, 12 is written as
        // "c".
        RadixUtils.checkRadix(16);
        String channelMaskHex = Integer.toString(channelConfig, 16);
        int bufferSize = audioTrackConfig.bufferSize;
        String message = StringFormatter.formatIntPair("AudioTrack released: encoding=", encoding, ", sampleRate=", sampleRate, ", channelConfig=0x").append(channelMaskHex)
                .append(", buffer=").append(bufferSize).append("B").toString();
        this.player.log("debug", "audio", message);
    }

    @Override
    public final void onAudioSessionId(PlayerSession session, int sessionId) {
        PlayerCore playerCore = this.player;
        playerCore.log("debug", "audio", "Audio session id: " + sessionId);
        // When audioSessionEnabled is set, a new session id triggers refreshAudioOutput. The same
        // call ends onAudioTrackInitialized.
        if (playerCore.audioSessionEnabled) playerCore.refreshAudioOutput();
    }

    @Override
    public final void onPlaybackStateChanged(PlayerSession session, int playbackState) {
        PlayerCore playerCore = this.player;
        Integer matchedSessionId = PlayerCore.getSessionId(playerCore, session);
        int sessionId = playerCore.sessionId;
        if (!(matchedSessionId != null && matchedSessionId.intValue() == sessionId)) return;

        // The nested conditional maps states 1 to 4 to idle, buffering, ready and ended, and any
        // other value to unknown.
        playerCore.log("debug", "state", playbackState != 1 ? playbackState != 2 ? playbackState != 3 ? playbackState != 4 ? "unknown" : "ended" : "ready" : "buffering" : "idle");

        // Runs for every state of the current session, before the state-specific handling below.
        playerCore.updatePlayWhenReadyState(false);
        if (playbackState == 2) {
            // Buffering is counted only once the first-frame time is known and while
            // ignoringBuffering is unset. The ready branch clears that flag, so buffering after
            // the next ready state is counted again.
            if (playerCore.firstFrameMs != null && !playerCore.ignoringBuffering) {
                playerCore.bufferingCount++;
            }
            PlayerRef playerRef = playerCore.playerRef;
            if (playerRef != null) playerRef.setProperty(Boolean.TRUE, "paused-for-cache");
            // Buffering stops the playback timer; the ready branch restarts it with
            // startPlaybackTimer.
            playerCore.stopPlaybackTimer();
            return;
        }
        if (playbackState == 3) {
            playerCore.ignoringBuffering = false;
            playerCore.clearEndState();
            // If a positive expectedPosition is pending and the engine reports under 1000 ms, the
            // player has lost its place and is seeked back. For example, expected 90000 and actual
            // 0 leads to seekTo(90000). The expectation is cleared either way, so it is checked on
            // one ready event only.
            if (playerCore.expectedPosition > 0) {
                PlayerEngine exoPlayer = playerCore.exoPlayer;
                long position = exoPlayer != null ? exoPlayer.getPosition() : 0L;
                if (position < 1000) {
                    long expectedPosition = playerCore.expectedPosition;
                    playerCore.log("warn", "state", StringFormatter.formatPrefix(position, "Position lost (at ", "ms, expected ").append(expectedPosition).append("ms) — restoring").toString());
                    PlayerEngine exoPlayer2 = playerCore.exoPlayer;
                    if (exoPlayer2 != null) exoPlayer2.seekTo(playerCore.expectedPosition);
                }
                playerCore.expectedPosition = 0L;
            }
            // A requested playWhenReady that differs from the engine's value is applied again. A
            // null request, which is cleared when playback starts, skips this. With no engine the
            // values differ, so the warning is logged but nothing is set.
            Boolean requestedPlayWhenReady = playerCore.playWhenReady;
            PlayerEngine exoPlayer3 = playerCore.exoPlayer;
            Boolean playWhenReady = exoPlayer3 != null ? Boolean.valueOf(exoPlayer3.getPlayWhenReady()) : null;
            if (requestedPlayWhenReady != null && !Equality.areEqual(playWhenReady, requestedPlayWhenReady)) {
                playerCore.log("warn", "state", "playWhenReady lost (now " + playWhenReady + ", expected " + requestedPlayWhenReady + ") — restoring");
                PlayerEngine exoPlayer4 = playerCore.exoPlayer;
                if (exoPlayer4 != null) exoPlayer4.setPlayWhenReady(requestedPlayWhenReady);
            }
            PlayerRef playerRef2 = playerCore.playerRef;
            if (playerRef2 != null) playerRef2.setProperty(Boolean.FALSE, "paused-for-cache");
            playerCore.startPlaybackTimer();

            // Start watchdog only if a video track exists (audio-only files don't need it).
            PlayerEngine exoPlayer5 = playerCore.exoPlayer;
            // Only the presence of a type-2 group matters here. onIsPlayingChanged also requires
            // that group to be selected.
            TrackInfo trackInfo = exoPlayer5 != null ? exoPlayer5.getTrackInfo() : null;
            TrackGroupList tracks = trackInfo != null ? trackInfo.groups : null;
            boolean hasVideo = false;
            if (tracks != null && !tracks.isEmpty()) {
                int size = tracks.size();
                for (int i = 0; i < size; i++) {
                    if (((TrackEntry) tracks.get(i)).track.type == 2) {
                        hasVideo = true;
                        break;
                    }
                }
            }
            if (hasVideo) {
                // stopWatchdog runs before the new task is created, stored in stallTimer and
                // posted.
                playerCore.stopWatchdog();
                playerCore.log("debug", "watchdog", "Started (timeout=8000ms)");
                // The timestamp is refreshed here as well as in onIsPlayingChanged, so the new
                // task starts from the ready moment.
                playerCore.lastPlayingChangeMs = System.currentTimeMillis();
                // Snapshot the rendered frame total; the scheduled check compares against it.
                int currentSessionId = playerCore.sessionId;
                PlayerEngine exoPlayer6 = playerCore.exoPlayer;
                DecoderInfo decoderInfo = null;
                if (exoPlayer6 != null) {
                    exoPlayer6.refreshTracks();
                    decoderInfo = exoPlayer6.decoderInfo;
                }
                int frameCount = decoderInfo != null ? decoderInfo.frameCount : 0;

                // The task captures the session id, decoderInfo and frame count as they are now,
                // and runs 1000 ms later on player.handler.
                ResumeStallTask stallCheck = playerCore.stallTimer = new ResumeStallTask(currentSessionId, playerCore, decoderInfo, frameCount);
                playerCore.handler.postDelayed(stallCheck, 1000L);
                return;
            }
            // Audio-only playback: no frame gets rendered, so readiness is marked here.
            if (!playerCore.firstFrameRendered) {
                // The flag is set before markReady, so this path runs once until
                // onAudioDecoderInitializedWithName clears it again.
                playerCore.firstFrameRendered = true;
                playerCore.markReady();
                playerCore.log("debug", "audio", "Audio-only playback ready");
            }
            // The audio-only ready path still stops the watchdog and emits playback-restart, as
            // onRenderedFirstFrame does for video.
            playerCore.stopWatchdog();
            PlayerRef playerRef3 = playerCore.playerRef;
            if (playerRef3 != null) {
                playerRef3.events.emit("playback-restart", null);
                return;
            }
            return;
        }
        if (playbackState == 4) {
            // On ended, the watchdog and end state are cleared, then eof-reached is set before
            // end-file is emitted with reason eof. The read-error path in onPlayerError sends the
            // same pair.
            playerCore.stopWatchdog();
            playerCore.clearEndState();
            PlayerRef playerRef4 = playerCore.playerRef;
            if (playerRef4 != null) playerRef4.setProperty(Boolean.TRUE, "eof-reached");
            PlayerRef playerRef5 = playerCore.playerRef;
            if (playerRef5 != null) {
                Map<String, String> mapSingletonMap = Collections.singletonMap("reason", "eof");
                playerRef5.events.emit("end-file", mapSingletonMap);
            }
        }
    }

    @Override
    public final void onRenderedFirstFrame(PlayerSession session, Object surface) {
        Integer matchedSessionId = PlayerCore.getSessionId(player, session);
        int sessionId = player.sessionId;
        if (!(matchedSessionId != null && matchedSessionId.intValue() == sessionId)) return;

        // Set on every first-frame event of the current session. onPlayerError reads it together
        // with lastFrameMs to decide whether frames are still arriving.
        player.frameRendered = true;
        if (player.firstFrameMs == null) {
            // Measured once, as the time since startRealtime on the elapsedRealtime clock; for
            // example, a start at 10000 and a render at 12500 give 2500. Once it is non-null,
            // onPlaybackStateChanged starts counting buffering events.
            player.firstFrameMs = SystemClock.elapsedRealtime() - player.startRealtime;
        }
        // Gates the one-time readiness work. onAudioDecoderInitializedWithName resets the flag, so
        // each decoder init allows this block to run once more.
        if (!player.firstFrameRendered) {
            player.firstFrameRendered = true;
            player.markReady();
            player.log("debug", "decoder-hang", "First frame rendered — decoder OK");

            // Confirm native Dolby Vision playback once while DV handling is disabled.
            if (!player.nativeDvConfirmed && player.dolbyVisionMode == DolbyVisionMode.DISABLED) {
                MediaFormat2 format = player.decoderFormat;
                if (format != null && PlayerCore.isDolbyVision(format)) {
                    player.nativeDvConfirmed = true;
                    String dvDescription = PlayerCore.describeDv(format);
                    String decoderName = player.currentDecoderName;
                    // A missing decoder name is logged as "unknown" instead of null.
                    if (decoderName == null) decoderName = "unknown";
                    player.log("info", "dv-native", "Native DV Profile 7 playback confirmed: " + dvDescription + ", decoder=" + decoderName);
                }
            }

            // Passes the name that onAudioDecoderInitializedWithName stored in currentDecoderName.
            player.notifyDecoder(player.currentDecoderName);
        }
        PlayerRef playerRef = player.playerRef;
        // Emitted on every first-frame event of the current session, not only the first one.
        if (playerRef != null) playerRef.events.emit("playback-restart", null);
    }

    @Override
    public final void onAudioPositionAdvancing(PlayerSession session, long playoutStartMs) {
        this.player.log("debug", "audio", "Position advancing: playoutStart=" + playoutStartMs);
    }

    @Override
    public final void onAudioVolumeChanged(PlayerSession session, float volume) {
        this.player.log("debug", "audio", "Volume changed: " + volume);
    }

    @Override
    public final void onAudioUnderrun(PlayerSession session, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        // Logged only; the buffer size, its duration and the time since the last feed appear as
        // reported.
        this.player.log("warn", "audio", "Underrun: buffer=" + bufferSize + "B, bufferMs=" + bufferSizeMs + ", elapsedSinceLastFeedMs=" + elapsedSinceLastFeedMs);
    }

    @Override
    public final void onPlayerError(PlayerSession session, PlaybackError error) {
        String failureCode;
        int sessionId;
        PlayerCore playerCore = this.player;
        Integer matchedSessionId = PlayerCore.getSessionId(playerCore, session);
        // Errors from any session other than the current one are ignored entirely.
        if (matchedSessionId != null && matchedSessionId.intValue() == playerCore.sessionId) {
            // Chain of causes as "Class: message" joined by arrows.
            Throwable cause = error.getCause();
            int errorCode = error.errorCode;
            StringBuilder causes = new StringBuilder();
            Throwable link = cause;
            // Walks getCause links starting from the direct cause, so the top-level error's own
            // message is not in the chain. For example, IOException("x") caused by EOFException
            // with no message gives "java.io.IOException: x → java.io.EOFException: null". An
            // empty chain is logged as "none".
            while (link != null) {
                if (causes.length() > 0) {
                    causes.append(" → ");
                }
                causes.append(link.getClass().getName()).append(": ").append(link.getMessage());
                link = link.getCause();
            }
            String causeChain = causes.toString();

            sessionId = matchedSessionId;

            playerCore.log("error", "player",
                    "Error code=" + errorCode + ": " + error.getMessage() + ", cause=" + (causeChain.length() == 0 ? "none" : causeChain));

            // Before recovery is chosen, the watchdog, stall state and end state are cleared and
            // playback is stopped, so every branch below starts from a stopped player.
            playerCore.stopWatchdog();
            playerCore.markReady();
            playerCore.resetStallState();
            playerCore.clearEndState();
            playerCore.stopPlayback(false, true);

            // Codes 4001 to 4005 try attemptFallback first, and a true result ends the method. Any
            // other code, or a false result, continues to the classification below.
            if (4001 > errorCode || errorCode >= 4006 || !playerCore.attemptFallback("decoder error " + errorCode)) {
                // HTTP status: from an HTTP exception in the chain, else parsed from the causes or the message.
                Throwable curr = error;
                Integer statusCode;
                // Walks the chain from the error itself, and the first HttpStatusException
                // supplies the status. Without one, STATUS_CODE_PATTERN is tried on the
                // cause-chain text and then on the error message, using capture group 1.
                while (true) {
                    if (curr == null) {
                        PatternMatch causeMatch = TextPattern.find(PlayerCore.STATUS_CODE_PATTERN, causeChain);
                        if (causeMatch != null) {
                            String group = causeMatch.groups().get(1);
                            if (group != null) {
                                statusCode = NumberParser.parseIntOrNull(group);
                                // A group that fails to parse in the cause chain falls through to
                                // the message search. In the message search, a failed parse leaves
                                // statusCode null.
                                if (statusCode != null) {
                                    break;
                                }
                            }
                        }
                        String message = error.getMessage();
                        if (message != null) {
                            PatternMatch messageMatch = TextPattern.find(PlayerCore.STATUS_CODE_PATTERN, message);
                            if (messageMatch != null) {
                                String group = messageMatch.groups().get(1);
                                if (group != null) {
                                    statusCode = NumberParser.parseIntOrNull(group);
                                    break;
                                }
                            }
                        }
                        statusCode = null;
                        break;
                    }
                    if (curr instanceof HttpStatusException) {
                        statusCode = ((HttpStatusException) curr).statusCode;
                        break;
                    }
                    curr = curr.getCause();
                }
                // Only 500 and 404 produce a failure code; any other status, or none, leaves it
                // null and continues.
                if (statusCode == null || statusCode.intValue() != 500) {
                    if (statusCode == null || statusCode.intValue() != 404) {
                        failureCode = null;
                    } else {
                        failureCode = "server-http-404";
                    }
                } else {
                    failureCode = "server-http-500";
                }
                // HTTP 500/404: an MPV fallback would hit the same error, so fail directly.
                if (failureCode != null) {
                    Log.w("ExoPlayerCore", "Server returned HTTP " + statusCode + " - skipping MPV fallback (unrecoverable until server-side change)");
                    String message = error.getMessage();
                    // fail receives the matched session id. A null message becomes "HTTP 404" or
                    // "HTTP 500".
                    playerCore.fail(sessionId, message == null ? "HTTP " + statusCode : message, failureCode);
                    return;
                }
                // Read error of reason 3: report end of file if playback already reached the duration.
                Throwable next = error.getCause();
                // Searches the causes for a SourceReadException with reason 3. The first one found
                // decides the outcome: it either breaks out to the audio checks or reports end of
                // file.
                while (next != null) {
                    if ((next instanceof SourceReadException) && ((SourceReadException) next).reason == 3) {
                        long duration = playerCore.durationUs;
                        PlayerEngine exoPlayer = playerCore.exoPlayer;
                        long position = exoPlayer != null ? exoPlayer.getPosition() : 0L;
                        // The furthest position is the larger of the engine position and
                        // maxEndPosition, so a position that falls back after a stop still counts
                        // as reached.
                        long furthestPosition = Math.max(position, playerCore.maxEndPosition);
                        long sinceLastFrameMs = System.currentTimeMillis() - playerCore.lastFrameMs;

                        // End of file is reported only when all of these hold: the first frame was
                        // rendered, the user did not stop playback, the duration is set and
                        // positive, that duration was reached, and no frame arrived in the last
                        // 5000 ms. For example, duration 600000, furthest 600200 and a last frame
                        // 8000 ms ago report end of file; a last frame 2000 ms ago keeps normal
                        // recovery.
                        if (!playerCore.firstFrameRendered || playerCore.stoppedByUser || duration == PlayerEngine.TIME_UNSET || duration <= 0 || furthestPosition < duration || (playerCore.frameRendered && sinceLastFrameMs < 5000)) {
                            playerCore.log("warn", "eos", StringFormatter.formatPrefix(furthestPosition, "Player stuck at ", "ms of ").append(duration).append("ms but the file is not finished (last rendered frame ").append(sinceLastFrameMs).append("ms ago) — keeping the normal recovery").toString());
                            break;
                        }
                        playerCore.log("warn", "eos", StringFormatter.formatPrefix(furthestPosition - duration, "Player never ended ", "ms past the ").append(duration).append("ms duration (no rendered frame for ").append(sinceLastFrameMs).append("ms) — reporting end of file").toString());
                        if (sessionId != playerCore.sessionId) return;

                        Integer lastEnd = playerCore.lastEndErrorCode;
                        // lastEndErrorCode records the session whose end of file was reported. A
                        // second read error in that session returns here without repeating the
                        // updates.
                        if (lastEnd != null && lastEnd.intValue() == sessionId) return;

                        playerCore.lastEndErrorCode = matchedSessionId;

                        PlayerEngine exoPlayer2 = playerCore.exoPlayer;
                        // Pausing and dropping the pending playWhenReady request keeps the
                        // ready-state restore in onPlaybackStateChanged from resuming playback.
                        if (exoPlayer2 != null) exoPlayer2.setPlayWhenReady(false);

                        playerCore.playWhenReady = null;
                        // maxEndPosition is pinned to the duration, and time-pos is set to the
                        // duration divided by 1000; for example, 600000 becomes 600.0.
                        playerCore.maxEndPosition = duration;

                        PlayerRef playerRef = playerCore.playerRef;
                        if (playerRef != null) {
                            playerRef.setProperty(Double.valueOf(duration / 1000.0d), "time-pos");
                        }

                        PlayerRef playerRef2 = playerCore.playerRef;
                        if (playerRef2 != null) {
                            // The properties follow a normal end: not paused for cache, paused,
                            // eof-reached, then end-file.
                            playerRef2.setProperty(Boolean.FALSE, "paused-for-cache");
                        }

                        PlayerRef playerRef3 = playerCore.playerRef;
                        if (playerRef3 != null) {
                            playerRef3.setProperty(Boolean.TRUE, "pause");
                        }
                        PlayerRef playerRef4 = playerCore.playerRef;
                        if (playerRef4 != null) {
                            playerRef4.setProperty(Boolean.TRUE, "eof-reached");
                        }
                        PlayerRef playerRef5 = playerCore.playerRef;
                        if (playerRef5 != null) {
                            Map<String, String> map = Collections.singletonMap("reason", "eof");
                            playerRef5.events.emit("end-file", map);
                            return;
                        }
                        return;
                    }
                    next = next.getCause();
                }
                // Audio errors (codes 5001-5004)
                boolean audioErrorHandled = false;
                // Codes 5001 to 5004 go to handleAudioError. The error format is passed only when
                // its mime type starts with "audio/", otherwise null. A true result ends the
                // method.
                switch (errorCode) {
                    case 5001:
                    case 5002:
                    case 5003:
                    case 5004:
                        MediaFormat2 audioFormat;
                        String mimeType;
                        if ((audioFormat = error.format) == null || (mimeType = audioFormat.mimeType) == null || !PrefixMatcher.startsWith(mimeType, "audio/", false)) {
                            audioFormat = null;
                        }
                        String description = PlaybackError.describe(errorCode);
                        String message = error.getMessage();
                        // A missing message falls back to the cause chain, then to "unknown".
                        if (message == null) message = causeChain.length() == 0 ? "unknown" : causeChain;
                        audioErrorHandled = playerCore.handleAudioError(description, StringFormatter.concat(description, ": ", message), audioFormat, true);
                        break;
                }
                if (audioErrorHandled) return;

                // A video decode error (4001/4003) with a video format gets a video retry first.
                MediaFormat2 errorFormat = error.format;
                // A video retry applies only to codes 4001 and 4003 with a "video/" format. If
                // tryVideoRetry returns true, the method returns with no further action.
                boolean isVideo = errorFormat != null && errorFormat.mimeType != null && PrefixMatcher.startsWith(errorFormat.mimeType, "video/", false);
                boolean videoDecodeError = isVideo && (errorCode == 4001 || errorCode == 4003);
                if (!videoDecodeError || !playerCore.tryVideoRetry(PlaybackError.describe(errorCode))) {
                    // Without fallbackMpvUrl, the error goes straight to fail with the message or
                    // "Unknown error" and no failure code.
                    String fallbackUrl = playerCore.fallbackMpvUrl;
                    if (fallbackUrl != null) {
                        Log.w("ExoPlayerCore", "ExoPlayer error (code " + errorCode + ") - attempting fallback to MPV");
                        long elapsedSinceStart = playerCore.elapsedSinceStart();
                        PlayerEngine exoPlayer3 = playerCore.exoPlayer;
                        // With no engine, playWhenReady defaults to true for the fallback.
                        boolean playWhenReady = exoPlayer3 != null ? exoPlayer3.getPlayWhenReady() : true;
                        String message = error.getMessage();
                        String reason = message == null ? "Unknown error" : message;
                        String mimeType = errorFormat != null ? errorFormat.mimeType : null;
                        // The category follows the code range: 2000–2999 stream, 3000–3999 format,
                        // 4000–4999 video or audio by the format's mime type (otherwise error),
                        // 5000–5999 audio, anything else error. For example, 4003 with video/avc
                        // gives video, and 4003 with no format gives error.
                        String category = 2000 <= errorCode && errorCode < 3000 ? "stream" : 3000 <= errorCode && errorCode < 4000 ? "format" : 4000 <= errorCode && errorCode < 5000 ? mimeType != null && PrefixMatcher.startsWith(mimeType, "video/", false) ? "video" : mimeType != null && PrefixMatcher.startsWith(mimeType, "audio/", false) ? "audio" : "error" : 5000 <= errorCode && errorCode < 6000 ? "audio" : "error";

                        // Innermost cause as "SimpleClassName: message".
                        Throwable innermost = error.getCause();
                        // Follows causes to the last one; its class name after the last dot and
                        // its message form innermostCause.
                        while (innermost != null && innermost.getCause() != null) {
                            innermost = innermost.getCause();
                        }
                        String innermostCause = innermost != null
                                ? StringFormatter.concat(StringUtils2.substringAfterLast(innermost.getClass().getName(), '.'), ": ", innermost.getMessage())
                                : null;

                        String codeLabel = PlaybackError.describe(errorCode) + " (" + errorCode + ")";
                        // Filled only when a status was found in the search above.
                        String httpStatus = statusCode != null ? HashUtil.format(statusCode.intValue(), "HTTP ") : null;
                        String[] parts = new String[4];
                        parts[0] = codeLabel;
                        parts[1] = httpStatus;
                        String detail = error.getMessage();

                        // A null or blank message is treated as empty and then dropped as null.
                        // Null parts are filtered out before the rest is passed to joinToString
                        // with " · " as separator. For example, with no status and no message,
                        // only the code label and innermost cause remain.
                        if (detail == null || StringUtils2.isBlank(detail)) {
                            detail = "";
                        }
                        parts[2] = detail.isEmpty() ? null : detail;
                        parts[3] = innermostCause;
                        ArrayList presentParts = new ArrayList();
                        for (int i = 0; i < 4; i++) {
                            String part = parts[i];
                            if (part != null) {
                                presentParts.add(part);
                            }
                        }
                        String summary = ListJoiner.joinToString(presentParts, " · ", null, null, null, 62);

                        // reportError gets the matched session id, the fallback URL, the elapsed
                        // time, the playWhenReady flag, the reason, the category and the summary;
                        // the method then returns.
                        playerCore.reportError(sessionId, fallbackUrl, elapsedSinceStart, playWhenReady, reason, category, summary);
                        return;
                    }
                    String message = error.getMessage();
                    playerCore.fail(sessionId, message != null ? message : "Unknown error", null);
                    return;
                }
                return;
            }
        }
    }

    @Override
    public final void onAudioInputFormatChanged(PlayerSession session, MediaFormat2 inputFormat) {
        PlayerCore playerCore = this.player;
        // Pairs the new input format with the decoderName stored by onAudioDecoderInitialized. An
        // audio/true-hd input also gets a separate report.
        playerCore.setDecoderFormat(inputFormat, playerCore.decoderName);
        playerCore.log("info", "audio", "Input format: ".concat(PlayerCore.describeFormat(inputFormat)));
        if (Equality.areEqual(inputFormat.mimeType, "audio/true-hd")) {
            playerCore.reportTrueHd(inputFormat, "input format");
        }
    }

    @Override
    public final void onAudioTrackInitialized(PlayerSession session, VideoParams audioTrackConfig) {
        int encoding = audioTrackConfig.encoding;
        PlayerCore playerCore = this.player;
        // audioParams is stored before the format lookup. A null decoderName is passed to
        // setDecoderFormat as "direct" and logged as "direct/bypass".
        playerCore.audioParams = audioTrackConfig;
        MediaFormat2 format = playerCore.getCurrentFormat();
        String decoderName = playerCore.decoderName;
        playerCore.setDecoderFormat(format, decoderName == null ? "direct" : decoderName);
        String formatDescription = format != null ? PlayerCore.describeFormat(format) : "unknown";
        String currentName = playerCore.decoderName;
        String name = currentName == null ? "direct/bypass" : currentName;
        String trackDescription = PlayerCore.describeTrack(audioTrackConfig);
        playerCore.log("info", "audio", HashUtil.buildMessage("AudioTrack initialized: input=", formatDescription, ", decoder=", name, ", ").append(trackDescription).toString());

        String encodedMimeType = null;
        if (format != null) {
            String mimeType = format.mimeType;
            // encodedMimeType is set only for an encoded (non-PCM) input mime type; PCM inputs skip the tunneling logic.
            if (mimeType != null && !AudioFormats.isPcm(mimeType)) {
                encodedMimeType = mimeType;
            }
        }
        if (encodedMimeType != null) {
            // An encoded input decoded to PCM output with tunneling forces tunneling off, and the
            // warning is logged once. tunnelingForced remembers this, so a later passthrough
            // output undoes it.
            if (audioTrackConfig.tunneling && !AudioFormats.isPassthroughEncoding(encoding)) {
                // warnedDecodedPcm limits the warning to one while it stays set, but tunneling is
                // forced off on every such initialization.
                if (!playerCore.warnedDecodedPcm) {
                    playerCore.warnedDecodedPcm = true;
                    playerCore.log("warn", "audio", StringFormatter.formatWrap("Decoded ", encodedMimeType, " PCM initialized with tunneling=true; forcing tunneling off"));
                }
                playerCore.tunnelingForced = true;
                playerCore.updateTunneling("decoded PCM tunneling guard", true);
            } else if (AudioFormats.isPassthroughEncoding(encoding) && playerCore.tunnelingForced) {
                playerCore.tunnelingForced = false;
                playerCore.updateTunneling("encoded passthrough output initialized", true);
            }
        }
        // Same refresh as onAudioSessionId, done after the tunneling adjustments.
        if (playerCore.audioSessionEnabled) playerCore.refreshAudioOutput();
    }

    @Override
    public final void onTracksUnsupported(PlayerSession session, TrackInfo unsupportedTracks) {
        PlayerCore playerCore = this.player;
        Integer matchedSessionId = PlayerCore.getSessionId(playerCore, session);
        // Stale or unknown sessions are ignored.
        if (matchedSessionId == null) return;
        int sessionId = matchedSessionId;
        if (sessionId != playerCore.sessionId) return;
        String fallbackUrl = playerCore.fallbackMpvUrl;
        // Without a fallback URL, nothing is reported for unsupported tracks.
        if (fallbackUrl == null) return;

        TrackGroupList tracks = unsupportedTracks.groups;
        boolean hasVideo = false;
        if (!tracks.isEmpty()) {
            int size = tracks.size();
            for (int i = 0; i < size; i++) {
                if (((TrackEntry) tracks.get(i)).track.type == 2) {
                    hasVideo = true;
                    break;
                }
            }
        }
        boolean hasVideoSelected = false;
        if (!tracks.isEmpty()) {
            int size = tracks.size();
            for (int i = 0; i < size; i++) {
                TrackEntry group = (TrackEntry) tracks.get(i);
                if (group.track.type == 2 && group.isSelected()) {
                    hasVideoSelected = true;
                    break;
                }
            }
        }
        // A type-2 group is present but none is selected. attemptFallback goes first, and a true
        // result ends the method. Otherwise reportFallback is called with a summary of all type-2
        // groups and the category "video".
        if (hasVideo && !hasVideoSelected) {
            if (playerCore.attemptFallback("video track not selected")) return;
            playerCore.log("warn", "fallback", "Video track present but not selected (unsupported codec)");
            ArrayList videoTracks = new ArrayList();
            int size = tracks.size();
            for (int i = 0; i < size; i++) {
                Object next = tracks.get(i);
                if (((TrackEntry) next).track.type == 2) videoTracks.add(next);
            }
            // The summary lists only the type-2 groups collected just above.
            String videoSummary = ListJoiner.joinToString(videoTracks, null, null, null, new MediaFormatter(11), 31);
            long elapsedSinceStart = playerCore.elapsedSinceStart();
            PlayerEngine exoPlayer = playerCore.exoPlayer;
            PlayerCore.reportFallback(playerCore, sessionId, fallbackUrl, elapsedSinceStart, exoPlayer != null ? exoPlayer.getPlayWhenReady() : true, StringFormatter.formatWrap("Video track present but no decoder available (", videoSummary, ")"), "video", 64);
            return;
        }
        // Reached only when the video case did not apply. Type-1 groups are collected, and with
        // none the method returns without reporting.
        ArrayList audioTracks = new ArrayList();
        int size = tracks.size();
        for (int i = 0; i < size; i++) {
            Object next = tracks.get(i);
            if (((TrackEntry) next).track.type == 1) audioTracks.add(next);
        }
        if (audioTracks.isEmpty()) return;

        // Nothing to do when any audio track has a usable support level (3 or 4).
        int audioCount = audioTracks.size();
        for (int i = 0; i < audioCount; i++) {
            TrackEntry group = (TrackEntry) audioTracks.get(i);
            // Every support value of every collected group is scanned; a single value of 3 or 4
            // anywhere is enough to return.
            for (int support : group.support) {
                if (support == 4 || support == 3) {
                    return;
                }
            }
        }
        String audioSummary = ListJoiner.joinToString(audioTracks, null, null, null, new MediaFormatter(12), 31);
        playerCore.log("warn", "fallback", StringFormatter.formatWrap("Audio present but no track can be decoded (", audioSummary, ")"));
        long elapsedSinceStart = playerCore.elapsedSinceStart();
        PlayerEngine exoPlayer = playerCore.exoPlayer;
        // Reached only when no collected group had a usable support value, so the audio fallback
        // is reported with the category "audio".
        PlayerCore.reportFallback(playerCore, sessionId, fallbackUrl, elapsedSinceStart, exoPlayer != null ? exoPlayer.getPlayWhenReady() : true, StringFormatter.formatWrap("Audio track present but no decoder available (", audioSummary, ")"), "audio", 64);
    }

    @Override
    public final void onAudioDecoderInitializedWithName(PlayerSession session, String decoderName, long initializationDuration) {
        PlayerCore playerCore = this.player;
        Integer matchedSessionId = PlayerCore.getSessionId(playerCore, session);
        if (matchedSessionId == null) return;
        int sessionId = matchedSessionId;
        if (sessionId != playerCore.sessionId) return;

        // onRenderedFirstFrame later passes this name to notifyDecoder and logs it.
        playerCore.currentDecoderName = decoderName;
        MediaFormat2 format = playerCore.decoderFormat;
        // When no decoder format is known yet, the engine's queuedFormat is read after
        // refreshTracks. With no engine the format stays null.
        if (format == null) {
            PlayerEngine exoPlayer = playerCore.exoPlayer;
            if (exoPlayer != null) {
                exoPlayer.refreshTracks();
                format = exoPlayer.queuedFormat;
            } else {
                format = null;
            }
        }
        playerCore.setDecoderFormat(format, decoderName);
        // Clearing the flag re-enables the one-time readiness work in onRenderedFirstFrame and the
        // audio-only ready branch for this decoder.
        playerCore.firstFrameRendered = false;
        playerCore.log("debug", "decoder-hang", "Decoder initialized: " + decoderName + " (" + initializationDuration + "ms)");
        playerCore.notifyDecoder(decoderName);
        playerCore.markReady();

        // Decoder-hang watchdog, only while an MPV fallback is available.
        if (sessionId == playerCore.sessionId && playerCore.fallbackMpvUrl != null) {
            // A new StallState goes to each watchdog. The watchdog is kept in decoderHangWatchdog
            // and runs 1000 ms later on player.handler.
            StallState triggered = new StallState();
            DecoderHangWatchdog watchdog = playerCore.decoderHangWatchdog = new DecoderHangWatchdog(playerCore, sessionId, triggered, decoderName);
            playerCore.handler.postDelayed(watchdog, 1000L);
        }
    }
}
