/*
 * Connects whiteboard shape traffic on the room server with a shape receiver that draws it.
 * Outgoing calls (erase the page, request a page's shapes, add a shape) go straight to the room
 * server. start subscribes to the incoming add, delete, full-page, update and laser streams, plus
 * the global clear-cache subject, and moves each onto the Android main thread before calling the
 * receiver. The current page comes from the doc list view model, and destroy disposes the
 * disposables that start stored in fields.
 */
package com.zenberix.livecore.viewmodels.impl;

import android.text.TextUtils;
import android.util.Log;

import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPShapeModel;
import com.zenberix.livecore.models.roomresponse.LPMockClearCacheModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.zenberix.livecore.utils.LPBackPressureBufferedSubscriber;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.viewmodels.DocListVM;
import com.zenberix.livecore.viewmodels.ShapeVM;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class LPShapeViewModel extends LPBaseViewModel implements ShapeVM {

    private ShapeVM.LPShapeReceiverListener shapeReceiver;

    private DocListVM docListViewModel;

    private Disposable wbShapeAddSubscription;
    private Disposable wbShapeAllSubscription;
    private Disposable wbShapeDelSubscription;
    private Disposable wbShapeUpdateSubscription;
    private Disposable wbShapeMockClearSubscription;
    private Disposable wbShapeLaserSubscription;
    /**
     * One subscription covers both the add stream and the delete stream, which start merges.
     */
    private Disposable wbShapeAddAndDelSubscription;

    public LPShapeViewModel(LPSDKContext LPSDKContext, DocListVM docListViewModel, ShapeVM.LPShapeReceiverListener shapeReceiver) {
        super(LPSDKContext);
        this.shapeReceiver = shapeReceiver;
        this.docListViewModel = docListViewModel;
    }

    @Override
    public void destroy() {
        LPRxUtils.unSubscribe(wbShapeAddSubscription);
        LPRxUtils.unSubscribe(wbShapeAllSubscription);
        LPRxUtils.unSubscribe(wbShapeDelSubscription);
        LPRxUtils.unSubscribe(wbShapeUpdateSubscription);
        LPRxUtils.unSubscribe(wbShapeMockClearSubscription);
        LPRxUtils.unSubscribe(wbShapeLaserSubscription);
        LPRxUtils.unSubscribe(wbShapeAddAndDelSubscription);
    }

    //feature：画布相关
    @Override
    public void eraseAllShape() {
        LPResRoomShapeDelModel resRoomShapeDelModel = new LPResRoomShapeDelModel();
        // The doc list entry at getDocPageIndex supplies both the doc id and its page number, so
        // the erase targets whichever page the doc list currently points at.
        resRoomShapeDelModel.docId = docListViewModel.getDocList().get(docListViewModel.getDocPageIndex()).docId;
        resRoomShapeDelModel.page = docListViewModel.getDocList().get(docListViewModel.getDocPageIndex()).index;
        // An empty shape id is what the incoming delete handler in start checks with
        // TextUtils.isEmpty to clear all shapes instead of one.
        resRoomShapeDelModel.shapeId = "";
        getLPSDKContext().getRoomServer().requestShapeDel(resRoomShapeDelModel);
    }

    @Override
    public void requestPageAllShape(String docId, int pageIndex) {
        // This only sends the request. The reply arrives through the shape-all stream subscribed
        // in start.
        getLPSDKContext().getRoomServer().requestShapeAll(docId, pageIndex);
    }

    @Override
    public void requestShapeAdd(LPResRoomShapeSingleModel shape) {
        getLPSDKContext().getRoomServer().requestShapeAdd(shape);
    }

    @Override
    public void start() {
        // Delete events are upcast to the common LPResRoomModel type so they can be merged with
        // the add stream below.
        Flowable<LPResRoomModel> obserableOfShapeOpt = getLPSDKContext().getRoomServer().getObservableOfShapeDel().map(new Function<LPResRoomShapeDelModel, LPResRoomModel>() {
            @Override
            public LPResRoomModel apply(LPResRoomShapeDelModel resRoomAddShapeModel) {
                return resRoomAddShapeModel;
            }
        });
        // shape additions and deletions share one stream so they are handled in order
        wbShapeAddAndDelSubscription = getLPSDKContext().getRoomServer().getObservableOfShapeAdd()
                .map(new Function<LPResRoomShapeSingleModel, LPResRoomModel>() {
                    @Override
                    public LPResRoomModel apply(LPResRoomShapeSingleModel resRoomAddShapeModel) {
                        return resRoomAddShapeModel;
                    }
                }).mergeWith(obserableOfShapeOpt)
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPBackPressureBufferedSubscriber<LPResRoomModel>() {
                    @Override
                    public void call(LPResRoomModel resRoomModel) {
                        Log.e("shape", resRoomModel.getMessageType());
                        // Dispatch relies on getMessageType. A type other than these two is logged
                        // and otherwise ignored.
                        if (resRoomModel.getMessageType().equals("shape_add")) {
                            LPResRoomShapeSingleModel resRoomAddShapeModel = (LPResRoomShapeSingleModel) resRoomModel;
                            shapeReceiver.updateShapeInfo(resRoomAddShapeModel);
                            // Every added shape reports the board status as false. The shape-all
                            // handler reports true only for an empty page when the doc list has at
                            // most one entry.
                            shapeReceiver.notifyPPTBoardStatus(false);
                        } else if (resRoomModel.getMessageType().equals("shape_del")) {
                            LPResRoomShapeDelModel resRoomDelShapeModel = (LPResRoomShapeDelModel) resRoomModel;
                            if (TextUtils.isEmpty(resRoomDelShapeModel.shapeId)) {
                                shapeReceiver.deleteAllShape();
                            } else {
                                // A single delete is applied to the page currently selected in the
                                // doc list, not to any page carried in the message.
                                shapeReceiver.deleteShape(docListViewModel.getDocPageIndex(), resRoomDelShapeModel.shapeId);
                            }
                        }
                    }
                });
        wbShapeAllSubscription = getLPSDKContext().getRoomServer().getObservableOfShapeAll().observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<LPResRoomShapeMultipleModel>() {
            @Override
            public void call(LPResRoomShapeMultipleModel resRoomShapeMultipleModel) {
                // A non-empty list is handed to drawAllShape. A null or empty list draws nothing
                // and, only when the doc list holds zero or one entry, reports the board status as
                // true; with two or more docs nothing is called.
                if (resRoomShapeMultipleModel.shapeList != null && resRoomShapeMultipleModel.shapeList.size() > 0) {
                    shapeReceiver.drawAllShape(resRoomShapeMultipleModel);
                } else if (docListViewModel.getDocList().size() <= 1) {
                    shapeReceiver.notifyPPTBoardStatus(true);
                }
            }
        }
        );

        wbShapeUpdateSubscription = getLPSDKContext().getRoomServer().getObservableOfShapeUpdate().observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPBackPressureBufferedSubscriber<LPResRoomShapeMultipleModel>() {
            @Override
            public void call(LPResRoomShapeMultipleModel resRoomUpdateShapeModel) {
                // A null or empty update list is dropped without calling the receiver.
                if (resRoomUpdateShapeModel.shapeList != null && resRoomUpdateShapeModel.shapeList.size() > 0) {
                    shapeReceiver.updateShape(resRoomUpdateShapeModel);
                }
            }
        });

        wbShapeLaserSubscription = getLPSDKContext().getRoomServer().getObservableOfShapeLaser().observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPBackPressureBufferedSubscriber<LPResRoomShapeSingleModel>() {
            @Override
            public void call(LPResRoomShapeSingleModel resRoomLaserShapeModel) {
                // The incoming shape is changed in place, with its id and number overwritten by
                // fixed laser values. Every laser event therefore reaches updateShapeInfo with the
                // same id and number, whatever the server sent.
                LPShapeModel shape = resRoomLaserShapeModel.shape;
                shape.id = "laser";
                shape.number = "laser_shape";
                shapeReceiver.updateShapeInfo(resRoomLaserShapeModel);
            }
        });
        Observable<LPMockClearCacheModel> observableOfClearCache = getLPSDKContext().getGlobalVM().getPublishSubjectMockClearCache();
        // The global clear-cache subject may be null. In that case no clear subscription is made
        // and its field stays null.
        if (observableOfClearCache != null) {
            wbShapeMockClearSubscription = observableOfClearCache.observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<LPMockClearCacheModel>() {
                @Override
                public void call(LPMockClearCacheModel model) {
                    // Any clear-cache event wipes all shapes, whatever the model holds.
                    shapeReceiver.deleteAllShape();
                }
            });

        }
    }

    @Override
    public int getDoodlePointsEncodeType() {
        return 0;
    }
}
