/*
 * Shows the room's slide deck on a whiteboard surface and keeps drawn shapes in sync in both
 * directions. onCreateView takes the view models from the LiveRoom and inflates the layout.
 * onStart builds a new LPWhiteBoardView; in animated mode it is stacked above a web view. The
 * board's first surfaceCreated starts the PPT view model and loads the document list, and onStop
 * tears the board down and sets it to null. Page selections on the board go to
 * viewModel.changePage and refreshPageInfo, which asks the shape view model for that page's
 * shapes. Settings made while no board exists are kept in fields and applied to the next board.
 */
package com.zenberix.livecore.ppt;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.R;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.models.LPShapeModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.zenberix.livecore.ppt.util.LPShapeConverter;
import com.zenberix.livecore.ppt.views.GifPlaceHolderView;
import com.zenberix.livecore.ppt.whiteboard.LPWhiteBoardView;
import com.zenberix.livecore.ppt.whiteboard.animppt.LPAnimPPTView;
import com.zenberix.livecore.ppt.whiteboard.shape.Shape;
import com.zenberix.livecore.viewmodels.DocListVM;
import com.zenberix.livecore.viewmodels.PPTVM;
import com.zenberix.livecore.viewmodels.ShapeVM;
import com.zenberix.livecore.viewmodels.impl.LPDocListViewModel;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the PPT view model's fragment target and the shape view model's receiver. It also
 * listens for shapes drawn on the board and for its swipe touches. mDocList is a flat list in
 * which a board position maps to a docId plus an index inside that document.
 */
@Instrumented
public class LPPPTFragment extends Fragment implements PPTVM.LPPPTFragmentInterface, ShapeVM.LPShapeReceiverListener, LPWhiteBoardView.LPShapeSenderListener, LPWhiteBoardView.OnBoardTouchListener {
    /**
     * This is read in initViews and onStart, so it must be set through setAnimPPTEnable before
     * onCreateView.
     */
    protected boolean isAnimPPTEnable = false;

    // 这些都是用来显示ppt的
    protected TextView mPageTv;  // 展示“当前页/总页数”
    /**
     * This is null outside the onStart to onStop span, which is why most methods check it first.
     */
    protected LPWhiteBoardView mWhiteBoardView;
    private FrameLayout mWhiteBoardFrameLayout;
    private LiveRoom liveRoom;
    private LPWhiteBoardView.PageAdapter mAdapter;
    /**
     * Position 0 is shown as the whiteboard page in refreshPageInfo, so a size of 1 or less means
     * no document pages are loaded.
     */
    private List<LPDocListViewModel.DocModel> mDocList = new ArrayList<>();
    /**
     * This defaults to FIT_CENTER scaling. It is applied in setPPTShowWay and again on every
     * surfaceCreated.
     */
    private LPConstants.LPPPTShowWay mPPTShowWay = LPConstants.LPPPTShowWay.SHOW_FULL_SCREEN;
    /**
     * This starts false and is toggled only by changePPTCanvasMode. surfaceCreated copies it onto
     * each new board.
     */
    private boolean isEditable = false;
    private boolean flipEnable = true;

    // 这个也是用来显示ppt的
    protected LPAnimPPTView animPPTView;
    protected ImageView mArrowLeft;
    protected ImageView mArrowRight;
    /**
     * This stays -1 until the board first reports a selected page.
     */
    protected int currentPageIndex = -1;  // 当前的页数
    // PPT最大页数
    protected int maxIndex = 0;

    // viewModels
    PPTVM viewModel;
    ShapeVM shapeViewModel;
    DocListVM docListViewModel;

    private View view;
    /**
     * This is recorded in onStop and consumed once by updatePage in animated mode.
     */
    private int previousPage = -1;  // for animPPT

    /**
     * The touch flag and both tap listeners are kept here so onStart can hand them to each rebuilt
     * board.
     */
    private boolean mWhiteBoardViewTouchable = true;
    private LPWhiteBoardView.OnDoubleTapListener onDoubleTapListener;
    private LPWhiteBoardView.OnSingleTapListener onSingleTapListener;


    @Override
    public void setDocList(List<LPDocListViewModel.DocModel> lists){
        // The adapter is rebuilt so the board reads the new list. The page comes from viewModel if
        // it fits the list, otherwise from 0. For example, with 3 entries and a current page of 5,
        // the board goes to page 0.
        mDocList = lists;
        if (mWhiteBoardView != null) {
            mWhiteBoardView.getCurrentPageIndex();
            int page = viewModel.getCurrentPage();
            if(page < mDocList.size()){
                mWhiteBoardView.setPageAdapter(getNewAdapter(), false, page);
                updatePage(page, true);
            } else {
                mWhiteBoardView.setPageAdapter(getNewAdapter(), false, 0);
                updatePage(0, true);
            }
        }
    }

    // 初始化加载layout view 和 viewModels
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onDestroyView completes the subject, and a completed subject accepts no more values. It
        // is replaced here so a recreated view can still report empty-board status.
        if (publishSubjectOfEmptyBoard.hasComplete()) {
            publishSubjectOfEmptyBoard = PublishSubject.create();
        }
        // Without a room, no view models are created and view is not inflated here. onStart then
        // returns at its null-view check.
        if (liveRoom != null) {
            docListViewModel = liveRoom.getDocListVM();
            shapeViewModel = liveRoom.newShapeVM(this);
            viewModel = liveRoom.newPPTVM(this);
            view = inflater.inflate(getLayoutId(), container, false);
            init(savedInstanceState);
        }
        return view;
    }

    /**
     * initViews must run before initData, because hidePPTPageView uses mPageTv.
     * shapeViewModel.start runs last, after the views exist.
     */
    public void init(Bundle savedInstanceState) {
        initViews();
        initData();
        shapeViewModel.start();
    }

    private void initViews() {
        mPageTv = view.findViewById(R.id.lp_fragment_ppt_page_tv);
        mArrowLeft = view.findViewById(R.id.lp_fragment_ppt_left);
        mArrowRight = view.findViewById(R.id.lp_fragment_ppt_right);
        mWhiteBoardFrameLayout = view.findViewById(R.id.fragment_ppt_whiteboard_fl);
        // The animated web view exists only when the flag is already on at view creation.
        if (isAnimPPTEnable) {
            animPPTView = new LPAnimPPTView(getContext(), liveRoom);
            // The WENZAIZHIBO deploy uses the fixed base URL. Other deploys build a per-room URL
            // with user details, and the avatar and name are URL-encoded.
            String animPPTUrl = LPConstants.BASE_ANIM_PPT_URL;
            // An exception from encoding or from the user lookups is printed and swallowed. In
            // that case no URL is loaded into the animated view.
            try {
                if (LiveSDK.getDeploySource() != LPConstants.LPDeploySource.WENZAIZHIBO) {
                    animPPTUrl = LPConstants.BASE_BAIJIAYUN_ANIM_PPT_URL + liveRoom.getRoomId() +
                            "&token=" + liveRoom.getRoomId() +
                            "&user_avatar=" + URLEncoder.encode(liveRoom.getCurrentUser().getAvatar(), "UTF-8") +
                            "&user_name=" + URLEncoder.encode(liveRoom.getCurrentUser().getName(), "UTF-8") +
                            "&user_number=" + liveRoom.getCurrentUser().getNumber() +
                            "&user_type=" + liveRoom.getCurrentUser().getType().getType();
                }
                animPPTView.loadUrl(animPPTUrl);
                VdsAgent.loadUrl(animPPTView, animPPTUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void initData() {
        hidePPTPageView();  // 先隐藏上面的mPageTv
    }

    public void hidePPTPageView() {
        mPageTv.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mPageTv, View.GONE);
    }

    public void showPPTPageView() {
        mPageTv.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mPageTv, View.VISIBLE);
    }

    /**
     * The room is kept only in a field; the arguments Bundle stays empty.
     */
    public static LPPPTFragment newInstance(LiveRoom liveRoom) {
        Bundle args = new Bundle();
        LPPPTFragment fragment = new LPPPTFragment();
        fragment.setLiveRoom(liveRoom);
        if (Build.VERSION.SDK_INT >= 21) {
        }
        fragment.setArguments(args);
        return fragment;
    }

    public int getLayoutId() {
        return R.layout.live_fragment_ppt;
    }

    @Override
    public void setMaxPage(int pages) {
        // While no board exists the value is dropped, maxIndex included. surfaceCreated later sets
        // the board's maximum from viewModel.getMaxPage().
        if (mWhiteBoardView != null) {
            maxIndex = pages;
            mWhiteBoardView.setMaxPage(pages);
        }
    }

    public void setAnimPPTEnable(boolean enable) {
        this.isAnimPPTEnable = enable;
    }

    @Override
    @Deprecated
    public void setPPTShowWay(LPConstants.LPPPTShowWay pptShowWay) {
        // A repeated mode returns early. Otherwise the new mode is stored before the null checks,
        // so with no board it is still applied on the next surfaceCreated.
        if (mPPTShowWay == pptShowWay) {
            return;
        }
        mPPTShowWay = pptShowWay;
        if (this.mPPTShowWay == LPConstants.LPPPTShowWay.SHOW_FULL_SCREEN) {//全屏显示
            if (mWhiteBoardView == null) {
                return;
            }
            mWhiteBoardView.setScaleType(LPWhiteBoardView.ScaleType.FIT_CENTER);
        } else if (mPPTShowWay == LPConstants.LPPPTShowWay.SHOW_COVERED) {//充满显示
            if (mWhiteBoardView == null) {
                return;
            }
            mWhiteBoardView.setScaleType(LPWhiteBoardView.ScaleType.FIT_XY);//FIT_CENTER，FIT_XY
        }
    }

    /**
     * hide() exposes the subject only as an Observable, so callers cannot push values. After a
     * view is recreated the subject is a new one, so older subscribers see completion and must
     * subscribe again.
     */
    public Observable<Boolean> getObservableOfEmptyBoard() {
        return publishSubjectOfEmptyBoard.hide();
    }

    @Override
    public void notifyPPTBoardStatus(boolean isEmpty) {
        publishSubjectOfEmptyBoard.onNext(isEmpty);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (view == null) {
            return;
        }
        // onStop sets the board to null, so each start after a stop builds a new board and
        // re-attaches its listeners.
        if (mWhiteBoardView == null) {
            LPWhiteBoardView.isAnimPPT = isAnimPPTEnable;
            mWhiteBoardView = new LPWhiteBoardView(getActivity());
            // In animated mode, page flips go through the web view, so swiping on the board itself
            // stays off.
            if (isAnimPPTEnable) {
                mWhiteBoardView.setOnBoardTouchListener(this);
                mWhiteBoardView.setAnimPPTRouterListener(animPPTView);
                mWhiteBoardView.setFlipEnable(false);
            } else {
                mWhiteBoardView.setFlipEnable(flipEnable);
            }
            mWhiteBoardView.setTouchEnable(mWhiteBoardViewTouchable);
            mWhiteBoardView.setOnShapeListener(this);

            mWhiteBoardView.setOnPageSelectedListener(new LPWhiteBoardView.OnPageSelectedListener() {
                @Override
                public void onPageSelected(LPWhiteBoardView view, int page) {
                    // Positions past the doc list are ignored.
                    if (page < mDocList.size()) {
                        if (currentPageIndex != page) {
                            currentPageIndex = page;
                        }
                        refreshPageInfo(page);
                    }
                }

                @Override
                public void onPageHandSelected(LPWhiteBoardView view, int pos) {
                    if (pos < mDocList.size()) {
                        if (currentPageIndex != pos) {
                            // While currentPageIndex is still -1 or past the list, a hand
                            // selection changes nothing and refreshes nothing.
                            if (currentPageIndex >= mDocList.size() || currentPageIndex < 0) {
                                return;
                            }
                            LPDocListViewModel.DocModel docModel = mDocList.get(pos);
                            // Only the non-animated mode tells the server about a page change from
                            // here.
                            if (!isAnimPPTEnable) {
                                viewModel.changePage(docModel.docId, docModel.index);  // change page
                            }
                            currentPageIndex = pos;
                        }
                        refreshPageInfo(pos);
                    }
                }
            });

            if (isAnimPPTEnable) {
                mWhiteBoardView.setBackgroundColor(androidx.core.content.b_2.b(getContext(), R.color.lp_ppt_transparent));
                animPPTView.setRouterListener(mWhiteBoardView);
                // Any earlier attachment of the web view is removed first, because adding a view
                // that already has a parent throws IllegalStateException.
                if (animPPTView.getParent() != null) {
                    mWhiteBoardFrameLayout.removeView(animPPTView);
                }
                FrameLayout.LayoutParams animPPTViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mWhiteBoardFrameLayout.addView(animPPTView, animPPTViewLayoutParams);
            } else {
                mWhiteBoardView.setBackgroundColor(androidx.core.content.b_2.b(getContext(), R.color.lp_ppt_bg));

                GifPlaceHolderView placeHolderView = new GifPlaceHolderView(getContext());
                placeHolderView.setGifResources(new int[]{R.drawable.live_bg_ppt_place_holder});
                mWhiteBoardView.setPlaceHolderView(placeHolderView);
            }
        }
        // The tap listeners are applied on every start, including ones set while no board existed.
        mWhiteBoardView.setOnSingleTapListener(onSingleTapListener);
        mWhiteBoardView.setOnDoubleTapListener(onDoubleTapListener);

        FrameLayout.LayoutParams mWhiteBoardViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The board is detached first for the same reason as the web view. Because it is added
        // after the web view, it draws on top of it.
        if (mWhiteBoardView.getParent() != null) {
            mWhiteBoardFrameLayout.removeView(mWhiteBoardView);
        }
        mWhiteBoardFrameLayout.addView(mWhiteBoardView, mWhiteBoardViewLayoutParams);
        mWhiteBoardView.resume();

        // surface 创建后加载文档数据，只执行一次
        mWhiteBoardView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                /**
                 * start viewModel
                 */
                viewModel.start();

                // ppt document data
                mDocList = docListViewModel.getDocList();
                // With an empty list nothing is set, and the board keeps no adapter until
                // setDocList is called.
                if (mDocList.size() > 0) {
                    setDocList(mDocList);
                    mWhiteBoardView.setCurrentPageIndex(docListViewModel.getDocPageIndex());
                }
                mWhiteBoardView.setAnimateTouchEnable(isEditable);
                mWhiteBoardView.setMaxPage(viewModel.getMaxPage());  // 设置最大页数

                if (mPPTShowWay == LPConstants.LPPPTShowWay.SHOW_FULL_SCREEN) {//全屏显示
                    if (mWhiteBoardView != null) {
                        mWhiteBoardView.setScaleType(LPWhiteBoardView.ScaleType.FIT_CENTER);
                    }
                } else if (mPPTShowWay == LPConstants.LPPPTShowWay.SHOW_COVERED) {//充满显示
                    if (mWhiteBoardView != null) {
                        mWhiteBoardView.setScaleType(LPWhiteBoardView.ScaleType.FIT_XY);//FIT_CENTER，FIT_XY
                    }
                }

                if (isAnimPPTEnable) {
                    if (LPWhiteBoardView.isAnimStatusSaved) {
                        mWhiteBoardView.loadAnimStatus();
                    }
                }
                // The callback removes itself, so this setup runs only once for each callback
                // added in onStart.
                holder.removeCallback(this);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }

        });
    }

    /**
     * The page text is built as follows. Page 0 shows the whiteboard label, and other pages show
     * the page over the count of document pages. For example, with 5 entries, page 3 shows "3/4".
     * The same text goes to viewModel.
     */
    private void refreshPageInfo(int page) {
        requestPageAllShape(page);
        String pageStr;
        if (page == 0) {
            pageStr = "白板";
        } else {
            pageStr = page + "/" + (mDocList.size() - 1);
        }
        mPageTv.setText(pageStr);
        viewModel.updatePageInfo(pageStr);
    }

    @Override
    public void requestPageAllShape(int page) {
        // The bounds are checked against the doc list view model's own list, not against mDocList.
        if (docListViewModel.getDocList().size() > 0 && page < docListViewModel.getDocList().size() && page >= 0) {
            LPDocListViewModel.DocModel docModel = docListViewModel.getDocList().get(page);
            if (docModel != null) {
                shapeViewModel.requestPageAllShape(docModel.docId, docModel.index);
            }
        }
    }

    @Override
    public void onBoardTouch(boolean isLeft, int distance, boolean isTouchFinish) {
        if (isLeft) {
            // The arrow's opacity grows with the swipe distance: 50 gives an alpha of 0.5, and 100
            // makes it fully opaque.
            mArrowLeft.setAlpha(distance / 100f);
        } else {
            mArrowRight.setAlpha(distance / 100f);
        }
    }

    @Override
    public void onTouchEnd() {
        mArrowLeft.setAlpha(0f);
        mArrowRight.setAlpha(0f);
    }


    private LPWhiteBoardView.PageAdapter getNewAdapter() {
        if (mAdapter != null) {
            mAdapter = null;
        }
        // Each adapter method reads mDocList when it is called, not a copy. For out-of-range
        // positions, getBackground returns an empty string and the size methods return 0.
        mAdapter = new LPWhiteBoardView.PageAdapter() {

            @Override
            public int getCount() {
                return mDocList.size();
            }

            @Override
            public String getBackground(int position) {
                // 通过这个method，获取到第几页ppt的uri
                if (position < mDocList.size() && position >= 0) {
                    // During offline playback, a locally stored copy of the page image is used
                    // when one exists.
                    if (liveRoom.isPlayBackOffline()) {
                        return convertUrlToLocal(mDocList.get(position));
                    } else {
                        return mDocList.get(position).url;
                    }
                } else {
                    return "";
                }
            }

            @Override
            public int getDocWidth(int position) {
                if (position < mDocList.size() && position >= 0) {
                    return mDocList.get(position).width;
                }
                return 0;
            }

            @Override
            public int getDocHeight(int position) {
                if (position < mDocList.size() && position >= 0) {
                    return mDocList.get(position).height;
                }
                return 0;
            }
        };
        return mAdapter;
    }

    private String convertUrlToLocal(LPDocListViewModel.DocModel docModel) {
        String url = docModel.url;
        String fileName;
        if (url.contains("@")) {
            fileName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("@"));
        } else {
            fileName = url.substring(url.lastIndexOf("/") + 1);
        }
        if (liveRoom.tryLocalPPTFile().containsKey(fileName)) {
            String path = liveRoom.tryLocalPPTFile().get(fileName);
            return "file://" + path;
        } else {
            return url;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mWhiteBoardView != null) {
            // This records the page in use before the board is dropped, so updatePage can tell
            // whether the board moved after the restart.
            previousPage = mWhiteBoardView.getCurrentPageIndex();  // 设置previousPage, for animPPT
            mWhiteBoardView.pause();
            // This removes both the board and the animated web view. onStart adds them again.
            mWhiteBoardFrameLayout.removeAllViews();
            if (animPPTView != null) {
                // The animation state is saved for surfaceCreated, which reloads it when
                // LPWhiteBoardView reports a saved state.
                mWhiteBoardView.saveAnimStatus();
                animPPTView.setRouterListener(null);
            }
            mWhiteBoardView = null;
        }
        if (viewModel != null) {
            viewModel.stop();
        }
    }

    @Override
    public void onDestroyView() {
        if (animPPTView != null) {
            animPPTView.destroy();
            animPPTView = null;
        }
        super.onDestroyView();
        if (shapeViewModel != null) {
            shapeViewModel.destroy();
        }
        if (viewModel != null) {
            viewModel.destroy();
        }
        // This ends the stream for current subscribers. onCreateView replaces it on the next view
        // creation.
        publishSubjectOfEmptyBoard.onComplete();
    }

    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        super.onPause();
        if (animPPTView != null) {
            animPPTView.onPause();
        }
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        if (animPPTView != null) {
            animPPTView.onResume();
        }
    }

    public void setLiveRoom(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
    }

//    删除所有shape
    @Override
    public void deleteAllShape() {
        clearCanvas();
        // The board counts as empty only when no document pages are loaded beyond the whiteboard
        // entry.
        if (mDocList.size() <= 1) {
            notifyPPTBoardStatus(true);
        }
    }

    @Override
    public void deleteShape(int id, String docId) {
        if (mWhiteBoardView == null) {
            return;
        }
        mWhiteBoardView.deleteShape(id, docId);
        // An empty-board notice needs both an empty current page and no document pages.
        if (mWhiteBoardView.getCurrentPageShapeCount() == 0 && mDocList.size() <= 1) {
            notifyPPTBoardStatus(true);
        }
    }

//    一次性添加当前页面所有的shape
    @Override
    public void drawAllShape(LPResRoomShapeMultipleModel allShapeModel) {
        if (mWhiteBoardView == null) {
            return;
        }
        // An empty shape list leaves the page as it is.
        if (allShapeModel.shapeList.size() == 0) {
            return;
        }
        int doc_index = getPageIndex(allShapeModel.docId, allShapeModel.page);
        // A width of 0 means the page has no size yet. The raw models are handed to the board,
        // since conversion needs the page's pixel size.
        if (mWhiteBoardView.getCurrentPageWidth() == 0) {
            mWhiteBoardView.setShapeModels(doc_index, allShapeModel.shapeList);
        } else {
            // 把shape model转换成shape
            ArrayList<Shape> shapes = new ArrayList<>();
            for (LPShapeModel shapeModel : allShapeModel.shapeList) {
                Shape shape = LPShapeConverter.getShapeFromModel(shapeModel, mWhiteBoardView.getCurrentPageWidth(), mWhiteBoardView.getCurrentPageHeight());
                // Models that the converter cannot turn into a shape are dropped.
                if (shape != null) {
                    shapes.add(shape);
                }
            }
            mWhiteBoardView.drawShapes(doc_index, shapes);
        }
    }

    /**
     * This is a linear search for the entry matching both docId and the index inside that
     * document. It returns that entry's board position, or -1 when nothing matches.
     */
    private int getPageIndex(String docId, int page) {
        for (LPDocListViewModel.DocModel docModel : mDocList) {
            if (docModel.docId.equals(docId) && page == docModel.index) {
                return docModel.page;
            }
        }
        return -1;
    }

    @Override
    public void updateShape(LPResRoomShapeMultipleModel allShapeModel) {
        if (mWhiteBoardView == null) {
            return;
        }
        for (LPShapeModel shapeModel : allShapeModel.shapeList) {
            Shape shape = LPShapeConverter.getShapeFromModel(shapeModel, mWhiteBoardView.getCurrentPageWidth(), mWhiteBoardView.getCurrentPageHeight());
            // All shapes in one message share docId and page, so a miss on the first ends the
            // whole update.
            int index = getPageIndex(allShapeModel.docId, allShapeModel.page);
            if (index < 0) {
                return;
            }
            mWhiteBoardView.updateShape(index, shape);
        }
    }

    @Override
    public void eraseShape(Shape shape, int page) {
        //nothing to do
    }

    public void eraseAllShape() {//发送橡皮擦 命令
        shapeViewModel.eraseAllShape();
    }

    @Override
    public void updateShapeInfo(LPResRoomShapeSingleModel shapeResModel) {
        if (mWhiteBoardView == null) {
            return;
        }
        int index = getPageIndex(shapeResModel.docId, shapeResModel.page);
        if (index < 0) {
            return;
        }
        // As in drawAllShape, a page without a size takes the raw model. Otherwise the converted
        // shape's id is updated.
        if (mWhiteBoardView.getCurrentPageWidth() == 0) {
            mWhiteBoardView.addShapeModel(index, shapeResModel.shape);  // add shape
        } else {
            Shape shape = LPShapeConverter.getShapeFromModel(shapeResModel.shape, mWhiteBoardView.getCurrentPageWidth(), mWhiteBoardView.getCurrentPageHeight());
            mWhiteBoardView.updateShapeId(index, shape);
        }
    }

//    清空画布
    private void clearCanvas(){
        if (mWhiteBoardView == null) {
            return;
        }
        mWhiteBoardView.clearWhiteBoard();
    }

    @Override
    public void sendShape(Shape shapeResModel, int doc_width, int doc_height, int page, int index) {
        LPResRoomShapeSingleModel shapeReq = new LPResRoomShapeSingleModel();
        // The shape is converted relative to the document size the board passes in, using the view
        // model's point encoding. The board position index is mapped back to docId and the
        // in-document index.
        shapeReq.shape = LPShapeConverter.getModelFromShape(shapeResModel, doc_width, doc_height, shapeViewModel.getDoodlePointsEncodeType());
        shapeReq.docId = docListViewModel.getDocList().get(index).docId;
        shapeReq.page = docListViewModel.getDocList().get(index).index;
        shapeViewModel.requestShapeAdd(shapeReq);
    }

    /**
     * This reads the live board, so it is for calls between onStart and onStop.
     */
    public boolean isCurrentMaxPage() {
        return mWhiteBoardView.getCurrentPageIndex() == mWhiteBoardView.getMaxPage();
    }

    public void setFlingEnable(boolean isFlingEnable) {
        this.flipEnable = isFlingEnable;
        if (mWhiteBoardView != null) {
            mWhiteBoardView.setFlipEnable(isFlingEnable);  // FlipEnable
        }
    }

    /**
     * The board's own flag is preferred. The stored value is returned while no board exists.
     */
    public boolean isFlingEnable() {
        if (mWhiteBoardView != null) {
            return mWhiteBoardView.isFlipEnable();
        }
        return flipEnable;
    }

    @Override
    public void updatePage(int page, boolean smooth) {

        // Pages at or past the list size are ignored.
        if (page < mDocList.size()) {
            if (isAnimPPTEnable) {
                if (mWhiteBoardView != null && smooth) {
                    // for animPPT, previousPage 在 onStop 中记录
                    if (previousPage != -1 && previousPage != this.mWhiteBoardView.getCurrentPageIndex()) {
                        animPPTView.gotoPage(page);
                        previousPage = -1;
                    }
                }

            } else { // 非animPPT
                if (mWhiteBoardView != null) {
                    mWhiteBoardView.setCurrentPageIndex(page);
                }
            }
        }
    }

    // 教室内部的编辑模式
    public void changePPTCanvasMode() {
        // The board is changed directly, so this needs a board that exists. The toggled value is
        // reapplied on the next surfaceCreated.
        isEditable = !isEditable;
        if (isEditable) {
            mWhiteBoardView.setAnimateTouchEnable(true);   // 手势可触摸
        } else {
            mWhiteBoardView.setAnimateTouchEnable(false);
        }
    }

    public boolean isEditable(){
        return isEditable;
    }


    public void changePPTTouchAble(boolean canTouchAble) {
        // The value is stored even without a board, and onStart applies it to the next board.
        mWhiteBoardViewTouchable = canTouchAble;
        if (mWhiteBoardView != null) {
            mWhiteBoardView.setTouchEnable(mWhiteBoardViewTouchable);
        }
    }

    public void setZOrderMediaOverlay(boolean isOnTop) {
        // The overlay setting is applied while the board is detached and takes effect when it is
        // added back to the same layout.
        if (mWhiteBoardView != null && mWhiteBoardView.getParent() == mWhiteBoardFrameLayout) {
            mWhiteBoardFrameLayout.removeView(mWhiteBoardView);
            mWhiteBoardView.setZOrderMediaOverlay(isOnTop);
            FrameLayout.LayoutParams mWhiteBoardViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mWhiteBoardFrameLayout.addView(mWhiteBoardView, mWhiteBoardViewLayoutParams);
        }
    }

    public void setOnDoubleTapListener(LPWhiteBoardView.OnDoubleTapListener onDoubleTapListener) {
        this.onDoubleTapListener = onDoubleTapListener;
        if (mWhiteBoardView != null) {
            mWhiteBoardView.setOnDoubleTapListener(onDoubleTapListener);
        }
    }

    public void setOnSingleTapListener(LPWhiteBoardView.OnSingleTapListener onSingleTapListener) {
        this.onSingleTapListener = onSingleTapListener;
        if (mWhiteBoardView != null) {
            mWhiteBoardView.setOnSingleTapListener(onSingleTapListener);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * The field is created with the fragment, so it is usable before onCreateView. A completed
     * subject is replaced when the view is created again.
     */
    private PublishSubject<Boolean> publishSubjectOfEmptyBoard = PublishSubject.create();


}
