/*
 * Draws a filled, smoothed curve across the view through ten points, and lets the user drag a
 * point up or down by touch. Once layout gives the view a size, a global-layout callback sets a
 * vertical gradient and places all ten points at mid-height. Each touch event replaces the point
 * in the column under the finger and reports its column and its row on a 24-row grid to
 * pointMotionXY. pointMotionXY must be set before any touch arrives, because it is called without
 * a null check.
 */
package com.fensaro.rotate.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 贝塞尔曲线 曲线图
 */


public class BezierView extends View {
    private Paint paint;
    private Path path;

    private float widthView = 0f;
    private float heightView = 0f;
    private List<FloatPoint> listPath = new ArrayList<>();

    // 移动监听
    private PointMotionListener pointMotionXY;


    GestureDetector gestureDetector;

    public interface PointMotionListener {
        /**
         * y 滑动到的纵向格数
         * x 滑动到的点下标
         */
        public void onPointChanged(int y, int x);

        public void onDown(MotionEvent motionEvent);

        public void onMove(MotionEvent motionEvent);

        public void onUp(MotionEvent motionEvent);
    }

    // 实时刷新
    public void refresh() {
        this.invalidate();
    }

    public BezierView(Context context) {
        super(context);
        initView();
    }

    public BezierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BezierView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Returns the live list, so changes made by the caller show up on the next draw.
     */
    public List<FloatPoint> getListPath() {
        return listPath;
    }

    /**
     * onDraw reads indexes 0 to 9, so a replacement list needs at least ten points.
     */
    public void setListPath(List<FloatPoint> listPath) {
        this.listPath = listPath;
    }

    public PointMotionListener getPointMotionXY() {
        return pointMotionXY;
    }

    public void setPointMotionXY(PointMotionListener pointMotionXY) {
        this.pointMotionXY = pointMotionXY;
    }

    public float getWidthView() {
        return widthView;
    }

    public float getHeightView() {
        return heightView;
    }

    /**
     * 初始化曲线路径
     */
    private void initListPath() {
        //平均横/纵坐标
        float avgW = widthView / 10;
        // Example: width 500 and height 240 give avgW 50 and avgH 10, so points sit at x 0, 50, …,
        // 450, all with y 120.
        float avgH = heightView / 24;

        listPath.clear();
        listPath = new ArrayList<FloatPoint>();
        for (int i = 0; i < 10; i++) {
            FloatPoint floatPoint = new FloatPoint(avgW * i, avgH * 12);
            listPath.add(floatPoint);
        }


    }

    private void updatePoint(FloatPoint floatPoint) {
        // Touches before the first layout are ignored, which also avoids dividing by a zero cell
        // size.
        if (widthView == 0 || heightView == 0) {
            return;
        }
        float avgH = heightView / 24;

        //平均横/纵坐标
        float avgW = widthView / 10;
        int x = (int) (floatPoint.x / avgW);
        // Example, with the 500×240 view: a touch at (130, 75) gives column 2 and row 7, so point
        // 2 becomes (130, 75) and the listener gets (7, 2). Casting truncates toward zero, so a
        // touch a little left of or above 0 still maps to column or row 0.
        int y = (int) (floatPoint.y / avgH);

        if (x < listPath.size() && x >= 0 && y >= 0 && y <= 24) {
            listPath.set(x, floatPoint);

            // 通知 实例中的 监听
            pointMotionXY.onPointChanged((int) (floatPoint.y / avgH), x);
        }
        // Redraws even when the touch falls outside the grid and no point changes.
        invalidate();
    }

    /**
     * 初始化画笔、路径和触摸监听
     */
    private void initView() {
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        // 创建一个用贝塞尔曲线实现的 path
        path = new Path();
        // The listeners are attached to this view itself, whether or not it carries an id.
        final View view = this;
        // The detector is fed every event first, but the result it returns is not used.
        gestureDetector = new GestureDetector(new SwipeGestureListener());
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                //滑动点的实时更新
                gestureDetector.onTouchEvent(event);
                updatePoint(new FloatPoint(event.getX(), event.getY()));

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        LogUtils.info("当手指按下时执行的操作");
                        pointMotionXY.onDown(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        LogUtils.info("当手指移动时执行的操作");
                        pointMotionXY.onMove(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        pointMotionXY.onUp(event);
                        LogUtils.info("当手指抬起时执行的操作");
                        break;
                    default:
                        break;
                }
                // Returning true keeps the move and up events of a gesture coming to this
                // listener.
                return true;
            }
        });
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            //当该函数被执行时，可以获取view的宽高
            @Override
            public void onGlobalLayout() {
                //获取视图的宽高，
                widthView = view.getWidth();
                heightView = view.getHeight();

                LogUtils.info("111111w=" + widthView + "    h=" + heightView);

                int color1 = Color.parseColor("#99ffffff");
                int color2 = Color.parseColor("#994e87ff");
                //参数:  渐变开始点坐标  渐变结束点坐标  渐变开始颜色  渐变结束颜色 渐变模式
                //.setShader(LinearGradient shader)给画笔添加渐变效果
                Shader shader = new LinearGradient(0, 0, 0,
                        heightView, color1, color2, Shader.TileMode.CLAMP);

                // The gradient runs from the top to the measured height, so it is built here,
                // after the size is known.
                paint.setShader(shader);

                // 路径初始化
                initListPath();
                //获取到宽高后，移除监听
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        // Nothing is drawn until the points exist.
        if (listPath == null || listPath.size() == 0) {
            return;
        }
        //起点
        FloatPoint firstPoind = listPath.get(0);
        path.moveTo(0, firstPoind.y);
        //控制点
        FloatPoint controlPoint;
        //下一个点
        FloatPoint nextPoint;
        // Each segment uses the previous point as its control and ends halfway to the current one,
        // which smooths the corners. The count is fixed at 10, so the list must hold at least ten
        // points.
        for (int i = 1; i < 10; i++) {
            controlPoint = listPath.get(i - 1);
            nextPoint = listPath.get(i);

            float x = (controlPoint.x + nextPoint.x) / 2;
            float y = (controlPoint.y + nextPoint.y) / 2;
            FloatPoint end = new FloatPoint(x, y);

            //当前点和控制点形成的一条线
            path.quadTo(controlPoint.x, controlPoint.y, end.x, end.y);
        }

        //最后一对
        FloatPoint secondLast = listPath.get(listPath.size() - 1);
        // The curve is carried out to the right edge at the last point's height.
        FloatPoint lastPoind = new FloatPoint(widthView, secondLast.y);
        path.quadTo(secondLast.x, secondLast.y, lastPoind.x, lastPoind.y);
        //填充颜色
        paint.setStyle(Paint.Style.FILL);
        // Closing the path down to the bottom corners fills the area under the curve. The FILL
        // style set above overrides the STROKE style from initView.
        path.lineTo(widthView, heightView);
        path.lineTo(0, heightView);
        path.lineTo(0, firstPoind.y);

        canvas.drawPath(path, paint);
    }
}
