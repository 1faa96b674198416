/*
 * Runnable holding an output object and a timestamp. When run, it records event 26 with a
 * FirstFrameEvent in the player's analytics collector at the reading event time, and notifies the
 * player's listeners with event 26 only if that object is still the player's video output.
 */
package unnamed;

public final class PlaybackEventTask implements Runnable {
    public final VideoEventDispatcher holder;
    public final Object owner;
    public final long timestampUs;

    public PlaybackEventTask(VideoEventDispatcher holder, Object owner, long timestampUs) {
        this.holder = holder;
        this.owner = owner;
        this.timestampUs = timestampUs;
    }

    @Override
    public final void run() {
        ItemHolder listener = (ItemHolder) this.holder.listener;
        String label = MediaUtil.label;
        PlayerEngine player = listener.player;
        AnalyticsCollector collector = player.analyticsCollector;
        PlayerSession eventTime = collector.readingEventTime();
        Object owner = this.owner;
        collector.sendEvent(eventTime, 26, new FirstFrameEvent(eventTime, owner, this.timestampUs));
        if (player.videoOutput == owner) {
            player.listeners.sendEvent(26, new ListenerEvent(14));
        }
    }
}
