/*
 * Turns touches into shapes drawn on a whiteboard layer, and erases committed shapes that lie
 * under the finger. onSizeChanged builds an off-screen bitmap with its own canvas. onTouchEvent
 * dispatches by mode: in graffiti mode a down, move and up sequence builds one shape and commits
 * it to the shapes list, while erase events remove each shape whose rect check hits a small box at
 * the touch point. onDraw paints the optional background straight onto the view, draws shapes into
 * the layer (only the current one while drawing, all of them while erasing), then blits the layer
 * on top. A registered callback is told of added and deleted shapes and is asked to dismiss its
 * popup window on each handled touch.
 */
package com.zenberix.livecore.graffiti;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPConstants.GraffitiMode;
import com.zenberix.livecore.context.LPConstants.ShapeType;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.listener.OnShapeChangeCallBack;
import com.zenberix.livecore.ppt.whiteboard.shape.DoodleShape;
import com.zenberix.livecore.ppt.whiteboard.shape.OvalShape;
import com.zenberix.livecore.ppt.whiteboard.shape.Shape;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * 白板画笔
 */
public class WzzbGraffitiView extends View{

    private static final float ERASE_THRESHOLD = 50;

    /**
     * When false, onTouchEvent returns false at once, so touches go on to the views below.
     */
    private boolean isInterceptAction = true;

    private boolean hasDrawBg = false;

    /**
     * Canvas over canvasBg; whatever is drawn through it stays in that bitmap until clearCanvas
     * wipes it, so committed strokes survive later frames without being redrawn.
     */
    private Canvas mCanvas;
    private Bitmap canvasBg, graffitiBg;
    /**
     * Single paint handed to every shape created here and also used for the bitmap blits in
     * drawBackground and drawContent; the setters below change it in place.
     */
    private Paint paint;
    private int width, height;
    private LPConstants.GraffitiMode mode;
    private LPConstants.ShapeType shapeType;
    /**
     * Committed shapes in the order their strokes ended; erasing removes from it, and createCanvas
     * replays it after a resize.
     */
    private LinkedList<Shape> shapes;
    /**
     * Shape being built; init seeds it with a doodle so that onDraw in graffiti mode has a shape
     * to draw before the first touch.
     */
    private Shape shape;
    private float nowX, nowY;
    private Rect eraseRect;
    private int eraseStartX, eraseStartY;
    private OnShapeChangeCallBack callBack;
    /**
     * Reused for every erase event and cleared at its start, so a callback that wants to keep the
     * deleted shapes must copy the list.
     */
    private List<Shape> deleteShapes = new ArrayList<>();


    public WzzbGraffitiView(Context context) {
        this(context, null);
    }

    public WzzbGraffitiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WzzbGraffitiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void bindRoom(LiveRoom room) {

    }

    private void init() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(5);
        mode = GraffitiMode.GRAFFITI;
        shapeType = ShapeType.Doodle;

        shapes = new LinkedList<>();
        shape = new DoodleShape(paint);
        // nowX and nowY are still zero here, so this box sits around the origin until
        // handleEraseAction moves it onto the first touch.
        eraseRect = new Rect((int) nowX - 10, (int) nowY - 10, (int) nowX + 10, (int) nowY + 10);
    }

    /**
     * <p>
     * 能否拦截本View所在区域的Action
     * @param interceptAction true 拦截 false 不拦截
     */
    public void setInterceptAction(boolean interceptAction) {
        isInterceptAction = interceptAction;
    }

    /**
     * <p>
     * 改变涂鸦模式
     * @param mode Erase模式 Graffiti模式
     */
    public void changeGraffitiMode(GraffitiMode mode) {
        this.mode = mode;
    }

    /**
     * <p>
     * 改变笔迹颜色
     * @param paintColor paintColor
     */
    public void changePaintColor(int paintColor) {
        paint.setColor(paintColor);
    }

    /**
     * <p>
     * 改变笔迹粗细
     * @param width 笔迹粗细
     */
    public void changeStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    /**
     * <p>
     * 添加笔迹改变监听
     * @param callBack 回调
     */
    public void addShapeChangeCallback(OnShapeChangeCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * <p>
     * 改变Shape形状
     * @param shapeType shapeType
     */
    public void changeShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
    }

    /**
     * <p>
     * 设置涂鸦背景
     */
    public void setBackGround(Bitmap bitmap) {
        if (bitmap == null) {
            Log.d("WzzbGraffitiView", "bitmap == null, please confirm");
            return;
        }
        // Only the reference is replaced; nothing here calls invalidate, so the new background
        // appears on the next draw pass.
        hasDrawBg = false;
        graffitiBg = bitmap;
    }

    /**
     * <p>
     * 获取画笔的宽度
     * @return 宽
     */
    public int getViewWidth() {
        // Size last reported to onSizeChanged, so 0 before the first layout; the same values bound
        // the clamping in getWithinX and getWithinY.
        return width;
    }

    /**
     * <p>
     * 获取画笔高度
     * @return 高
     */
    public int getViewHeight() {
        return height;
    }

    /**
     * <p>
     * 获取画笔当前涂鸦模式
     * @return 模式
     */
    public GraffitiMode getMode() {
        return mode;
    }

    /**
     * <p>
     * 获取画笔
     * @return 画笔
     */
    public Paint getPaint() {
        return paint;
    }

    /**
     * <p>
     * Destroy回调
     */
    public void destroy() {
        hasDrawBg = false;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        super.onSizeChanged(width, height, oldwidth, oldheight);
        this.width = width;
        this.height = height;
        // The layer has to match the new size before the next onDraw blits it.
        createCanvas();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        // In erase mode clearCanvas has emptied the layer, so every remaining shape is replayed;
        // in graffiti mode only the shape in progress is drawn over what the layer already holds.
        if (mode == GraffitiMode.ERASE) {
            for (Shape shape : shapes)
                shape.onDraw(mCanvas);
        } else if (mode == GraffitiMode.GRAFFITI)
            shape.onDraw(mCanvas);
        // The layer is drawn last so that strokes sit above the background.
        drawContent(canvas);
    }

    private void drawBackground(Canvas canvas) {
        if (graffitiBg != null) {
            hasDrawBg = true;
            canvas.drawBitmap(graffitiBg, 0, 0, paint);
        }
    }

    private void drawContent(Canvas canvas) {
        canvas.drawBitmap(canvasBg, 0, 0, paint);
    }

    // 绘制擦除区域的四个角点和边框
    private void drawEraseArea(Canvas canvas) {
        paint.setStrokeWidth(10);
        canvas.drawPoint(eraseStartX, eraseStartY, paint);
        canvas.drawPoint(nowX, nowY, paint);
        canvas.drawPoint(eraseStartX, nowY, paint);
        canvas.drawPoint(nowX, eraseStartY, paint);
        paint.setStrokeWidth(3);
        canvas.drawLine(eraseStartX, eraseStartY, nowX, eraseStartY, paint);
        canvas.drawLine(nowX, eraseStartY, nowX, nowY, paint);
        canvas.drawLine(nowX, nowY, eraseStartX, nowY, paint);
        canvas.drawLine(eraseStartX, nowY, eraseStartX, eraseStartY, paint);
    }

    private void createCanvas() {
        // The layer bitmap is recreated whenever the size changes, and the committed shapes are
        // redrawn into it.
        if (mCanvas == null || canvasBg.getWidth() != width || canvasBg.getHeight() != height) {
            // ARGB_8888 keeps an alpha channel, so unpainted pixels stay transparent and the
            // background drawn beneath shows through.
            canvasBg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(canvasBg);
            for (Shape shape : shapes)
                shape.onDraw(mCanvas);
        }
    }

    private void clearCanvas() {
        // CLEAR mode zeroes every pixel, alpha included, leaving the layer fully transparent
        // rather than painted over.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isInterceptAction)
            return false;
        // Stored before dispatch because handleEraseAction builds its box from these fields.
        nowX = event.getX();
        nowY = event.getY();

        if (mode == GraffitiMode.ERASE) {
            handleEraseAction(event);
        } else {
            handleGraffitiAction(event);
        }
        if (callBack != null)
            callBack.dismissPopUpWindow();

        // While intercepting, every event is consumed.
        return true;
    }

    private void handleGraffitiAction(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleShapeActionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleShapeActionMove(event);
                break;
            case MotionEvent.ACTION_UP:
                handleShapeActionUp(event);
                break;
        }
        // Redrawing after every event makes the stroke grow on screen as points arrive.
        invalidate();
    }

    private void handleEraseAction(MotionEvent event) {
        if (eraseRect != null) {
            // The box is 20 px square and centred on the touch: a touch at (100, 50) gives left
            // 90, top 40, right 110, bottom 60.
            eraseRect.left = (int) nowX - 10;
            eraseRect.top = (int) nowY - 10;
            eraseRect.right = (int) nowX + 10;
            eraseRect.bottom = (int) nowY + 10;
        } else {
            eraseRect = new Rect((int) nowX - 10, (int) nowY - 10, (int) nowX + 10, (int) nowY + 10);
        }
        switch (event.getAction()) {
            // DOWN has no break and falls into MOVE, so the first touch already erases; UP and
            // other actions erase nothing.
            case MotionEvent.ACTION_DOWN:

            case MotionEvent.ACTION_MOVE:
                //点到矩形框内的Shape都要删除
                if (deleteShapes != null) {
                    deleteShapes.clear();
                } else {
                    deleteShapes = new ArrayList<>();
                }
                // Walking from the end means that removing element i only shifts elements already
                // visited, so no index is skipped.
                for (int i = shapes.size() - 1; i >= 0; i--) {
                    Shape shape = shapes.get(i);
                    // Bounds are refreshed before the hit test so that it sees the shape's current
                    // points.
                    shape.measureRect();
                    if (shape.isEraseSelected(eraseRect)) {
                        shapes.remove(shape);
                        deleteShapes.add(shape);
                    }
                }
                //每次都要清除之前的Canvas(PPT)的内容，重新绘制(Shape)
                clearCanvas();
                // Runs even when nothing was hit, so the layer is rebuilt from shapes in onDraw
                // after every erase event.
                invalidate();

                if (callBack != null && deleteShapes.size() > 0)
                    callBack.shapeDelete(deleteShapes);
                break;
        }
    }

    private void handleShapeActionDown(MotionEvent event) {
        // One new shape per gesture, typed by shapeType at touch-down; a type change made
        // mid-stroke applies to the next stroke.
        shape = createNewShape();
        shape.getPath().reset();
        // The start point uses raw coordinates, unlike appended points, which are clamped.
        shape.setSourcePoint(new Point((int) event.getX(), (int) event.getY()));
    }

    private void handleShapeActionMove(MotionEvent event) {
        shape.appendPoint(new Point(getWithinX(event), getWithinY(event)));
    }

    private void handleShapeActionUp(MotionEvent event) {
        // Only ACTION_UP commits the shape to the list and reports it to the callback.
        shapes.add(shape);
        if (callBack != null)
            callBack.shapeAdd(shape);
    }

    private Shape createNewShape() {
        Shape shape = null;
        // Any type other than Oval gives a doodle.
        switch (shapeType) {
            case Doodle:
                shape = new DoodleShape(paint);
                break;
            case Oval:
                shape = new OvalShape(paint);
                break;
            default:
                shape = new DoodleShape(paint);
                break;
        }
        return shape;
    }

    /**
     * Clamps y to [0, height]: -7 gives 0, height + 12 gives height, and 33.8 truncates to 33.
     */
    private int getWithinY(MotionEvent event) {
        if (event.getY() <= 0) {
            return 0;
        } else if (event.getY() >= height) {
            return height;
        } else {
            return (int) event.getY();
        }
    }

    /**
     * Same clamp for x, against width.
     */
    private int getWithinX(MotionEvent event) {
        if (event.getX() <= 0) {
            return 0;
        } else if (event.getX() >= width) {
            return width;
        } else {
            return (int) event.getX();
        }
    }
}
