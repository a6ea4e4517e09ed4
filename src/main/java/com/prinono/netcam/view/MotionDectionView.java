/*
 * Draws a bordered detection area and converts it between percentages (0–100) of a reference size
 * in screenWidth/screenHeight and pixel bounds. setLocation turns percentages into pixel bounds in
 * the ori fields and lays the view out to them. getLocation reads the laid-out view back as
 * percentages. The view field becomes this only on the first onDraw, so setLocation moves the view
 * only after one draw, and getLocation needs that draw first (isNotNullView tells). The reference
 * size comes from setWidHei or, if still zero at draw time, from the view's own size.
 */
package com.prinono.netcam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.prinono.netcam.R;

public class MotionDectionView extends View {
    private final static String TAG = "MotionDectionView";
    protected int screenWidth;
    protected int screenHeight;
    private int dragDirection;
    private int oriLeft;
    private int oriRight;
    private int oriTop;
    private int oriBottom;
    protected int lastX;
    protected int lastY;

    protected Paint borderPaint;
    protected Paint fillPaint;

    //左上角图标
    private Drawable icLeftTop;
    //右上角图标
    private Drawable icRightTop;

    /**
     * 顶部
     */
    private static final int TOP = 1;
    /**
     * 底部
     */
    private static final int BOTTOM = 3;
    /**
     * 左边
     */
    private static final int LEFT = 2;
    /**
     * 右边
     */
    private static final int RIGHT = 4;
    /**
     * 左上
     */
    private static final int LEFT_TOP = 5;
    /**
     * 右上
     */
    private static final int RIGHT_TOP = 6;
    /**
     * 左下
     */
    private static final int LEFT_BOTTOM = 7;
    /**
     * 右下
     */
    private static final int RIGHT_BOTTOM = 8;
    /**
     * 拖动
     **/
    private static final int CENTER = 9;
    private Rect leftTopRect;
    private Rect rightTopRect;
    private Rect leftBottomRect;
    private Rect rightBottomRect;

    private static final int MIN_WID = 200;

    //触摸的范围
    private static final int TOUCH_WID = 120;
    private int offset = 0;
    private View view;
    private int mXYDistance0;
    private int mXYDistance1;

    public MotionDectionView(Context context) {
        super(context);
        borderPaint = new Paint();
        fillPaint = new Paint();
    }


    public MotionDectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint = new Paint();
        fillPaint = new Paint();
    }

    public MotionDectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint = new Paint();
        fillPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The border uses the ori bounds minus this view's left/top, turning parent coordinates
        // into local ones; once setLocation lays the view out at those bounds, the border traces
        // the view's own edges.
        borderPaint.setColor(getResources().getColor(R.color.detect_area_broke_color));
        borderPaint.setStrokeWidth(8);
        borderPaint.setStyle(Paint.Style.STROKE);

        // Zero means setWidHei was not called yet, so the view's current size becomes the
        // reference for later percentage conversions.
        if (screenWidth == 0) {
            this.screenWidth = getWidth();
            this.screenHeight = getHeight();
        }
        //边框
        canvas.drawRect(oriLeft - getLeft(), oriTop - getTop(), oriRight - getLeft(), oriBottom - getTop(), borderPaint);

        fillPaint.setColor(getResources().getColor(R.color.detect_area_fill_color));
        fillPaint.setStrokeWidth(4);
        fillPaint.setStyle(Paint.Style.FILL);

        Log.i(TAG, "qwe...motion..onDraw()" + ".offset=" + offset + " w=" + getWidth()+" h="+getHeight());
        // Until this first draw sets it, setLocation cannot lay the view out and getLocation
        // cannot run.
        if(view==null) view=this;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        leftTopRect = new Rect(0, 0, offset * 2, offset * 2);
        rightTopRect = new Rect(getWidth() - offset * 2, 0, getWidth(), offset * 2);
        leftBottomRect = new Rect(0, getHeight() - offset * 2, offset * 2, getHeight());
        rightBottomRect = new Rect(getWidth() - offset * 2, getHeight() - offset * 2, getWidth(), getHeight());
    }


    /**
     * Reference size in pixels for the percentage conversions; must be nonzero before getLocation,
     * which divides by it.
     */
    public void setWidHei(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    public void setLocation(int left, int top, int width, int height) {
        Log.e(TAG, "qwe...motion...setLocation() x=" + left + " y=" + top + " w=" + width + " h=" + height+" wid="+screenWidth+" hei="+screenHeight);
        // Left/top outside 0–99 fall back to 0, and width/height outside 1–100 fall back to 100,
        // with a floor of 15. Example with a 1000×500 reference: (90, 50, 30, 10) gives left 900
        // and right 1200, which is clipped to 1000; height 10 is raised to 15, giving top 250 and
        // bottom 325.
        if (left < 0 || left >= 100) left = 0;
        if (top < 0 || top >= 100) top = 0;
        if (width <= 0 || width > 100) width = 100;
        if (height <= 0 || height > 100) height = 100;
        if (width < 15) width = 15;
        if (height < 15) height = 15;
        oriLeft = left * screenWidth / 100;
        oriRight = width * screenWidth / 100 + oriLeft;
        oriTop = top * screenHeight / 100;
        oriBottom = height * screenHeight / 100 + oriTop;
        // Only the right and bottom edges are clipped, so an area near the edge shrinks instead of
        // moving.
        if (oriRight > screenWidth) oriRight = (int) screenWidth;
        if (oriBottom > screenHeight) oriBottom = (int) screenHeight;
        if (view != null) {
            view.layout(oriLeft,oriTop,oriRight,oriBottom);
        }
    }

    /**
     * Inverse of setLocation using integer division, so values round down and clipping shows up.
     * In the example above, left reads back 90 but width reads back 10 instead of 30.
     */
    public int[] getLocation() {
        int l = view.getLeft() * 100 / screenWidth;
        int t = view.getTop() * 100 / screenHeight;
        int w = view.getWidth() * 100 / screenWidth;
        int h = view.getHeight() * 100 / screenHeight;
        return new int[]{l, t, w, h};
    }

    public boolean isNotNullView() {
        return view != null;
    }
}
