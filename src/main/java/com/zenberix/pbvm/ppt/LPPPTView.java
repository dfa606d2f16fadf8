/*
 * A FrameLayout that holds an ImageView for the current page and a TextView page label, bound to a
 * PBRoom through attachPBRoom, which creates the PPT and shape view models with this view as their
 * listener. The PPT side calls setDocList, updatePage and setMaxPage. The shape side fills a map
 * of shapes keyed by id, and that map is emptied whenever the page changes. Lifecycle callbacks
 * start and stop both view models, and the attached and started flags keep each transition from
 * running twice.
 */
package com.zenberix.pbvm.ppt;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.bumptech.glide.Glide;
import com.zenberix.pbvm.PBRoom;
import com.zenberix.pbvm.models.LPResRoomShapeMultipleModel;
import com.zenberix.pbvm.models.LPResRoomShapeSingleModel;
import com.zenberix.pbvm.models.LPShapeModel;
import com.zenberix.pbvm.ppt.vm.PPTVM;
import com.zenberix.pbvm.ppt.vm.ShapeVM;
import com.zenberix.pbvm.ppt.vm.impl.LPDocListViewModel;
import com.zenberix.pbvm.ppt.vm.impl.LPPPTFragmentInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the room's PPT during a playback: the image of the page the teacher is on, and the
 * drawings on it, as the room's PPT and shape view models replay them.
 */
public class LPPPTView extends FrameLayout implements LPPPTFragmentInterface,
        ShapeVM.LPShapeReceiverListener, LifecycleObserver {
    private final ImageView pageView;
    private final TextView pageLabel;
    private PPTVM pptVM;
    private ShapeVM shapeVM;
    /**
     * attached is set once per PBRoom and stays set until onDestroyView resets it; started tracks
     * whether the view models are running, so repeated onStart or onStop calls do nothing.
     */
    private boolean attached;
    private boolean started;
    /**
     * Pages of all documents in one flat list; currentPage indexes this list, not the page within
     * a document.
     */
    private List<LPDocListViewModel.DocModel> docList = new ArrayList<>();
    private int currentPage;
    private int maxPage;
    private boolean boardEmpty = true;
    /** the shapes drawn on the current page, by id */
    private final Map<String, LPShapeModel> shapes = new LinkedHashMap<>();

    public LPPPTView(Context context) {
        this(context, null);
    }

    public LPPPTView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The label is added after the image, so the FrameLayout draws it on top, in the bottom end
     * corner.
     */
    public LPPPTView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.WHITE);
        pageView = new ImageView(context);
        pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pageLabel = new TextView(context);
        pageLabel.setTextColor(Color.DKGRAY);
        addView(pageLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    /**
     * Only the first call takes effect; another room is ignored until onDestroyView clears
     * attached. The view models start at once, without waiting for a lifecycle ON_START.
     */
    public void attachPBRoom(PBRoom pbRoom) {
        if (attached) {
            return;
        }
        attached = true;
        pptVM = pbRoom.newPPTVM(this);
        shapeVM = pbRoom.newShapeVM(this);
        onStart();
    }

    public boolean isAttached() {
        return attached;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // attachPBRoom must come first, since pptVM and shapeVM are null before it.
        if (!attached || started) {
            return;
        }
        started = true;
        pptVM.start();
        shapeVM.start();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        if (!started) {
            return;
        }
        started = false;
        pptVM.stop();
        shapeVM.destroy();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroyView() {
        // onStop runs first so running view models stop before pptVM is destroyed; after this,
        // attachPBRoom can bind a room again.
        onStop();
        if (pptVM != null) {
            pptVM.destroy();
        }
        pptVM = null;
        shapeVM = null;
        attached = false;
        shapes.clear();
    }

    @Override
    public void setDocList(List<LPDocListViewModel.DocModel> docModels) {
        docList = docModels == null ? new ArrayList<>() : docModels;
        showPage();
    }

    @Override
    public void updatePage(int page, boolean byUser) {
        // Shapes belong to one page, so turning to another page drops them, while repeating the
        // same page keeps them.
        if (page != currentPage) {
            shapes.clear();
        }
        currentPage = page;
        showPage();
    }

    @Override
    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getMaxPage() {
        return maxPage;
    }

    public LPDocListViewModel.DocModel getCurrentDoc() {
        // Null when the index is out of range, e.g. currentPage 5 with 3 pages, or before any doc
        // list has arrived.
        return currentPage >= 0 && currentPage < docList.size() ? docList.get(currentPage) : null;
    }

    public List<LPShapeModel> getShapes() {
        // A copy in insertion order, so callers can't change the map through it.
        return new ArrayList<>(shapes.values());
    }

    public boolean isBoardEmpty() {
        return boardEmpty;
    }

    private void showPage() {
        LPDocListViewModel.DocModel doc = getCurrentDoc();
        if (doc == null) {
            pageView.setImageDrawable(null);
            pageLabel.setText("");
            return;
        }
        // doc.page counts from 0 within its document, so the first page reads "1".
        pageLabel.setText((doc.page + 1) + "");
        if (doc.url != null && !doc.url.isEmpty()) {
            Glide.with(getContext()).load(doc.url).into(pageView);
        }
    }

    @Override
    public void drawAllShape(LPResRoomShapeMultipleModel model) {
        // Replaces rather than merges: the map is emptied, then filled the same way updateShape
        // fills it.
        shapes.clear();
        updateShape(model);
    }

    @Override
    public void updateShape(LPResRoomShapeMultipleModel model) {
        // Shapes merge by id: a known id replaces the old shape and a new id is appended, while
        // null shapes and shapes without an id are skipped. boardEmpty then follows whether the
        // map holds any shape.
        if (model.shapeList != null) {
            for (LPShapeModel shape : model.shapeList) {
                if (shape != null && shape.id != null) {
                    shapes.put(shape.id, shape);
                }
            }
        }
        boardEmpty = shapes.isEmpty();
        invalidate();
    }

    @Override
    public void updateShapeInfo(LPResRoomShapeSingleModel model) {
        if (model.shape != null && model.shape.id != null) {
            shapes.put(model.shape.id, model.shape);
        }
        invalidate();
    }

    @Override
    public void deleteShape(int pageIndex, String shapeId) {
        // pageIndex is not used; the id alone selects the shape.
        shapes.remove(shapeId);
        invalidate();
    }

    @Override
    public void deleteAllShape() {
        shapes.clear();
        invalidate();
    }

    @Override
    public void notifyPPTBoardStatus(boolean isEmpty) {
        // Overrides the emptiness that updateShape derives from the map, until the next
        // updateShape.
        boardEmpty = isEmpty;
    }
}
