package org.webrtc.audio;

/** WebRTC stand-in (its native libraries do not load here): the audio device module's recording state. */
public class JavaAudioDeviceModule {
    public boolean recording;

    /** Stops recording; there must be a recording to stop. */
    public void requestStopRecording() {
        if (!recording) {
            throw new IllegalStateException("Not recording");
        }
        recording = false;
    }
}
