// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

/**
 * A chart view: it holds its data and draws it in onDraw into the content rectangle (the view less
 * the offsets), with the description and the legend; without data it shows the no-data text.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private boolean mTouchEnabled = true;
    private String mNoDataText = "No chart data available.";
    private float mExtraTopOffset = 0f;
    private float mExtraBottomOffset = 0f;
    private float mExtraLeftOffset = 0f;
    private float mExtraRightOffset = 0f;

    protected final RectF mContentRect = new RectF();
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        if (data != null) {
            data.calcMinMax();
        }
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public void setTouchEnabled(boolean enabled) {
        // Only stored in this stub, which handles no touch gestures at all; MPAndroidChart's
        // charts use this flag to turn their drag, zoom and highlight handling on or off.
        mTouchEnabled = enabled;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public float getExtraTopOffset() {
        return mExtraTopOffset;
    }

    public void setExtraTopOffset(float offset) {
        mExtraTopOffset = offset;
    }

    public float getExtraBottomOffset() {
        return mExtraBottomOffset;
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    public float getExtraLeftOffset() {
        return mExtraLeftOffset;
    }

    public void setExtraLeftOffset(float offset) {
        mExtraLeftOffset = offset;
    }

    public float getExtraRightOffset() {
        return mExtraRightOffset;
    }

    public void setExtraRightOffset(float offset) {
        mExtraRightOffset = offset;
    }

    /** Where the data is drawn, in pixels of this view (as of the last draw). */
    public RectF getContentRect() {
        return mContentRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            if (!TextUtils.isEmpty(mNoDataText)) {
                setTextPaint(12f, Color.rgb(247, 189, 51), Paint.Align.CENTER);
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            }
            return;
        }
        // Min and max are recomputed on every draw in this stub, so edited data shows on the next
        // draw; MPAndroidChart recomputes them in notifyDataSetChanged, which callers must invoke
        // after changing the data.
        mData.calcMinMax();
        drawChart(canvas);
        drawLegend(canvas);
        drawDescription(canvas);
    }

    /** Sets mContentRect and draws the data. */
    protected abstract void drawChart(Canvas canvas);

    /** The space (pixels) the legend takes at the bottom, 0 when it draws nothing. */
    protected float getLegendHeight() {
        if (!mLegend.isEnabled() || legendLabelCount() == 0) {
            return 0f;
        }
        return Utils.convertDpToPixel(mLegend.getTextSize() + 2 * mLegend.getYOffset());
    }

    private int legendLabelCount() {
        int count = 0;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (!TextUtils.isEmpty(set.getLabel())) {
                count++;
            }
        }
        return count;
    }

    private void drawLegend(Canvas canvas) {
        if (getLegendHeight() == 0f) {
            return;
        }
        setTextPaint(mLegend.getTextSize(), mLegend.getTextColor(), Paint.Align.LEFT);
        // The key square takes the legend's text size in this stub; MPAndroidChart sizes legend
        // forms by the legend's form size and can draw other shapes.
        float size = Utils.convertDpToPixel(mLegend.getTextSize());
        float gap = Utils.convertDpToPixel(mLegend.getXOffset());
        float x = Utils.convertDpToPixel(mExtraLeftOffset) + gap;
        float bottom = getHeight() - Utils.convertDpToPixel(mExtraBottomOffset + mLegend.getYOffset());
        Paint keyPaint = new Paint();
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (TextUtils.isEmpty(set.getLabel())) {
                continue;
            }
            keyPaint.setColor(set.getColor());
            canvas.drawRect(x, bottom - size, x + size, bottom, keyPaint);
            x += size + gap / 2;
            canvas.drawText(set.getLabel(), x, bottom, mTextPaint);
            x += mTextPaint.measureText(set.getLabel()) + gap;
        }
    }

    private void drawDescription(Canvas canvas) {
        if (!mDescription.isEnabled() || TextUtils.isEmpty(mDescription.getText())) {
            return;
        }
        setTextPaint(mDescription.getTextSize(), mDescription.getTextColor(), mDescription.getTextAlign());
        MPPointF position = mDescription.getPosition();
        float x;
        float y;
        if (position != null) {
            x = position.x;
            y = position.y;
        } else {
            // Without a set position the text is placed from the view's edge less only the extra
            // offsets here; MPAndroidChart places it from the content area's edge, which also
            // leaves room for axis labels.
            x = getWidth() - Utils.convertDpToPixel(mExtraRightOffset + mDescription.getXOffset());
            y = getHeight() - Utils.convertDpToPixel(mExtraBottomOffset + mDescription.getYOffset());
        }
        canvas.drawText(mDescription.getText(), x, y, mTextPaint);
    }

    /** Sets the text paint to a size in dp, a colour and an alignment. */
    protected void setTextPaint(float sizeDp, int color, Paint.Align align) {
        mTextPaint.setTextSize(Utils.convertDpToPixel(sizeDp));
        mTextPaint.setColor(color);
        mTextPaint.setTextAlign(align);
    }
}
