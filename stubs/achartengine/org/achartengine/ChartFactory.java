/*
 * Stand-in for the achartengine library (org.achartengine), which no package registry serves.
 * Written from its callers in this app (view/DoughnutChartView, activity/FundDetailActivity);
 * it holds only the members they use.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/**
 * Creates chart views.
 */
public class ChartFactory {

    /**
     * A doughnut chart: one ring per category of the dataset, outermost first.
     */
    public static GraphicalView getDoughnutChartView(Context context, MultipleCategorySeries dataset,
            DefaultRenderer renderer) {
        // achartengine throws IllegalArgumentException on a null dataset or renderer; this stub
        // checks neither.
        return new GraphicalView(context, dataset, renderer);
    }
}
