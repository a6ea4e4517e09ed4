/*
 * Draws one month and maps taps back to days using the same grid arithmetic. setMonth keeps an
 * internal Calendar at day 1 of the month shown. firstColumn and rows give the grid's shape:
 * onMeasure sizes the view to the week rows plus a header row, onDraw paints weekday names and
 * days, and onTouchEvent turns a tap position back into a day number. dayMap is static, so every
 * CalendarView shares it; it is read on each draw and tap, and a change shows only on the next
 * draw.
 */
package com.prinono.netcam.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One month as a 7-column grid. Days listed in dayMap are marked and can be tapped; the tap
 * reports that day's value (its local midnight in seconds).
 */
public class CalendarView extends View {
    /**
     * Days that hold video: key "year-month-day" with a 1-based month and no zero padding, value
     * the day's local midnight in seconds as text.
     */
    public static Map<String, String> dayMap = new ConcurrentHashMap<>();

    public interface OnDayClickListener {
        void onDayClick(long time);
    }

    /**
     * Always holds day 1 of the month shown, in the default time zone.
     */
    private final Calendar month = Calendar.getInstance();
    private OnDayClickListener listener;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Short weekday names from the default locale, Sunday first, matching the column order used by
     * firstColumn.
     */
    private final String[] weekDays;
    /**
     * Cell height is capped at 44dp, so wide views do not get tall rows.
     */
    private final float maxCell;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        markPaint.setColor(Color.parseColor("#3F8FF5"));
        maxCell = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        // The returned array is indexed by the Calendar day constants, so SUNDAY + i yields Sunday
        // through Saturday.
        String[] shortDays = new DateFormatSymbols().getShortWeekdays();
        weekDays = new String[7];
        for (int i = 0; i < 7; i++) {
            weekDays[i] = shortDays[Calendar.SUNDAY + i];
        }
        // Until setMonth is called, the view shows the current month.
        setMonth(month);
    }

    /** Shows the month of calendar. */
    public void setMonth(Calendar calendar) {
        // Only the instant is copied, so later changes to the caller's Calendar do not affect this
        // view; the month is read in this view's own time zone.
        month.setTimeInMillis(calendar.getTimeInMillis());
        month.set(Calendar.DAY_OF_MONTH, 1);
        // Layout is requested because the number of rows, and with it the height, can change
        // between months.
        requestLayout();
        invalidate();
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        this.listener = listener;
    }

    private int firstColumn() {
        // SUNDAY is 1, so a month that starts on Wednesday (4) begins in column 3.
        return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int rows() {
        // A 31-day month starting on Saturday needs 6 + 31 = 37 cells, which gives (37 + 6) / 7 =
        // 6 rows; a 28-day month starting on Sunday needs 4 rows.
        int cells = firstColumn() + month.getActualMaximum(Calendar.DAY_OF_MONTH);
        return (cells + 6) / 7;
    }

    private float cellHeight() {
        return Math.min(maxCell, getWidth() / 7f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        float cell = Math.min(maxCell, width / 7f);
        // The extra row holds the weekday names; for example, 40px cells with 5 rows give a height
        // of 240px.
        int height = (int) (cell * (rows() + 1));
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    private String key(int day) {
        // Calendar.MONTH counts from 0, hence the + 1; day 5 of March gives a key ending in
        // "-3-5", in the same format as dayMap's keys.
        return month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1) + "-" + day;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f;
        float cellH = cellHeight();
        // The text is roughly centred in the cell by shifting the baseline down a third of the
        // text size.
        float baseline = cellH / 2 + textPaint.getTextSize() / 3;
        textPaint.setColor(Color.parseColor("#999999"));
        for (int i = 0; i < 7; i++) {
            canvas.drawText(weekDays[i], cellW * i + cellW / 2, baseline, textPaint);
        }
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        int first = firstColumn();
        for (int day = 1; day <= days; day++) {
            int index = first + day - 1;
            float cx = cellW * (index % 7) + cellW / 2;
            // Adding one to the row index skips the header row of weekday names.
            float top = cellH * (index / 7 + 1);
            boolean marked = dayMap.containsKey(key(day));
            if (marked) {
                canvas.drawCircle(cx, top + cellH / 2, cellH * 0.4f, markPaint);
                textPaint.setColor(Color.WHITE);
            } else {
                textPaint.setColor(Color.parseColor("#CCCCCC"));
            }
            canvas.drawText(String.valueOf(day), cx, top + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // DOWN is consumed so that the matching UP reaches this view.
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        float cellW = getWidth() / 7f;
        float cellH = cellHeight();
        // A tap in the header row gives -1 and is ignored.
        int row = (int) (event.getY() / cellH) - 1;
        int column = (int) (event.getX() / cellW);
        // A tap at exactly the right edge gives column 7, which is rejected here.
        if (row < 0 || column < 0 || column > 6) return true;
        // This reverses index = first + day - 1; with first = 3, a tap in row 0, column 5 gives
        // day 3.
        int day = row * 7 + column - firstColumn() + 1;
        // Blank cells before the first day or after the last day do nothing.
        if (day < 1 || day > month.getActualMaximum(Calendar.DAY_OF_MONTH)) return true;
        String value = dayMap.get(key(day));
        // A valid day without a dayMap entry has no value to report, so only performClick follows.
        if (value != null && listener != null) {
            try {
                listener.onDayClick(Long.parseLong(value));
            } catch (NumberFormatException ignore) {
                // a day whose value is not a number cannot be opened
            }
        }
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
