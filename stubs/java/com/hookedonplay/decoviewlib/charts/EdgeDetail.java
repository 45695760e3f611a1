// Stands in for DecoView-charting's com.hookedonplay.decoviewlib.charts.EdgeDetail (not served by
// any registry here): a band of another colour along one edge of a series' arc.
package com.hookedonplay.decoviewlib.charts;

public class EdgeDetail {

    public enum EdgeType {
        EDGE_INNER
    }

    private final EdgeType edgeType;
    private final int color;
    private final float ratio;

    /** ratio: the band's share of the series' line width. */
    public EdgeDetail(EdgeType edgeType, int color, float ratio) {
        this.edgeType = edgeType;
        this.color = color;
        this.ratio = ratio;
    }

    public EdgeType getEdgeType() {
        return edgeType;
    }

    public int getColor() {
        return color;
    }

    public float getRatio() {
        return ratio;
    }
}
