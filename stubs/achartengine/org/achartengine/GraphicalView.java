/*
 * Stand-in for the achartengine library (org.achartengine), which no package registry serves.
 * Written from its callers in this app (view/DoughnutChartView, activity/FundDetailActivity);
 * it holds only the members they use.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/**
 * The view that draws a doughnut chart. Each category is a ring, the first one outermost; the
 * rings share the view's square, each one ring-width thick, and the centre is left empty. Inside
 * a ring, value i is a slice in the colour of series renderer i, slices running clockwise from
 * the renderer's start angle. Labels and legend are not drawn.
 */
public class GraphicalView extends View {

    private final MultipleCategorySeries dataset;
    private final DefaultRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public GraphicalView(Context context, MultipleCategorySeries dataset, DefaultRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int categories = dataset.getCategoriesCount();
        if (categories == 0 || renderer.getSeriesRendererCount() == 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f * 0.9f;
        float ringWidth = radius / (categories + 1);
        paint.setStrokeWidth(ringWidth);
        for (int category = 0; category < categories; category++) {
            double[] values = dataset.getValues(category);
            double total = 0;
            for (double value : values) {
                total += value;
            }
            if (!(total > 0)) {
                continue;
            }
            float middle = radius - ringWidth * category - ringWidth / 2;
            oval.set(cx - middle, cy - middle, cx + middle, cy + middle);
            float angle = renderer.getStartAngle();
            for (int i = 0; i < values.length; i++) {
                float sweep = (float) (values[i] / total * 360);
                if (sweep > 0) {
                    paint.setColor(renderer.getSeriesRendererAt(i % renderer.getSeriesRendererCount()).getColor());
                    canvas.drawArc(oval, angle, sweep, false, paint);
                }
                angle += sweep;
            }
        }
    }
}
