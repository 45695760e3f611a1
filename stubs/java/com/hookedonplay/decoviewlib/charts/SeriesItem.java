// Stands in for DecoView-charting's com.hookedonplay.decoviewlib.charts.SeriesItem: the settings
// of one arc of a DecoView (its current position and colour live in DecoView).
package com.hookedonplay.decoviewlib.charts;

public class SeriesItem {

    private final int color;
    private final float minValue;
    private final float maxValue;
    private final float initialValue;
    private final float lineWidth;
    private final boolean initialVisibility;
    private final boolean capRounded;
    private final EdgeDetail edgeDetail;
    private final boolean showPointWhenEmpty;

    private SeriesItem(Builder b) {
        color = b.color;
        minValue = b.minValue;
        maxValue = b.maxValue;
        initialValue = b.initialValue;
        lineWidth = b.lineWidth;
        initialVisibility = b.initialVisibility;
        capRounded = b.capRounded;
        edgeDetail = b.edgeDetail;
        showPointWhenEmpty = b.showPointWhenEmpty;
    }

    public int getColor() {
        return color;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getInitialValue() {
        return initialValue;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public boolean getInitialVisibility() {
        return initialVisibility;
    }

    public boolean getRoundCap() {
        return capRounded;
    }

    public EdgeDetail getEdgeDetail() {
        return edgeDetail;
    }

    public boolean showPointWhenEmpty() {
        return showPointWhenEmpty;
    }

    public static class Builder {

        private final int color;
        private float minValue = 0;
        private float maxValue = 100;
        private float initialValue = 0;
        private float lineWidth = 30f;
        private boolean initialVisibility = true;
        private boolean capRounded = true;
        private EdgeDetail edgeDetail;
        private boolean showPointWhenEmpty = true;

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.initialValue = initialValue;
            return this;
        }

        /** Width of the arc in pixels. */
        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public Builder setInitialVisibility(boolean visible) {
            this.initialVisibility = visible;
            return this;
        }

        public Builder setCapRounded(boolean capRounded) {
            this.capRounded = capRounded;
            return this;
        }

        /**
         * Keeps only the latest detail, so a second call replaces the first, unlike DecoView,
         * whose builder adds each detail to a list that getEdgeDetail returns.
         */
        public Builder addEdgeDetail(EdgeDetail edgeDetail) {
            this.edgeDetail = edgeDetail;
            return this;
        }

        public Builder setShowPointWhenEmpty(boolean showPointWhenEmpty) {
            this.showPointWhenEmpty = showPointWhenEmpty;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
