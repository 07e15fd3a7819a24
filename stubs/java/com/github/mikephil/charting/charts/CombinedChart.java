// Stands in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A chart of line and scatter data against an x axis and two y axes. onDraw lays out the axes'
 * labels, then draws the grid background, the grid, the lines (with their fills and circles), the
 * scatter points or icons, the limit lines and the labels.
 */
public class CombinedChart extends Chart<CombinedData> implements LineDataProvider {
    private static final float CUBIC_INTENSITY = 0.2f;
    private static final float SCATTER_SHAPE_SIZE = 8f;
    /** Values are written at the points only for sets with fewer entries than this. */
    private static final int MAX_VALUE_COUNT = 100;

    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected boolean mDrawGridBackground = false;
    protected final Paint mGridBackgroundPaint = new Paint();
    private float mMinOffset = 15f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CombinedChart(Context context) {
        super(context);
        init();
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mGridBackgroundPaint.setStyle(Paint.Style.FILL);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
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

    @Override
    public YAxis getAxis(YAxis.AxisDependency dependency) {
        return dependency == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    @Override
    public LineData getLineData() {
        return mData == null ? null : mData.getLineData();
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundPaint.setColor(color);
    }

    public float getMinOffset() {
        return mMinOffset;
    }

    /** The least space (dp) between the view's edges and the content. */
    public void setMinOffset(float offset) {
        mMinOffset = offset;
    }

    /** The pixel position of a value pair on the given axis (as of the last draw). */
    public MPPointF getPixelForValues(float x, float y, YAxis.AxisDependency axis) {
        // Returns MPPointF here, where MPAndroidChart's BarLineChartBase returns MPPointD for this
        // and for getValuesByTouchPoint; the mapping here uses only the content rectangle and the
        // axis ranges, with no zoom or drag.
        return new MPPointF(xToPixel(x), yToPixel(y, getAxis(axis)));
    }

    /** The value pair on the given axis at a pixel position (as of the last draw). */
    public MPPointF getValuesByTouchPoint(float x, float y, YAxis.AxisDependency axis) {
        YAxis yAxis = getAxis(axis);
        float xValue = mXAxis.getAxisMinimum()
                + (x - mContentRect.left) / width() * range(mXAxis);
        float yValue = yAxis.getAxisMinimum()
                + (mContentRect.bottom - y) / height() * range(yAxis);
        return new MPPointF(xValue, yValue);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        calculateAxes();
        calculateOffsets();
        drawGridBackground(canvas);
        drawGridLines(canvas);
        int save = canvas.save();
        canvas.clipRect(mContentRect);
        // Only line and scatter data are drawn in this stub; the bar, bubble and candle data that
        // MPAndroidChart's CombinedChart also draws are left out.
        LineData lineData = mData.getLineData();
        if (lineData != null) {
            for (ILineDataSet set : lineData.getDataSets()) {
                drawLineDataSet(canvas, set);
            }
        }
        ScatterData scatterData = mData.getScatterData();
        if (scatterData != null) {
            for (ScatterDataSet set : scatterData.getDataSets()) {
                drawScatterDataSet(canvas, set);
            }
        }
        canvas.restoreToCount(save);
        drawLimitLines(canvas, mAxisLeft);
        drawLimitLines(canvas, mAxisRight);
        drawAxisLines(canvas);
        drawAxisLabels(canvas);
    }

    /** Draws the grid background over the whole content, when enabled. */
    protected void drawGridBackground(Canvas canvas) {
        if (mDrawGridBackground) {
            canvas.drawRect(mContentRect, mGridBackgroundPaint);
        }
    }

    private void calculateAxes() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mXAxis.computeEntries();
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisLeft.computeEntries();
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
        mAxisRight.computeEntries();
    }

    private void calculateOffsets() {
        float left = 0f;
        float right = 0f;
        float top = 0f;
        float bottom = getLegendHeight();
        if (hasOutsideLabels(mAxisLeft)) {
            left += maxLabelWidth(mAxisLeft) + Utils.convertDpToPixel(mAxisLeft.getXOffset());
        }
        if (hasOutsideLabels(mAxisRight)) {
            right += maxLabelWidth(mAxisRight) + Utils.convertDpToPixel(mAxisRight.getXOffset());
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            setTextPaint(mXAxis.getTextSize(), mXAxis.getTextColor(), Paint.Align.CENTER);
            float height = mTextPaint.descent() - mTextPaint.ascent() + Utils.convertDpToPixel(mXAxis.getYOffset());
            if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {
                top += height;
            } else {
                bottom += height;
            }
        }
        float min = Utils.convertDpToPixel(mMinOffset);
        mContentRect.set(
                Math.max(min, left + Utils.convertDpToPixel(getExtraLeftOffset())),
                Math.max(min, top + Utils.convertDpToPixel(getExtraTopOffset())),
                getWidth() - Math.max(min, right + Utils.convertDpToPixel(getExtraRightOffset())),
                getHeight() - Math.max(min, bottom + Utils.convertDpToPixel(getExtraBottomOffset())));
    }

    private boolean hasOutsideLabels(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled()
                && axis.getPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
    }

    private float maxLabelWidth(YAxis axis) {
        setTextPaint(axis.getTextSize(), axis.getTextColor(), Paint.Align.LEFT);
        ValueFormatter formatter = axis.getValueFormatter();
        float width = 0f;
        for (float value : axis.mEntries) {
            width = Math.max(width, mTextPaint.measureText(formatter.getFormattedValue(value)));
        }
        return width;
    }

    private static float range(AxisBase axis) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return range == 0f ? 1f : range;
    }

    private float width() {
        return mContentRect.width() == 0f ? 1f : mContentRect.width();
    }

    private float height() {
        return mContentRect.height() == 0f ? 1f : mContentRect.height();
    }

    private float xToPixel(float x) {
        return mContentRect.left + (x - mXAxis.getAxisMinimum()) / range(mXAxis) * mContentRect.width();
    }

    private float yToPixel(float y, YAxis axis) {
        return mContentRect.bottom - (y - axis.getAxisMinimum()) / range(axis) * mContentRect.height();
    }

    private void setLinePaint(int color, float widthDp, android.graphics.PathEffect effect) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(Utils.convertDpToPixel(widthDp));
        mPaint.setPathEffect(effect);
    }

    private void drawHorizontal(Canvas canvas, float y) {
        Path path = new Path();
        path.moveTo(mContentRect.left, y);
        path.lineTo(mContentRect.right, y);
        canvas.drawPath(path, mPaint);
    }

    private void drawGridLines(Canvas canvas) {
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            setLinePaint(mXAxis.getGridColor(), mXAxis.getGridLineWidth(), mXAxis.getGridDashPathEffect());
            for (float value : mXAxis.mEntries) {
                float x = xToPixel(value);
                Path path = new Path();
                path.moveTo(x, mContentRect.top);
                path.lineTo(x, mContentRect.bottom);
                canvas.drawPath(path, mPaint);
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (axis.isEnabled() && axis.isDrawGridLinesEnabled()) {
                setLinePaint(axis.getGridColor(), axis.getGridLineWidth(), axis.getGridDashPathEffect());
                for (float value : axis.mEntries) {
                    drawHorizontal(canvas, yToPixel(value, axis));
                }
            }
        }
    }

    private void drawLimitLines(Canvas canvas, YAxis axis) {
        for (LimitLine line : axis.getLimitLines()) {
            float y = yToPixel(line.getLimit(), axis);
            if (y < mContentRect.top || y > mContentRect.bottom) {
                continue;
            }
            setLinePaint(line.getLineColor(), line.getLineWidth(), line.getDashPathEffect());
            drawHorizontal(canvas, y);
            if (line.getLabel() != null && !line.getLabel().isEmpty()) {
                setTextPaint(line.getTextSize(), line.getTextColor(), Paint.Align.RIGHT);
                canvas.drawText(line.getLabel(), mContentRect.right - Utils.convertDpToPixel(line.getXOffset()),
                        y - Utils.convertDpToPixel(line.getYOffset()), mTextPaint);
            }
        }
    }

    private void drawAxisLines(Canvas canvas) {
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            // Axis lines are always gray and 1dp in this stub, ignoring the axis line colour and
            // width that MPAndroidChart draws them with.
            setLinePaint(Color.GRAY, 1f, null);
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? mContentRect.top : mContentRect.bottom;
            canvas.drawLine(mContentRect.left, y, mContentRect.right, y, mPaint);
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            setLinePaint(Color.GRAY, 1f, null);
            canvas.drawLine(mContentRect.left, mContentRect.top, mContentRect.left, mContentRect.bottom, mPaint);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            setLinePaint(Color.GRAY, 1f, null);
            canvas.drawLine(mContentRect.right, mContentRect.top, mContentRect.right, mContentRect.bottom, mPaint);
        }
    }

    private void drawAxisLabels(Canvas canvas) {
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            setTextPaint(mXAxis.getTextSize(), mXAxis.getTextColor(), Paint.Align.CENTER);
            float offset = Utils.convertDpToPixel(mXAxis.getYOffset());
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP
                    ? mContentRect.top - offset - mTextPaint.descent()
                    : mContentRect.bottom + offset - mTextPaint.ascent();
            ValueFormatter formatter = mXAxis.getValueFormatter();
            for (float value : mXAxis.mEntries) {
                canvas.drawText(formatter.getFormattedValue(value), xToPixel(value), y, mTextPaint);
            }
        }
        drawYAxisLabels(canvas, mAxisLeft);
        drawYAxisLabels(canvas, mAxisRight);
    }

    /** Outside labels sit beside the content, centred on their grid line; inside ones just above it. */
    private void drawYAxisLabels(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return;
        }
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        boolean outside = axis.getPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        float offset = Utils.convertDpToPixel(axis.getXOffset());
        float x;
        Paint.Align align;
        if (left) {
            x = outside ? mContentRect.left - offset : mContentRect.left + offset;
            align = outside ? Paint.Align.RIGHT : Paint.Align.LEFT;
        } else {
            x = outside ? mContentRect.right + offset : mContentRect.right - offset;
            align = outside ? Paint.Align.LEFT : Paint.Align.RIGHT;
        }
        setTextPaint(axis.getTextSize(), axis.getTextColor(), align);
        float shift = outside
                ? -(mTextPaint.ascent() + mTextPaint.descent()) / 2
                : -mTextPaint.descent() - Utils.convertDpToPixel(2f);
        ValueFormatter formatter = axis.getValueFormatter();
        for (float value : axis.mEntries) {
            canvas.drawText(formatter.getFormattedValue(value), x, yToPixel(value, axis) + shift, mTextPaint);
        }
    }

    private float[] toPixels(IDataSet<? extends Entry> set, YAxis axis) {
        float[] points = new float[set.getEntryCount() * 2];
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry entry = set.getEntryForIndex(i);
            points[2 * i] = xToPixel(entry.getX());
            points[2 * i + 1] = yToPixel(entry.getY(), axis);
        }
        return points;
    }

    /**
     * Adds the line through the points (pairs of x and y) to the path, starting with a move or a
     * line to the first point. Cubic: each segment's control points lie along the neighbouring
     * points' direction, so the curve is the same in either direction.
     */
    private static void appendLine(Path path, float[] points, boolean cubic, boolean reverse, boolean move) {
        int n = points.length / 2;
        float[] x = new float[n];
        float[] y = new float[n];
        for (int i = 0; i < n; i++) {
            int j = reverse ? n - 1 - i : i;
            x[i] = points[2 * j];
            y[i] = points[2 * j + 1];
        }
        if (move) {
            path.moveTo(x[0], y[0]);
        } else {
            path.lineTo(x[0], y[0]);
        }
        for (int i = 1; i < n; i++) {
            if (!cubic) {
                path.lineTo(x[i], y[i]);
                continue;
            }
            int before = Math.max(i - 2, 0);
            int after = Math.min(i + 1, n - 1);
            path.cubicTo(
                    x[i - 1] + (x[i] - x[before]) * CUBIC_INTENSITY,
                    y[i - 1] + (y[i] - y[before]) * CUBIC_INTENSITY,
                    x[i] - (x[after] - x[i - 1]) * CUBIC_INTENSITY,
                    y[i] - (y[after] - y[i - 1]) * CUBIC_INTENSITY,
                    x[i], y[i]);
        }
    }

    private void drawLineDataSet(Canvas canvas, ILineDataSet set) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        YAxis axis = getAxis(set.getAxisDependency());
        float[] points = toPixels(set, axis);
        // Only CUBIC_BEZIER gives curves here, with a fixed intensity of 0.2 instead of the set's
        // cubic intensity; MPAndroidChart's STEPPED and HORIZONTAL_BEZIER modes become straight
        // segments in this stub.
        boolean cubic = set.getMode() == LineDataSet.Mode.CUBIC_BEZIER;
        if (set.isDrawFilledEnabled() && count > 1) {
            drawFill(canvas, set, points, cubic, axis);
        }
        if (set.getLineWidth() > 0f && count > 1) {
            Path line = new Path();
            appendLine(line, points, cubic, false, true);
            setLinePaint(set.getColor(), set.getLineWidth(), null);
            canvas.drawPath(line, mPaint);
        }
        if (set.isDrawCirclesEnabled()) {
            float radius = Utils.convertDpToPixel(set.getCircleRadius());
            float holeRadius = Utils.convertDpToPixel(set.getCircleHoleRadius());
            mPaint.reset();
            mPaint.setAntiAlias(true);
            for (int i = 0; i < count; i++) {
                mPaint.setColor(getCircleColor(set, i));
                canvas.drawCircle(points[2 * i], points[2 * i + 1], radius, mPaint);
                if (set.isDrawCircleHoleEnabled() && holeRadius < radius) {
                    mPaint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(points[2 * i], points[2 * i + 1], holeRadius, mPaint);
                }
            }
        }
        drawValues(canvas, set, points);
    }

    /**
     * Fills between the line and the formatter's fill line when it gives one, else down (or up) to
     * the formatter's fill position, or to the axis minimum without a formatter. Several fill
     * colours make a gradient from the top of the content to its bottom.
     */
    private void drawFill(Canvas canvas, ILineDataSet set, float[] points, boolean cubic, YAxis axis) {
        Path fill = new Path();
        appendLine(fill, points, cubic, false, true);
        IFillFormatter formatter = set.getFillFormatter();
        ILineDataSet fillLine = formatter != null ? formatter.getFillLine(set, this) : null;
        if (fillLine != null && fillLine.getEntryCount() > 0) {
            float[] other = toPixels(fillLine, getAxis(fillLine.getAxisDependency()));
            appendLine(fill, other, fillLine.getMode() == LineDataSet.Mode.CUBIC_BEZIER, true, false);
        } else {
            float position = formatter != null ? formatter.getFillLinePosition(set, this) : axis.getAxisMinimum();
            float y = yToPixel(position, axis);
            fill.lineTo(points[points.length - 2], y);
            fill.lineTo(points[0], y);
        }
        fill.close();
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        List<Integer> colors = set.getFillColors();
        if (colors != null && colors.size() > 1) {
            int[] gradient = new int[colors.size()];
            for (int i = 0; i < gradient.length; i++) {
                gradient[i] = colors.get(i);
            }
            mPaint.setShader(new LinearGradient(0f, mContentRect.top, 0f, mContentRect.bottom,
                    gradient, getFillColorPositions(gradient.length), Shader.TileMode.CLAMP));
            mPaint.setColor(Color.BLACK);
        } else {
            mPaint.setColor(set.getFillColor());
        }
        mPaint.setAlpha(set.getFillAlpha());
        canvas.drawPath(fill, mPaint);
    }

    /** The colour of the circle at entry i: the set's circle colour i. */
    protected int getCircleColor(ILineDataSet set, int index) {
        return set.getCircleColor(index);
    }

    /**
     * Where the fill colours sit, from 0 (content top) to 1 (content bottom); null spreads them
     * evenly.
     */
    protected float[] getFillColorPositions(int count) {
        return null;
    }

    private void drawScatterDataSet(Canvas canvas, ScatterDataSet set) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        YAxis axis = getAxis(set.getAxisDependency());
        float[] points = new float[count * 2];
        // Every scatter point is a fixed 8dp square in this stub, whatever shape and shape size
        // the set asks for, unlike MPAndroidChart, which draws the set's own shape at its own
        // size.
        float half = Utils.convertDpToPixel(SCATTER_SHAPE_SIZE) / 2;
        mPaint.reset();
        mPaint.setAntiAlias(true);
        for (int i = 0; i < count; i++) {
            Entry entry = set.getEntryForIndex(i);
            float value = set.isAttachedToLineDataSet() ? yOnLine(entry.getX(), entry.getY()) : entry.getY();
            float x = xToPixel(entry.getX());
            float y = yToPixel(value, axis);
            points[2 * i] = x;
            points[2 * i + 1] = y;
            Drawable icon = entry.getIcon();
            if (icon != null) {
                int centerX = (int) (x + Utils.convertDpToPixel(set.getIconsOffset().x));
                int centerY = (int) (y + Utils.convertDpToPixel(set.getIconsOffset().y));
                int width = icon.getIntrinsicWidth();
                int height = icon.getIntrinsicHeight();
                icon.setBounds(centerX - width / 2, centerY - height / 2,
                        centerX - width / 2 + width, centerY - height / 2 + height);
                icon.draw(canvas);
            } else {
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(x - half, y - half, x + half, y + half, mPaint);
            }
        }
        drawValues(canvas, set, points);
    }

    /**
     * The y of the chart's line data at x, on straight segments between the entries of the first
     * line that spans x; the given y where no line does.
     */
    private float yOnLine(float x, float y) {
        LineData lineData = getLineData();
        if (lineData == null) {
            return y;
        }
        for (ILineDataSet set : lineData.getDataSets()) {
            for (int i = 0; i + 1 < set.getEntryCount(); i++) {
                Entry start = set.getEntryForIndex(i);
                Entry end = set.getEntryForIndex(i + 1);
                if (start.getX() <= x && x <= end.getX()) {
                    float span = end.getX() - start.getX();
                    float part = span == 0f ? 0f : (x - start.getX()) / span;
                    return start.getY() + (end.getY() - start.getY()) * part;
                }
            }
        }
        return y;
    }

    private void drawValues(Canvas canvas, IDataSet<? extends Entry> set, float[] points) {
        // The limit of 100 entries per set is fixed here; MPAndroidChart draws values only while
        // the whole data's entry count is under the chart's settable maximum visible count times
        // the zoom scale.
        if (!set.isDrawValuesEnabled() || set.getEntryCount() >= MAX_VALUE_COUNT) {
            return;
        }
        setTextPaint(set.getValueTextSize(), set.getValueTextColor(), Paint.Align.CENTER);
        ValueFormatter formatter = set.getValueFormatter();
        DecimalFormat plain = new DecimalFormat("0.0");
        // Values sit a fixed 5dp above each point here; MPAndroidChart lifts line values by a
        // distance based on the set's circle radius.
        float lift = Utils.convertDpToPixel(5f);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float value = set.getEntryForIndex(i).getY();
            // Without a formatter, values get one decimal in this stub; MPAndroidChart gives every
            // set a default formatter whose number of decimals follows the data's range.
            String text = formatter != null ? formatter.getFormattedValue(value) : plain.format(value);
            canvas.drawText(text, points[2 * i], points[2 * i + 1] - lift, mTextPaint);
        }
    }
}
