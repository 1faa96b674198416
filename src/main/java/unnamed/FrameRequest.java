package unnamed;

/** A request to render the subtitles at a playback position. */
public final class FrameRequest {
    public final long requestTime;
    public final long positionUs;
    public final long durationUs;
    public final long sequence;

    public FrameRequest(long requestTime, long positionUs, long durationUs, long sequence) {
        this.requestTime = requestTime;
        this.positionUs = positionUs;
        this.durationUs = durationUs;
        this.sequence = sequence;
    }
}
