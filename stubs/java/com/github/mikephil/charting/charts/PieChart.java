// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;

/**
 * A pie of the data set's entries, clockwise from the top, each slice in proportion to its value.
 * With the hole enabled the slices are rings around a hole of holeRadius percent of the radius; a
 * translucent ring reaches out to transparentCircleRadius percent. Entry labels (white) and values
 * sit in the middle of their slices.
 */
public class PieChart extends Chart<PieData> {
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private float mHoleRadius = 50f;
    private float mTransparentCircleRadius = 55f;
    private boolean mDrawCenterText = true;
    private boolean mDrawEntryLabels = true;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isDrawHoleEnabled() {
        return mDrawHole;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public float getHoleRadius() {
        return mHoleRadius;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    /** This pie has no centre text to draw; the flag is kept as set. */
    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        float min = Utils.convertDpToPixel(5f);
        mContentRect.set(
                Utils.convertDpToPixel(getExtraLeftOffset()) + min,
                Utils.convertDpToPixel(getExtraTopOffset()) + min,
                getWidth() - Utils.convertDpToPixel(getExtraRightOffset()) - min,
                getHeight() - Utils.convertDpToPixel(getExtraBottomOffset()) - min - getLegendHeight());
        PieDataSet set = mData.getDataSet();
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += Math.abs(set.getEntryForIndex(i).getValue());
        }
        if (total <= 0f) {
            return;
        }
        float centerX = mContentRect.centerX();
        float centerY = mContentRect.centerY();
        float radius = Math.min(mContentRect.width(), mContentRect.height()) / 2;
        float holeRadius = mDrawHole ? radius * mHoleRadius / 100 : 0f;
        RectF outer = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        RectF inner = new RectF(centerX - holeRadius, centerY - holeRadius, centerX + holeRadius, centerY + holeRadius);

        float angle = 270f;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = 360f * Math.abs(set.getEntryForIndex(i).getValue()) / total;
            mPaint.setColor(set.getColor(i));
            Path slice = new Path();
            if (holeRadius > 0f) {
                slice.arcTo(outer, angle, sweep);
                slice.arcTo(inner, angle + sweep, -sweep);
            } else {
                slice.moveTo(centerX, centerY);
                slice.arcTo(outer, angle, sweep);
            }
            slice.close();
            canvas.drawPath(slice, mPaint);
            angle += sweep;
        }
        if (holeRadius > 0f) {
            float transparentRadius = radius * mTransparentCircleRadius / 100;
            if (transparentRadius > holeRadius) {
                mPaint.setColor(Color.argb(100, 255, 255, 255));
                Path ring = new Path();
                ring.addCircle(centerX, centerY, transparentRadius, Path.Direction.CW);
                ring.addCircle(centerX, centerY, holeRadius, Path.Direction.CCW);
                canvas.drawPath(ring, mPaint);
            }
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(centerX, centerY, holeRadius, mPaint);
        }
        drawSliceTexts(canvas, set, total, centerX, centerY, (radius + holeRadius) / 2);
    }

    private void drawSliceTexts(Canvas canvas, PieDataSet set, float total, float centerX, float centerY, float textRadius) {
        ValueFormatter formatter = set.getValueFormatter();
        DecimalFormat plain = new DecimalFormat("0.0");
        float angle = 270f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = 360f * Math.abs(entry.getValue()) / total;
            double middle = Math.toRadians(angle + sweep / 2);
            float x = centerX + (float) (textRadius * Math.cos(middle));
            float y = centerY + (float) (textRadius * Math.sin(middle));
            // Each entry label is drawn at the middle of its slice, with the value one text line
            // below it, which is the reverse of MPAndroidChart, which draws the value at that
            // point and the label one line below.
            if (mDrawEntryLabels && !TextUtils.isEmpty(entry.getLabel())) {
                setTextPaint(13f, Color.WHITE, Paint.Align.CENTER);
                canvas.drawText(entry.getLabel(), x, y, mTextPaint);
                y += mTextPaint.descent() - mTextPaint.ascent();
            }
            if (set.isDrawValuesEnabled()) {
                setTextPaint(set.getValueTextSize(), set.getValueTextColor(), Paint.Align.CENTER);
                float value = entry.getValue();
                canvas.drawText(formatter != null ? formatter.getFormattedValue(value) : plain.format(value), x, y, mTextPaint);
            }
            angle += sweep;
        }
    }
}
