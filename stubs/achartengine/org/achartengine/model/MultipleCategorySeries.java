/*
 * Stand-in for the achartengine library (org.achartengine), which no package registry serves.
 * Written from its callers in this app (view/DoughnutChartView, activity/FundDetailActivity);
 * it holds only the members they use.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Values in categories: each add() is one category (one ring of a doughnut chart).
 */
public class MultipleCategorySeries {

    private final List<double[]> values = new ArrayList<double[]>();

    /**
     * @param title the chart title (not drawn by this stand-in)
     */
    public MultipleCategorySeries(String title) {
    }

    /**
     * Adds a category. The titles name the values for labels and legend, which this stand-in
     * does not draw.
     */
    public void add(String[] titles, double[] values) {
        this.values.add(values);
    }

    public int getCategoriesCount() {
        return values.size();
    }

    public double[] getValues(int category) {
        return values.get(category);
    }
}
