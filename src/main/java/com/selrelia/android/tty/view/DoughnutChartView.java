/*
 * Builds an AChartEngine doughnut chart from a list of amounts. getDoughnutChartView turns each
 * amount into a percentage of their total and pairs each share with a gap value, then adds a
 * second two-value series to the same dataset. It gives each value of the first series a renderer,
 * in a palette color for shares and white for gaps, and returns the chart view sized as a square
 * of cv_height pixels. The series and renderer it fills are fields of the object.
 */
package com.selrelia.android.tty.view;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup.LayoutParams;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class DoughnutChartView {

  private double[] amount;
  private GraphicalView mChartView;
  public DefaultRenderer mRenderer = new DefaultRenderer();
  private MultipleCategorySeries mSeries = new MultipleCategorySeries("");
  public DefaultRenderer mRenderer2 = new DefaultRenderer();


  public GraphicalView getDoughnutChartView(Context context, double[] input, int cv_height) {

    amount = new double[input.length];
    double sum = 0;
    for (int i = 0; i < input.length; i++) {
      amount[i] = input[i];
      // If every input is zero, sum is 0 and each share below is 0: an empty ring.
      sum += input[i];
    }

    // Interleaved layout: each even index holds a share and the following odd index holds a gap of
    // 1 after a non-zero share or 0 after a zero one; input {30, 0, 10} totals 40 and gives {75,
    // 1, 0, 0, 25, 1}.
    double[] doubleAmt = new double[2 * amount.length];
    for (int i = 0; i < amount.length; i++) {
      amount[i] = sum == 0 ? 0 : amount[i] / sum * 100;
      doubleAmt[i + i] = amount[i];
      if (amount[i] == 0.0) {
        doubleAmt[i + 1 + i] = 0.0;
      } else {
        doubleAmt[i + 1 + i] = 1.0;
      }
    }
    int[] color = new int[]{Color.parseColor("#3368db"), Color.parseColor("#e74d3e"), Color.parseColor("#1bbc9b"), Color.parseColor("#f1c40f"),
        Color.parseColor("#bb67da")};

    // Colors interleave the same way, each of the five palette colors followed by white, so gap
    // slices draw white; ten entries in all.
    int[] colorWhite = new int[2 * color.length];
    for (int i = 0; i < color.length; i++) {
      colorWhite[i + i] = color[i];
      colorWhite[i + i + 1] = Color.WHITE;
    }

    mRenderer.setStartAngle(0);
    mRenderer.setShowLabels(false);
    mRenderer.setPanEnabled(false);
    mRenderer.setZoomEnabled(false);
    mRenderer.setLegendTextSize(0);
    mRenderer.setFitLegend(true);

    // Ten blank names, matching the ten values that five amounts produce; blank names leave the
    // slices unlabelled.
    String[] category = new String[]{"", "", "", "", "", "", "", "", "", ""};
    // Second series, with values 0 and 1.
    double[] fake = new double[]{0, 1};
    mSeries.add(category, doubleAmt);
    mSeries.add(new String[]{"a", "b"}, fake);

    // One renderer per value of the first series, colored from colorWhite by the same index.
    for (int i = 0; i < doubleAmt.length; i++) {
      SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
      renderer.setColor(colorWhite[i]);
      mRenderer.addSeriesRenderer(renderer);
    }

    mChartView = ChartFactory.getDoughnutChartView(context, mSeries, mRenderer);

    // Equal width and height keep the doughnut round.
    mChartView.setLayoutParams(new LayoutParams(cv_height, cv_height));

    return mChartView;
  }

}
