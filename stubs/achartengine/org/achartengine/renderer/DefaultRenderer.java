/*
 * Stand-in for the achartengine library (org.achartengine), which no package registry serves.
 * Written from its callers in this app (view/DoughnutChartView, activity/FundDetailActivity);
 * it holds only the members they use.
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart-wide settings and the series renderers. The stand-in's doughnut uses the start angle and
 * the series colours; it draws no labels or legend and has no pan or zoom, so those settings are
 * only kept.
 */
public class DefaultRenderer {

    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
    private float startAngle = 0;
    private boolean showLabels = true;
    private boolean panEnabled = true;
    private boolean zoomEnabled = true;
    private float legendTextSize = 12;
    private boolean fitLegend = false;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public float getStartAngle() {
        return startAngle;
    }

    /**
     * @param startAngle degrees clockwise from the 3 o'clock position where the first slice starts
     */
    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public void setPanEnabled(boolean panEnabled) {
        this.panEnabled = panEnabled;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public void setLegendTextSize(float legendTextSize) {
        this.legendTextSize = legendTextSize;
    }

    public void setFitLegend(boolean fitLegend) {
        this.fitLegend = fitLegend;
    }
}
