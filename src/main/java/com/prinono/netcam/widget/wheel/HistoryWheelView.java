package com.prinono.netcam.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.telberix.agreement.oss.CloudVideo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A scrollable timeline of recorded segments. The time under the centre line is the current time
 * (ms); the segments come from a HistoryDataAdapter as CloudVideo (begin ms, duration s).
 * Playing a play list plays the segments back to back, so a "relative time" is a position in that
 * playback (ms from the first segment's begin, gaps left out); setRelativeTime and getRelativeTime
 * convert between the two. Dragging scrolls the line; when the finger lifts the listener hears the
 * new relative time. In selection mode a span of time is marked, its edges can be dragged, and
 * SelectionChangeListeners hear each change. setVertical(true) runs the line top to bottom.
 */
public class HistoryWheelView extends View {
    /** Longest span a download may select (setSelectionParameter -2): 10 minutes. */
    public static final long DOWNLOAD_MAX_SPAN = 10 * 60 * 1000L;
    /** Span first marked when selection starts (setSelectionParameter -3): 2 minutes. */
    public static final long DEFAULT_INIT_SPAN = 2 * 60 * 1000L;

    public interface HistoryListener {
        /** The user let go of the line: the relative time now under the centre. */
        void onHistoryTimeChanged(long newRelativeTime);

        /** The line is being dragged: the relative time under the centre. */
        void onScrolling(long newTime);
    }

    public interface SelectionChangeListener {
        void onSelectionChanged(SelectionTime newTimes);
    }

    /**
     * The marked span: times in ms, and where its edges are drawn along the line (px).
     */
    public static class SelectionTime {
        public long startTime;
        public long endTime;
        public float rectLeft;
        public float rectRight;

        @Override
        public String toString() {
            return "SelectionTime{" + startTime + "-" + endTime + "}";
        }
    }

    /**
     * Supplies the segments and the scale: precision is the seconds between two labelled ticks,
     * precisionInterval the number of small steps between them.
     */
    public abstract static class HistoryDataAdapter {
        private int precision = 360;
        private long precisionInterval = 10;
        private final List<HistoryWheelView> views = new ArrayList<>();

        public abstract Collection<CloudVideo> getDataSet();

        public void setPrecision(int precision) {
            if (precision <= 0) return;
            this.precision = precision;
            notifyDataSetChanged();
        }

        public int getPrecision() {
            return precision;
        }

        public void setPrecisionInterval(long precisionInterval) {
            if (precisionInterval <= 0) return;
            this.precisionInterval = precisionInterval;
            notifyDataSetChanged();
        }

        public long getPrecisionInterval() {
            return precisionInterval;
        }

        /** Redraws every view showing this adapter's data. */
        public void notifyDataSetChanged() {
            for (HistoryWheelView view : views) {
                view.onDataChanged();
            }
        }

        void attach(HistoryWheelView view) {
            if (!views.contains(view)) views.add(view);
        }

        void detach(HistoryWheelView view) {
            views.remove(view);
        }
    }

    private HistoryDataAdapter adapter;
    private HistoryListener historyListener;
    private final List<SelectionChangeListener> selectionListeners = new ArrayList<>();
    private final List<CloudVideo> segments = new ArrayList<>();

    private boolean vertical;
    private long currentTime = System.currentTimeMillis();
    private final float majorSpacing;
    private final float touchSlop;

    private boolean touching;
    private boolean dragging;
    private float lastPos;
    private float downPos;
    /** 0 dragging the line, 1 the selection start, 2 the selection end. */
    private int dragTarget;

    private boolean selectionEnabled;
    private long maxSpan = -1;
    private long initSpan = DEFAULT_INIT_SPAN;
    private long selStart;
    private long selEnd;

    private final Paint bgPaint = new Paint();
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint segmentPaint = new Paint();
    private final Paint alarmPaint = new Paint();
    private final Paint selectionPaint = new Paint();
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HistoryWheelView(Context context) {
        this(context, null);
    }

    public HistoryWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HistoryWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        majorSpacing = dp(80);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        bgPaint.setColor(Color.parseColor("#F2F2F2"));
        tickPaint.setColor(Color.parseColor("#999999"));
        tickPaint.setStrokeWidth(dp(1));
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        segmentPaint.setColor(Color.parseColor("#6FB7F7"));
        alarmPaint.setColor(Color.parseColor("#F5A623"));
        selectionPaint.setColor(Color.parseColor("#553F8FF5"));
        centerPaint.setColor(Color.parseColor("#FF3B30"));
        centerPaint.setStrokeWidth(dp(2));
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setDataAdapter(HistoryDataAdapter adapter) {
        if (this.adapter != null) this.adapter.detach(this);
        this.adapter = adapter;
        if (adapter != null) adapter.attach(this);
        onDataChanged();
    }

    public void setHistoryListener(HistoryListener listener) {
        this.historyListener = listener;
    }

    public void addSelectionChangedListener(SelectionChangeListener listener) {
        if (listener != null && !selectionListeners.contains(listener)) selectionListeners.add(listener);
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
        invalidate();
    }

    /** True while the user holds the line, so playback does not move it. */
    public boolean isLocked() {
        return touching;
    }

    /** The time under the centre line, ms. */
    public long getCurrentTime() {
        return currentTime;
    }

    void onDataChanged() {
        segments.clear();
        if (adapter != null && adapter.getDataSet() != null) {
            for (CloudVideo video : adapter.getDataSet()) {
                if (video != null) segments.add(video);
            }
        }
        Collections.sort(segments, (a, b) -> Long.compare(a.begin, b.begin));
        invalidate();
    }

    private static long durationMs(CloudVideo video) {
        return Math.round(video.duration * 1000.0);
    }

    /**
     * Moves the centre to the playback position relativeTime and returns the time now under it
     * (ms). Past the last segment the centre goes to that segment's end; with no segments the
     * time does not move.
     */
    public long setRelativeTime(long relativeTime) {
        if (!segments.isEmpty()) {
            long rest = Math.max(0, relativeTime);
            long time = -1;
            for (CloudVideo video : segments) {
                long length = durationMs(video);
                if (rest < length) {
                    time = video.begin + rest;
                    break;
                }
                rest -= length;
            }
            if (time < 0) {
                CloudVideo last = segments.get(segments.size() - 1);
                time = last.begin + durationMs(last);
            }
            currentTime = time;
            invalidate();
        }
        return currentTime;
    }

    /** The playback position of the time under the centre line. */
    public long getRelativeTime() {
        return toRelative(currentTime);
    }

    /**
     * The playback position of time (ms); 0 or less means the time under the centre line. A time in
     * a gap maps to the start of the next segment.
     */
    public long getRelativeTime(long time) {
        return toRelative(time > 0 ? time : currentTime);
    }

    private long toRelative(long time) {
        long relative = 0;
        for (CloudVideo video : segments) {
            long length = durationMs(video);
            if (time < video.begin) {
                return relative;
            }
            if (time < video.begin + length) {
                return relative + (time - video.begin);
            }
            relative += length;
        }
        return relative;
    }

    /**
     * Moves the centre to time (ms) and tells the listener the new relative time. smooth is
     * accepted for callers that animate; the move is immediate.
     */
    public void snapScrollToPosition(long time, boolean smooth) {
        if (time <= 0) return;
        currentTime = time;
        invalidate();
        if (historyListener != null) historyListener.onHistoryTimeChanged(getRelativeTime());
    }

    // ---- selection ----

    /**
     * Starts or ends selection mode. Starting marks initSpan around the centre, cut to maxSpan.
     */
    public void enableSelection(boolean enable) {
        selectionEnabled = enable;
        if (enable) {
            long span = initSpan;
            if (maxSpan > 0 && span > maxSpan) span = maxSpan;
            selStart = currentTime - span / 2;
            selEnd = selStart + span;
            notifySelection();
        }
        invalidate();
    }

    /**
     * maxSpan: longest span that can be marked, ms; -1 no limit, -2 DOWNLOAD_MAX_SPAN. initSpan:
     * span first marked, ms; -3 (or any value of 0 or less) DEFAULT_INIT_SPAN.
     */
    public void setSelectionParameter(long maxSpan, long initSpan) {
        this.maxSpan = maxSpan == -2 ? DOWNLOAD_MAX_SPAN : (maxSpan > 0 ? maxSpan : -1);
        this.initSpan = initSpan > 0 ? initSpan : DEFAULT_INIT_SPAN;
        if (selectionEnabled) enableSelection(true);
    }

    public SelectionTime getSelectionTime() {
        SelectionTime time = new SelectionTime();
        time.startTime = selStart;
        time.endTime = selEnd;
        time.rectLeft = posOf(selStart);
        time.rectRight = posOf(selEnd);
        return time;
    }

    private void notifySelection() {
        SelectionTime time = getSelectionTime();
        for (SelectionChangeListener listener : selectionListeners) {
            listener.onSelectionChanged(time);
        }
    }

    // ---- geometry ----

    private float length() {
        return vertical ? getHeight() : getWidth();
    }

    private float msPerPx() {
        int precision = adapter == null ? 360 : adapter.getPrecision();
        return precision * 1000f / majorSpacing;
    }

    private float posOf(long time) {
        return length() / 2f + (time - currentTime) / msPerPx();
    }

    private long timeAt(float pos) {
        return currentTime + (long) ((pos - length() / 2f) * msPerPx());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize((int) dp(320), widthMeasureSpec);
        int h = getDefaultSize((int) dp(64), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float len = length();
        float cross = vertical ? getWidth() : getHeight();
        canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
        if (len <= 0) return;

        // recorded segments
        float barStart = cross * 0.45f;
        float barEnd = cross;
        for (CloudVideo video : segments) {
            float a = posOf(video.begin);
            float b = posOf(video.begin + durationMs(video));
            if (b < 0 || a > len) continue;
            drawBand(canvas, Math.max(a, 0), Math.min(b, len), barStart, barEnd, segmentPaint);
        }

        // ticks and labels
        int precision = adapter == null ? 360 : adapter.getPrecision();
        long interval = adapter == null ? 10 : adapter.getPrecisionInterval();
        long majorMs = precision * 1000L;
        long minorMs = Math.max(1000L, majorMs / Math.max(1, interval));
        long first = timeAt(0) / minorMs * minorMs;
        long last = timeAt(len);
        SimpleDateFormat format = new SimpleDateFormat(precision < 60 ? "HH:mm:ss" : "HH:mm", Locale.getDefault());
        for (long t = first; t <= last; t += minorMs) {
            float p = posOf(t);
            boolean major = t % majorMs == 0;
            float tick = major ? cross * 0.35f : cross * 0.18f;
            drawLine(canvas, p, 0, tick, tickPaint);
            if (major) {
                String label = format.format(new Date(t));
                if (vertical) {
                    canvas.drawText(label, tick + dp(4), p + textPaint.getTextSize() / 3, textPaint);
                } else {
                    canvas.drawText(label, p - textPaint.measureText(label) / 2, tick + textPaint.getTextSize() + dp(2), textPaint);
                }
            }
        }

        // selection
        if (selectionEnabled) {
            drawBand(canvas, Math.max(posOf(selStart), 0), Math.min(posOf(selEnd), len), 0, cross, selectionPaint);
        }

        // centre line
        drawLine(canvas, len / 2f, 0, cross, centerPaint);
    }

    private void drawBand(Canvas canvas, float a, float b, float c, float d, Paint paint) {
        if (vertical) {
            canvas.drawRect(c, a, d, b, paint);
        } else {
            canvas.drawRect(a, c, b, d, paint);
        }
    }

    private void drawLine(Canvas canvas, float p, float c, float d, Paint paint) {
        if (vertical) {
            canvas.drawLine(c, p, d, p, paint);
        } else {
            canvas.drawLine(p, c, p, d, paint);
        }
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float pos = vertical ? event.getY() : event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                dragging = false;
                downPos = pos;
                lastPos = pos;
                dragTarget = 0;
                if (selectionEnabled) {
                    float edge = dp(24);
                    if (Math.abs(pos - posOf(selStart)) < edge) {
                        dragTarget = 1;
                    } else if (Math.abs(pos - posOf(selEnd)) < edge) {
                        dragTarget = 2;
                    }
                }
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(pos - downPos) < touchSlop) return true;
                dragging = true;
                float delta = pos - lastPos;
                lastPos = pos;
                if (dragTarget == 0) {
                    currentTime -= (long) (delta * msPerPx());
                    if (historyListener != null) historyListener.onScrolling(getRelativeTime());
                } else {
                    moveSelectionEdge(dragTarget, timeAt(pos));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                if (dragging && dragTarget == 0 && historyListener != null) {
                    historyListener.onHistoryTimeChanged(getRelativeTime());
                }
                if (dragging && dragTarget == 0 && selectionEnabled) {
                    notifySelection();
                }
                dragging = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP) performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Moves one edge, keeping at least one second between the edges and the span within maxSpan.
     */
    private void moveSelectionEdge(int edge, long time) {
        if (edge == 1) {
            selStart = Math.min(time, selEnd - 1000);
            if (maxSpan > 0 && selEnd - selStart > maxSpan) selStart = selEnd - maxSpan;
        } else {
            selEnd = Math.max(time, selStart + 1000);
            if (maxSpan > 0 && selEnd - selStart > maxSpan) selEnd = selStart + maxSpan;
        }
        notifySelection();
    }
}
