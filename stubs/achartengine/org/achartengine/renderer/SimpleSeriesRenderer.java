/*
 * Stand-in for the achartengine library (org.achartengine), which no package registry serves.
 * Written from its callers in this app (view/DoughnutChartView, activity/FundDetailActivity);
 * it holds only the members they use.
 */
package org.achartengine.renderer;

import android.graphics.Color;

/**
 * How one series (one slice position) is drawn: its colour.
 */
public class SimpleSeriesRenderer {

    private int color = Color.BLUE;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
