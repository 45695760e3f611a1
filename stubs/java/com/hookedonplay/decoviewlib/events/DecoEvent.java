// Stands in for DecoView-charting's com.hookedonplay.decoviewlib.events.DecoEvent: a request to
// move one series of a DecoView to a new position, after a delay, over a duration.
package com.hookedonplay.decoviewlib.events;

public class DecoEvent {

    public interface ExecuteEventListener {
        void onEventStart(DecoEvent event);

        void onEventEnd(DecoEvent event);
    }

    private final float endPosition;
    private final int index;
    private final long delay;
    private final long duration;
    private final ExecuteEventListener listener;
    private final Integer color;

    private DecoEvent(Builder b) {
        endPosition = b.endPosition;
        index = b.index;
        delay = b.delay;
        duration = b.duration;
        listener = b.listener;
        color = b.color;
    }

    public float getEndPosition() {
        return endPosition;
    }

    public int getIndex() {
        return index;
    }

    public long getDelay() {
        return delay;
    }

    public long getDuration() {
        return duration;
    }

    public ExecuteEventListener getListener() {
        return listener;
    }

    /** The series' new colour, or null to keep it. */
    public Integer getColor() {
        return color;
    }

    public static class Builder {

        private final float endPosition;
        private int index;
        private long delay;
        private long duration = 1000;
        private ExecuteEventListener listener;
        private Integer color;

        /**
         * Only move events can be built here, unlike DecoView, whose builder also has a
         * constructor taking an event type (show, hide, effect) that the built event reports.
         */
        public Builder(float endPosition) {
            this.endPosition = endPosition;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setListener(ExecuteEventListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
