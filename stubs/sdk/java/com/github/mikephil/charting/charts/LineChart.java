// Stand-in for MPAndroidChart 3.x LineChart: keeps the data and settings it is given and draws each
// data set as a plain line over the view (y between the left axis bounds, or the data's own).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends View {
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description mDescription = new Description();
    private LineData mData;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3f);
        mPaint.setColor(Color.GRAY);
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    public Description getDescription() {
        return mDescription;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setData(LineData data) {
        mData = data;
    }

    public LineData getData() {
        return mData;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Null data draws nothing here, where the library draws its no-data text.
        if (mData == null) return;
        float w = getWidth() - getPaddingLeft() - getPaddingRight(), h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Only the lines are drawn, all in one gray; unlike the library, the axes, grid, legend,
        // description, circles and values set on the chart or its data sets are kept but never
        // drawn.
        for (LineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getValues();
            if (entries.size() < 2) continue;
            // The x range always comes from the first and last entries, as x axis bounds are not
            // read here.
            float minX = entries.get(0).getX(), maxX = entries.get(entries.size() - 1).getX();
            float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (Entry e : entries) {
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
            // Only the left axis bounds apply; the right axis settings have no effect here.
            if (!Float.isNaN(mAxisLeft.getAxisMinimum())) minY = mAxisLeft.getAxisMinimum();
            if (!Float.isNaN(mAxisLeft.getAxisMaximum())) maxY = mAxisLeft.getAxisMaximum();
            float spanX = maxX == minX ? 1f : maxX - minX, spanY = maxY == minY ? 1f : maxY - minY;
            Path path = new Path();
            for (int i = 0; i < entries.size(); i++) {
                float x = getPaddingLeft() + (entries.get(i).getX() - minX) / spanX * w;
                float y = getPaddingTop() + h - (entries.get(i).getY() - minY) / spanY * h;
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            canvas.drawPath(path, mPaint);
        }
    }
}
