/*
 * Floating graffiti toolbox laid over a drawing board. It has an eraser button, a graffiti button
 * that toggles a popup of four colors and three stroke widths, and a container the user can drag
 * sideways within the board bounds. Taps switch the drawing view's mode, color or width and send
 * click reports through the presenter; shapes the drawing view adds or erases go to the presenter
 * too. setBackgroundBitmap, setBoardSize and setPresenter should all run before init, which reads
 * the bitmap and sends a report; dragging depends on the board size.
 */
package com.baijiahulian.live.ui.drawboard;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiahulian.live.ui.ColorIds;
import com.baijiahulian.live.ui.DrawableRes;
import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.base.BaseFragment;
import com.baijiahulian.live.ui.utils.DensityUtils;
import com.baijiahulian.live.ui.utils.LiveRoomUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.graffiti.WzzbGraffitiView;
import com.zenberix.livecore.listener.OnShapeChangeCallBack;
import com.zenberix.livecore.ppt.whiteboard.shape.Shape;

import java.util.List;
import java.util.Objects;

/**
 * Acts as the draw board view, handles clicks on the popup's buttons, and receives shape changes
 * from the drawing view.
 */
public class DrawBoardFragment extends BaseFragment implements DrawBoardView, View.OnClickListener, OnShapeChangeCallBack {

    /**
     * Kept beside the base presenter so that reports and shape callbacks can be skipped by null
     * checks once onDestroy clears it.
     */
    private DrawBoardPresenter presenter;
    private RelativeLayout container;

    private ImageView graffitiButton;
    private ImageView eraserButton;
    private ImageView colorIndicator;

    private TextView colorButton1;
    private TextView colorButton2;
    private TextView colorButton3;
    private TextView colorButton4;

    private ImageView thinStrokeButton;
    private ImageView mediumStrokeButton;
    private ImageView thickStrokeButton;
    private ImageView popupAnchor;

    /**
     * Raw screen coordinates of the last press or last applied drag step, shared by the container,
     * eraser and graffiti listeners.
     */
    private int downX;
    private int downY;
    /**
     * deltaX is the horizontal distance from that point; dragContainer always forces deltaY to
     * zero.
     */
    private int deltaX;
    private int deltaY;
    /**
     * Vertical popup offset in dp, converted in showPopup; because it is negative, it lifts the
     * popup above its anchor button.
     */
    private int popupYOffset = -91;
    /**
     * Board bounds in pixels from setBoardSize, used to clamp the container; both stay zero until
     * that call.
     */
    private int boardHeight;
    private int boardWidth;

    private WzzbGraffitiView graffitiView;
    private PopupWindow strokePopup;
    /**
     * Set through setBackgroundBitmap and applied to the drawing view only in init.
     */
    private Bitmap backgroundBitmap;

    /**
     * Builds the stroke and color popup and wires its seven buttons to onClick. The first color
     * and the thin stroke start selected to match the paint color and 2 dp width that init gives
     * the drawing view.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initPopupWindow() {
        // Inflated without a parent; the popup window holds this view.
        View popupView = View.inflate(getContext(), LayoutIds.draw_board_popup, null);
        // Size is 309 by 46 dp, converted to pixels; requireNonNull throws if the fragment has no
        // context.
        strokePopup = new PopupWindow(popupView, DensityUtils.dpToPx(Objects.requireNonNull(getContext()), 309.0F),
                DensityUtils.dpToPx(getContext(), 46.0F));
        strokePopup.setOutsideTouchable(true);
        // Touches on the graffiti button are intercepted so the popup is not dismissed by them
        strokePopup.setTouchInterceptor((v, event) -> isInsideGraffitiButton(v, event));
        thinStrokeButton = (ImageView) popupView.findViewById(IdRes.draw_board_stroke_thin);
        mediumStrokeButton = (ImageView) popupView.findViewById(IdRes.draw_board_stroke_medium);
        thickStrokeButton = (ImageView) popupView.findViewById(IdRes.draw_board_stroke_thick);
        popupAnchor = (ImageView) popupView.findViewById(IdRes.draw_board_popup_anchor);
        colorButton1 = (TextView) popupView.findViewById(IdRes.draw_board_color_1);
        colorButton2 = (TextView) popupView.findViewById(IdRes.draw_board_color_2);
        colorButton3 = (TextView) popupView.findViewById(IdRes.draw_board_color_3);
        colorButton4 = (TextView) popupView.findViewById(IdRes.draw_board_color_4);
        thinStrokeButton.setOnClickListener(this);
        mediumStrokeButton.setOnClickListener(this);
        thickStrokeButton.setOnClickListener(this);
        colorButton1.setOnClickListener(this);
        colorButton2.setOnClickListener(this);
        colorButton3.setOnClickListener(this);
        colorButton4.setOnClickListener(this);
        colorButton1.setSelected(!colorButton1.isSelected());
        thinStrokeButton.setSelected(!thinStrokeButton.isSelected());
    }

    /**
     * Swaps the two icons so that exactly one of eraser or graffiti looks selected.
     */
    private void updateModeIcons(boolean isEraseMode){
            if (isEraseMode){
                eraserButton.setImageResource(DrawableRes.draw_board_eraser_selected);
                graffitiButton.setImageResource(DrawableRes.draw_board_graffiti_normal);
            }else{
                graffitiButton.setImageResource(DrawableRes.draw_board_graffiti_selected);
                eraserButton.setImageResource(DrawableRes.draw_board_eraser_normal);
            }
    }

    /**
     * Touch handler for the container itself. Claiming the down event makes the container receive
     * the moves that follow, and each move drags once it passes 5 pixels. Up and other actions are
     * left unhandled.
     */
    private boolean onBoardTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                dragContainer(event, 5);
                return false;
            }
            default:
                return false;
        }
    }

    /**
     * Tests the touch's raw screen point against the graffiti button's on-screen rectangle, edges
     * included; for a 40 by 40 button at 100,500, a touch at 140,520 counts as inside.
     */
    private boolean isInsideGraffitiButton(View v, MotionEvent event) {
        int[] popupLocation = new int[2];
        graffitiButton.getLocationOnScreen(popupLocation);
        int popupX = popupLocation[0];
        int popupY = popupLocation[1];
        return !(event.getRawX() < popupX) &&
                !(event.getRawX() > popupX + graffitiButton.getWidth()) &&
                !(event.getRawY() < popupY) &&
                !(event.getRawY() > popupY + graffitiButton.getHeight());
    }

    // Moves the toolbox horizontally inside the board once the drag passes maxMove; returns whether it moved
    private boolean dragContainer(MotionEvent event, int maxMove) {
        // downX resets only after a move, so small steps add up: from downX 100, raw x 103 gives 3
        // and no move, then 106 gives 6 and the container shifts 6 pixels.
        deltaX = (int) event.getRawX() - downX;
        deltaY = 0;
        boolean isMoved = false;
        // With maxMove 0 this is always true, so every move event drags.
        if (Math.abs(deltaX) >= maxMove || Math.abs(deltaY) >= maxMove) {
            int newL = container.getLeft() + deltaX;
            int newR = container.getRight() + deltaX;
            int newT = container.getTop() + deltaY;
            int newB = container.getBottom() + deltaY;
            // Clamping keeps the width intact: left 10 with width 200 moved by -30 becomes 0 to
            // 200, and on an 800 pixel board, right 790 moved by 20 becomes 600 to 800.
            if (newL <= 0) {
                newL = 0;
                newR = container.getWidth();
            } else if (newR >= boardWidth) {
                newR = boardWidth;
                newL = boardWidth - container.getWidth();
            }
            // deltaY is zero, so these vertical clamps act only when the container already lies
            // outside the board.
            if (newT <= 0) {
                newT = 0;
                newB = container.getHeight();
            } else if (newB >= boardHeight) {
                newT = boardHeight - container.getHeight();
                newB = boardHeight;
            }
            container.layout(newL, newT, newR, newB);
            // Resetting the origin makes the next delta relative to this step rather than to the
            // original press.
            downX = (int) event.getRawX();
            downY = (int) event.getRawY();
            isMoved = true;
            // Dragging closes the popup, which was placed relative to the toolbox's old position.
            strokePopup.dismiss();
        }
        return isMoved;
    }

    /**
     * Clears all four color buttons and then toggles v, which is now unselected, so v ends up as
     * the only selected one.
     */
    private void selectColorButton(View v) {
        colorButton1.setSelected(false);
        colorButton2.setSelected(false);
        colorButton3.setSelected(false);
        colorButton4.setSelected(false);
        v.setSelected(!v.isSelected());
    }

    /**
     * Same single-choice selection as selectColorButton, applied to the three stroke buttons.
     */
    private void selectStrokeButton(View v) {
        thinStrokeButton.setSelected(false);
        mediumStrokeButton.setSelected(false);
        thickStrokeButton.setSelected(false);
        v.setSelected(!v.isSelected());
    }

    /**
     * Attaches the drag and tap logic. The eraser and graffiti listeners each keep their own
     * isDrag flag, reset on every press, so a gesture counts as a tap only if it never moved past
     * 5 pixels.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        container.setOnTouchListener((v, event) -> onBoardTouch(v, event));

        eraserButton.setOnTouchListener(new View.OnTouchListener() {
            boolean isDrag = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the eraser, tap or drag, closes the stroke popup first.
                if (strokePopup != null && strokePopup.isShowing()) {
                    strokePopup.dismiss();
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        isDrag = false;
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        // Returning true on down keeps the move and up events of this gesture
                        // coming to this listener.
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Once a drag has started, every later move follows the finger; before
                        // that, the 5 pixel threshold decides whether the gesture becomes a drag.
                        if (isDrag) {
                            dragContainer(event, 0);
                        } else {
                            isDrag = dragContainer(event, 5);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // A release without a drag switches to erase mode and reports the tap.
                        if (!isDrag) {
                            updateModeIcons(true);
                            graffitiView.changeGraffitiMode(LPConstants.GraffitiMode.ERASE);
                            if (presenter != null) {
                                presenter.reportClick("5858571939047424", null, 0);
                            }
                        }
                        break;
                    }
                }
                return false;
            }
        });
        graffitiButton.setOnTouchListener(new View.OnTouchListener() {
            boolean isDrag = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        isDrag = false;
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (isDrag) {
                            dragContainer(event, 0);
                        } else {
                            isDrag = dragContainer(event, 5);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // A release without a drag toggles the popup, switches to graffiti mode
                        // and reports the tap.
                        if (!isDrag) {
                            showPopup(graffitiButton);
                            updateModeIcons(false);
                            graffitiView.changeGraffitiMode(LPConstants.GraffitiMode.GRAFFITI);
                            if (presenter != null) {
                                presenter.reportClick("5858564965099520", null, 0);
                            }
                        }
                        break;
                    }
                }
                return false;
            }
        });
    }


    // Places the popup and its arrow depending on where the toolbox sits on the board
    private void showPopup(View v) {
        // Does nothing before initPopupWindow has created the popup, or after onDestroy has
        // cleared it.
        if (strokePopup == null) {
            return;
        }
        // The anchor arrow's right margin is set in each branch and applied after the popup is
        // shown.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) popupAnchor.getLayoutParams();
        if (!strokePopup.isShowing()) {
            // The toolbox's right edge picks one of three thirds of the board, each with its own
            // popup x offset and arrow margin. On a 900 pixel board, a right edge of 250 uses the
            // left third and 700 the right third, while exactly 300 or 600 fall to the middle
            // branch.
            if (container.getRight() < boardWidth / 3) {
                layoutParams.rightMargin = DensityUtils.dpToPx(Objects.requireNonNull(getContext()), 282.0F);
                int xOffset = DensityUtils.dpToPx(getContext(), 0.0F);
                int yOffset = DensityUtils.dpToPx(getContext(), popupYOffset);
                strokePopup.showAsDropDown(v, xOffset, yOffset);
                VdsAgent.showAsDropDown(strokePopup, v, xOffset, yOffset);
            } else if (container.getRight() > boardWidth / 3 * 2) {
                layoutParams.rightMargin = DensityUtils.dpToPx(Objects.requireNonNull(getContext()), 72.0F);
                int xOffset = DensityUtils.dpToPx(getContext(), -210.0F);
                int yOffset = DensityUtils.dpToPx(getContext(), popupYOffset);
                strokePopup.showAsDropDown(v, xOffset, yOffset);
                VdsAgent.showAsDropDown(strokePopup, v, xOffset, yOffset);
            } else {
                layoutParams.rightMargin = DensityUtils.dpToPx(Objects.requireNonNull(getContext()), 155.0F);
                int xOffset = DensityUtils.dpToPx(getContext(), -127.0F);
                int yOffset = DensityUtils.dpToPx(getContext(), popupYOffset);
                strokePopup.showAsDropDown(v, xOffset, yOffset);
                VdsAgent.showAsDropDown(strokePopup, v, xOffset, yOffset);
            }
            popupAnchor.setLayoutParams(layoutParams);
        } else {
            // A second tap while the popup is open closes it.
            strokePopup.dismiss();
        }
    }

    @Override
    public void dismissPopUpWindow() {
        if (strokePopup!= null && strokePopup.isShowing()) {
            strokePopup.dismiss();
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_draw_board;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        LiveRoomUtils.checkLiveRoom(presenter);
        container = (RelativeLayout) query.id(IdRes.draw_board_container).view();
        eraserButton = (ImageView) query.id(IdRes.draw_board_eraser).view();
        graffitiButton = (ImageView) query.id(IdRes.draw_board_graffiti).view();
        colorIndicator = (ImageView) query.id(IdRes.draw_board_color_indicator).view();
        // The drawing view starts with color 1 and a 2 dp width, matching the popup's first
        // selections.
        graffitiView = (WzzbGraffitiView)query.id(IdRes.draw_board_graffiti_view).view();
        // Passes whatever bitmap was set before this point; a later setBackgroundBitmap call does
        // not reach the drawing view.
        graffitiView.setBackGround(backgroundBitmap);
        graffitiView.changePaintColor(getResources().getColor(ColorIds.draw_board_paint_color_1));
        graffitiView.changeStrokeWidth(DensityUtils.dpToPx(Objects.requireNonNull(getContext()), 2.0F));
        // Registering this fragment routes shapes added or erased on the drawing view to shapeAdd
        // and shapeDelete.
        graffitiView.addShapeChangeCallback(this);
        updateModeIcons(false);
        // Listeners are attached before the popup exists; they touch strokePopup only when an
        // event arrives, and initPopupWindow has run by then.
        initListener();
        initPopupWindow();
        // Sends one report as soon as the view is set up, provided the presenter was set
        // beforehand.
        if (presenter != null) {
            presenter.reportClick("5858560201287680", "1", 1);
        }
    }

    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
    }

    @Override
    public void setPresenter(DrawBoardPresenter presenter) {
        super.setBasePresenter(presenter);
        this.presenter = presenter;
    }

    /**
     * Sets the pixel bounds dragContainer clamps against; without this call both bounds are zero.
     */
    public void setBoardSize(int width, int height) {
        boardHeight = height;
        boardWidth = width;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Each stroke button selects itself and sets a width of 2, 4 or 6 dp. Each color button
        // selects itself, swaps the indicator icon and sets its paint color. Reports reuse one id
        // per group, with the button's position as the key.
        if (v.getId() == IdRes.draw_board_stroke_thin) {
            selectStrokeButton(thinStrokeButton);
            graffitiView.changeStrokeWidth(DensityUtils.dpToPx(Objects.requireNonNull(getContext()), 2.0F));
            if (presenter != null) {
                presenter.reportClick("5858567577364480", "1", 1);
            }
        } else if (v.getId() == IdRes.draw_board_stroke_medium) {
            selectStrokeButton(mediumStrokeButton);
            graffitiView.changeStrokeWidth(DensityUtils.dpToPx(Objects.requireNonNull(getContext()), 4.0F));
            if (presenter != null) {
                presenter.reportClick("5858567577364480", "2", 1);
            }
        } else if (v.getId() == IdRes.draw_board_stroke_thick) {
            selectStrokeButton(thickStrokeButton);
            graffitiView.changeStrokeWidth(DensityUtils.dpToPx(Objects.requireNonNull(getContext()), 6.0F));
            if (presenter != null) {
                presenter.reportClick("5858567577364480", "3", 1);
            }
        } else if (v.getId() == IdRes.draw_board_color_1) {
            selectColorButton(colorButton1);
            colorIndicator.setImageResource(DrawableRes.draw_board_color_indicator_1);
            graffitiView.changePaintColor(getResources().getColor(ColorIds.draw_board_paint_color_1));
            if (presenter != null) {
                presenter.reportClick("5858569826035712", "1", 2);
            }
        } else if (v.getId() == IdRes.draw_board_color_2) {
            selectColorButton(colorButton2);
            colorIndicator.setImageResource(DrawableRes.draw_board_color_indicator_2);
            graffitiView.changePaintColor(getResources().getColor(ColorIds.draw_board_paint_color_2));
            if (presenter != null) {
                presenter.reportClick("5858569826035712", "2", 2);
            }
        } else if (v.getId() == IdRes.draw_board_color_3) {
            selectColorButton(colorButton3);
            colorIndicator.setImageResource(DrawableRes.draw_board_color_indicator_3);
            graffitiView.changePaintColor(getResources().getColor(ColorIds.draw_board_paint_color_3));
            if (presenter != null) {
                presenter.reportClick("5858569826035712", "3", 2);
            }
        } else if (v.getId() == IdRes.draw_board_color_4) {
            selectColorButton(colorButton4);
            colorIndicator.setImageResource(DrawableRes.draw_board_color_indicator_4);
            graffitiView.changePaintColor(getResources().getColor(ColorIds.draw_board_paint_color_4));
            if (presenter != null) {
                presenter.reportClick("5858569826035712", "4", 2);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the popup window from outliving the fragment, and nulling it turns
        // showPopup into a no-op.
        if (strokePopup != null) {
            strokePopup.dismiss();
            strokePopup = null;
        }
        // With the presenter gone, late shape callbacks and reports are skipped by their null
        // checks.
        presenter = null;
    }


    @Override
    public void shapeAdd(Shape shape) {
        if(presenter != null){
            // The drawing view's current size goes with the shape so the presenter can convert it
            // for the room server.
            presenter.addShape(shape,graffitiView.getViewWidth(),graffitiView.getViewHeight());
        }
    }

    @Override
    public void shapeDelete(List<Shape> shapes)
    {
        if(presenter != null){
            presenter.deleteShapes(shapes);
        }
    }
}
