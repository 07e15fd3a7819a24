// Stand-in for CalendarView (com.haibin.calendarview.CalendarView): draws one month as a grid of days under the
// weekday names (weeks start on Sunday). A sideways swipe shows the month after or before, inside the range; a tap
// on a day inside the range selects it: in single mode that day, in range mode first the start, then the end
// (a day before the start starts again). Months and days are 1-based.
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * A single View that redraws one month at a time; the library's CalendarView is a FrameLayout that
 * pages between months with an animated pager.
 */
public class CalendarView extends View {
    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private static final int ROWS = 7; // weekday names + 6 weeks
    private final Calendar today;
    private int shownYear;
    private int shownMonth;
    private Calendar rangeMin = new Calendar(1900, 1, 1);
    private Calendar rangeMax = new Calendar(2099, 12, 31);
    private boolean rangeMode;
    private Calendar selectStart;
    private Calendar selectEnd;
    private OnMonthChangeListener onMonthChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int textColor;
    private final int accentColor;
    private float downX;
    private float downY;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        today = calendar(new GregorianCalendar());
        shownYear = today.getYear();
        shownMonth = today.getMonth();
        TypedArray colors = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary, android.R.attr.colorAccent});
        textColor = colors.getColor(0, Color.BLACK);
        accentColor = colors.getColor(1, Color.BLUE);
        colors.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    private static Calendar calendar(java.util.Calendar calendar) {
        return new Calendar(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH) + 1,
                calendar.get(java.util.Calendar.DAY_OF_MONTH));
    }

    /** The day, with a day or month outside its month rolled over (day 0 is the last day of the month before). */
    private static Calendar day(int year, int month, int day) {
        return calendar(new GregorianCalendar(year, month - 1, day));
    }

    public int getCurYear() {
        return today.getYear();
    }

    public int getCurMonth() {
        return today.getMonth();
    }

    public int getCurDay() {
        return today.getDay();
    }

    public void setSelectSingleMode() {
        rangeMode = false;
        selectEnd = null;
        invalidate();
    }

    public void setSelectRangeMode() {
        rangeMode = true;
        invalidate();
    }

    /** The days that can be selected and the months that can be shown. */
    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        rangeMin = day(minYear, minMonth, minDay);
        rangeMax = day(maxYear, maxMonth, maxDay);
        invalidate();
    }

    public void scrollToCurrent() {
        showMonth(today.getYear(), today.getMonth());
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        onMonthChangeListener = listener;
    }

    /** The selected day (in range mode the start), or null. */
    public Calendar getSelectedCalendar() {
        return selectStart;
    }

    public void setSelectStartCalendar(int year, int month, int day) {
        selectStart = day(year, month, day);
        selectEnd = null;
        invalidate();
    }

    public void setSelectEndCalendar(int year, int month, int day) {
        selectEnd = day(year, month, day);
        invalidate();
    }

    /** Every day from the start to the end of the selected range, both included; empty until both are selected. */
    public List<Calendar> getSelectCalendarRange() {
        List<Calendar> days = new ArrayList<>();
        if (selectStart != null && selectEnd != null) {
            java.util.Calendar day = new GregorianCalendar(selectStart.getYear(), selectStart.getMonth() - 1, selectStart.getDay());
            for (Calendar next = selectStart; next.key() <= selectEnd.key(); next = calendar(day)) {
                days.add(next);
                day.add(java.util.Calendar.DAY_OF_MONTH, 1);
            }
        }
        return days;
    }

    private void showMonth(int year, int month) {
        Calendar first = day(year, month, 1);
        if (first.key() / 100 < rangeMin.key() / 100 || first.key() / 100 > rangeMax.key() / 100) {
            return;
        }
        boolean changed = first.getYear() != shownYear || first.getMonth() != shownMonth;
        shownYear = first.getYear();
        shownMonth = first.getMonth();
        invalidate();
        if (changed && onMonthChangeListener != null) {
            onMonthChangeListener.onMonthChange(shownYear, shownMonth);
        }
    }

    /** Weekday (0 = Sunday) of the 1st of the shown month. */
    private int firstColumn() {
        return new GregorianCalendar(shownYear, shownMonth - 1, 1).get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        setMeasuredDimension(width, resolveSize(rowHeight * ROWS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float rowHeight = getHeight() / (float) ROWS;
        float textOffset = -(paint.ascent() + paint.descent()) / 2;
        String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        paint.setColor(textColor);
        for (int column = 0; column < 7; column++) {
            canvas.drawText(weekdays[column + 1], cellWidth * (column + 0.5f), rowHeight / 2 + textOffset, paint);
        }
        int days = new GregorianCalendar(shownYear, shownMonth - 1, 1).getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            int cell = firstColumn() + d - 1;
            float x = cellWidth * (cell % 7 + 0.5f);
            float y = rowHeight * (cell / 7 + 1.5f);
            int key = new Calendar(shownYear, shownMonth, d).key();
            boolean edge = (selectStart != null && key == selectStart.key()) || (selectEnd != null && key == selectEnd.key());
            boolean inside = selectStart != null && selectEnd != null && key > selectStart.key() && key < selectEnd.key();
            if (edge || inside) {
                paint.setColor(accentColor);
                paint.setAlpha(edge ? 255 : 80);
                canvas.drawCircle(x, y, Math.min(cellWidth, rowHeight) * 0.45f, paint);
            }
            boolean selectable = key >= rangeMin.key() && key <= rangeMax.key();
            paint.setColor(edge ? Color.WHITE : textColor);
            paint.setAlpha(selectable ? 255 : 80);
            canvas.drawText(String.valueOf(d), x, y + textOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        float dx = event.getX() - downX;
        if (Math.abs(dx) > getWidth() / 5f && Math.abs(dx) > Math.abs(event.getY() - downY)) {
            showMonth(shownYear, shownMonth + (dx < 0 ? 1 : -1));
            return true;
        }
        int row = (int) (event.getY() / (getHeight() / (float) ROWS)) - 1;
        int column = (int) (event.getX() / (getWidth() / 7f));
        int d = row * 7 + column - firstColumn() + 1;
        int days = new GregorianCalendar(shownYear, shownMonth - 1, 1).getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        if (row >= 0 && d >= 1 && d <= days) {
            select(new Calendar(shownYear, shownMonth, d));
        }
        performClick();
        return true;
    }

    private void select(Calendar day) {
        if (day.key() < rangeMin.key() || day.key() > rangeMax.key()) {
            return;
        }
        if (!rangeMode || selectStart == null || selectEnd != null || day.key() < selectStart.key()) {
            selectStart = day;
            selectEnd = null;
        } else {
            selectEnd = day;
        }
        invalidate();
    }
}
