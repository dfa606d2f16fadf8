/*
 * Turns whiteboard shape messages from the room server into drawing calls on a shape receiver
 * listener. start() opens five subscriptions, each observed on the Android main thread through a
 * buffering back-pressure subscriber: shape add merged with shape delete, full-page shape lists,
 * shape updates, laser pointer shapes, and mock cache clears. destroy() disposes them. The
 * DocListVM supplies the current page index for single-shape deletes and the document count when a
 * full-page list comes back empty. requestPageAllShape() only sends the request; its answer
 * arrives later on the full-page stream handled in start().
 */
package com.zenberix.pbvm.ppt.vm.impl;

import android.text.TextUtils;
import android.util.Log;

import com.zenberix.pbvm.PBSDKContext;
import com.zenberix.pbvm.models.LPMockClearCacheModel;
import com.zenberix.pbvm.models.LPResRoomModel;
import com.zenberix.pbvm.models.LPResRoomShapeDelModel;
import com.zenberix.pbvm.models.LPResRoomShapeMultipleModel;
import com.zenberix.pbvm.models.LPResRoomShapeSingleModel;
import com.zenberix.pbvm.models.LPShapeModel;
import com.zenberix.pbvm.models.PBBaseViewModel;
import com.zenberix.pbvm.ppt.vm.DocListVM;
import com.zenberix.pbvm.ppt.vm.ShapeVM;
import com.zenberix.pbvm.utils.LPBackPressureBufferedSubscriber;
import com.valravia.android.zenberix_basesdk.util.LPRxUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * 画笔逻辑
 */
public class LPShapeViewModel extends PBBaseViewModel implements ShapeVM {

    /**
     * Receives every drawing call. It is used without a null check, so it must be non-null before
     * start() delivers messages.
     */
    private LPShapeReceiverListener shapeReceiver;

    private Disposable wbShapeAddSubscription;
    private Disposable wbShapeAllSubscription;
    private Disposable wbShapeDelSubscription;
    private Disposable wbShapeUpdateSubscription;
    private Disposable wbShapeMockClearSubscription;
    private Disposable wbShapeLaserSubscription;
    private Disposable wbShapeAddAndDelSubscription;
    private Disposable wbMockClearCacheSubscription;

    private DocListVM docListViewModel;

    public LPShapeViewModel(PBSDKContext pbsdkContext, DocListVM docListViewModel, LPShapeReceiverListener listener) {
        super(pbsdkContext);
        this.shapeReceiver = listener;
        this.docListViewModel = docListViewModel;

    }

    /**
     * Disposes the subscriptions opened in start(); start() can subscribe again afterwards.
     */
    @Override
    public void destroy() {
        LPRxUtils.unSubscribe(wbShapeAddSubscription);
        LPRxUtils.unSubscribe(wbShapeAllSubscription);
        LPRxUtils.unSubscribe(wbShapeDelSubscription);
        LPRxUtils.unSubscribe(wbShapeUpdateSubscription);
        LPRxUtils.unSubscribe(wbShapeMockClearSubscription);
        LPRxUtils.unSubscribe(wbShapeLaserSubscription);
        LPRxUtils.unSubscribe(wbShapeAddAndDelSubscription);
        LPRxUtils.unSubscribe(wbMockClearCacheSubscription);
    }

    /**
     * Fire-and-forget request. The shape list for fileId and currentPage comes back through
     * getObservableOfShapeAll(), which start() subscribes to.
     */
    @Override
    public void requestPageAllShape(String fileId, int currentPage) {
        getPBSDKContext().getRoomServer().requestShapeAll(fileId, currentPage);
    }

    @Override
    public int getDoodlePointsEncodeType() {
        return 0;
    }

    @Override
    public void start() {

        // The map only widens the delete model to LPResRoomModel, so that it can be merged with
        // the add stream into one ordered flow of a common type.
        Flowable<LPResRoomModel> shapeDelObservable = getPBSDKContext().getRoomServer().getObservableOfShapeDel()
                .map(new Function<LPResRoomShapeDelModel, LPResRoomModel>() {
                    @Override
                    public LPResRoomModel apply(LPResRoomShapeDelModel model) {
                        return model;
                    }
                });

        // 添加与删除合并为一个流，保证处理顺序
        wbShapeAddAndDelSubscription = getPBSDKContext().getRoomServer().getObservableOfShapeAdd()
                .map(new Function<LPResRoomShapeSingleModel, LPResRoomModel>() {
                    @Override
                    public LPResRoomModel apply(LPResRoomShapeSingleModel model) {
                        return model;
                    }
                })
                .mergeWith(shapeDelObservable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPResRoomModel>() {
                    // Dispatches on the message-type string. Any type other than "shape_add" or
                    // "shape_del" is ignored.
                    @Override
                    public void call(LPResRoomModel message) {
                        Log.e("shape", message.getMessageType());
                        if (message.getMessageType().equals("shape_add")) {
                            // Casting to LPResRoomShapeSingleModel relies on "shape_add" messages
                            // coming from the add stream. After each add, the board status is
                            // reported as false.
                            shapeReceiver.updateShapeInfo((LPResRoomShapeSingleModel) message);
                            shapeReceiver.notifyPPTBoardStatus(false);
                        } else if (message.getMessageType().equals("shape_del")) {
                            LPResRoomShapeDelModel shapeDelModel = (LPResRoomShapeDelModel) message;
                            // A null or empty shapeId clears every shape. Otherwise, only that
                            // shape is deleted on the page the DocListVM currently shows, not on a
                            // page carried by the message.
                            if (TextUtils.isEmpty(shapeDelModel.shapeId)) {
                                shapeReceiver.deleteAllShape();
                            } else {
                                shapeReceiver.deleteShape(docListViewModel.getDocPageIndex(), shapeDelModel.shapeId );
                            }
                        }
                    }
                });


        wbShapeAllSubscription = getPBSDKContext().getRoomServer().getObservableOfShapeAll().observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPResRoomShapeMultipleModel>() {
                    @Override
                    public void call(LPResRoomShapeMultipleModel lpResRoomShapeListModel) {
                        // A non-empty list is drawn as a whole. An empty or null list reports the
                        // board status as true only when the document list has at most one entry.
                        // For example, an empty list with one document notifies true; with three
                        // documents, nothing is called.
                        List<LPShapeModel> list = lpResRoomShapeListModel.shapeList;
                        if (list != null && list.size() > 0) {
                            shapeReceiver.drawAllShape(lpResRoomShapeListModel);
                        } else {
                            List<LPDocListViewModel.DocModel> docList = docListViewModel.getDocList();
                            if (docList.size() <= 1) {
                                shapeReceiver.notifyPPTBoardStatus(true);
                            }
                        }
                    }
                });

        wbShapeUpdateSubscription = getPBSDKContext().getRoomServer().getObservableOfShapeUpdate().observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPResRoomShapeMultipleModel>() {
                    @Override
                    public void call(LPResRoomShapeMultipleModel lpResRoomShapeListModel) {
                        List<LPShapeModel> list = lpResRoomShapeListModel.shapeList;
                        // Update messages with a null or empty shape list are ignored.
                        if (list != null && list.size() > 0) {
                            shapeReceiver.updateShape(lpResRoomShapeListModel);
                        }
                    }
                });

        wbShapeLaserSubscription = getPBSDKContext().getRoomServer().getObservableOfShapeLaser().observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPResRoomShapeSingleModel>() {
                    @Override
                    public void call(LPResRoomShapeSingleModel shapeModel) {
                        // The received model is changed in place, giving every laser message the
                        // same fixed id and number. It is then sent through updateShapeInfo(), the
                        // same call that "shape_add" uses.
                        shapeModel.shape.id = "laser";
                        shapeModel.shape.number = "laser_shape";
                        shapeReceiver.updateShapeInfo(shapeModel);
                    }
                });

        wbMockClearCacheSubscription = getPBSDKContext().getRoomServer().getObservableOfMockClearCache().observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPMockClearCacheModel>() {
                    @Override
                    public void call(LPMockClearCacheModel shapeMockClearModel) {
                        // A mock cache clear has the same effect as a delete message with an empty
                        // shapeId: all shapes are removed.
                        shapeReceiver.deleteAllShape();
                    }
                });
    }
}
