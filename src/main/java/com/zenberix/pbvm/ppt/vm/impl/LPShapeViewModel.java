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
import com.zenberix.wzzbvideoplayer.util.LPRxUtils;

import g.c.d_2;
import g.c.u.b.a_2;
import g.c.v.c_2;
import g.c.x.h_2;

import java.util.List;

/**
 * 画笔逻辑
 */
public class LPShapeViewModel extends PBBaseViewModel implements ShapeVM {

    private LPShapeReceiverListener shapeReceiver;

    private c_2 wbShapeAddSubscription;
    private c_2 wbShapeAllSubscription;
    private c_2 wbShapeDelSubscription;
    private c_2 wbShapeUpdateSubscription;
    private c_2 wbShapeMockClearSubscription;
    private c_2 wbShapeLaserSubscription;
    private c_2 wbShapeAddAndDelSubscription;
    private c_2 wbMockClearCacheSubscription;

    private DocListVM docListViewModel;

    public LPShapeViewModel(PBSDKContext pbsdkContext, DocListVM docListViewModel, LPShapeReceiverListener listener) {
        super(pbsdkContext);
        this.shapeReceiver = listener;
        this.docListViewModel = docListViewModel;

    }

    @Override
    public void destroy() {
        LPRxUtils.dispose(wbShapeAddSubscription);
        LPRxUtils.dispose(wbShapeAllSubscription);
        LPRxUtils.dispose(wbShapeDelSubscription);
        LPRxUtils.dispose(wbShapeUpdateSubscription);
        LPRxUtils.dispose(wbShapeMockClearSubscription);
        LPRxUtils.dispose(wbShapeLaserSubscription);
        LPRxUtils.dispose(wbShapeAddAndDelSubscription);
        LPRxUtils.dispose(wbMockClearCacheSubscription);
    }

    @Override
    public void requestPageAllShape(String fileId, int currentPage) {
        getPBSDKContext().getRoomServer().requestShapeAll(fileId, currentPage);
    }

    @Override
    public int getDoodlePointsEncodeType() {
        // Always 0. This class never chooses another encoding.
        return 0;
    }

    @Override
    public void start() {

        // Widens delete messages to LPResRoomModel so they can be merged with the add stream
        // below.
        d_2<LPResRoomModel> shapeDelObservable = getPBSDKContext().getRoomServer().getObservableOfShapeDel()
                .D(new h_2<LPResRoomShapeDelModel, LPResRoomModel>() {
                    @Override
                    public LPResRoomModel apply(LPResRoomShapeDelModel model) {
                        return model;
                    }
                });

        // 添加与删除合并为一个流，保证处理顺序
        wbShapeAddAndDelSubscription = getPBSDKContext().getRoomServer().getObservableOfShapeAdd()
                .D(new h_2<LPResRoomShapeSingleModel, LPResRoomModel>() {
                    @Override
                    public LPResRoomModel apply(LPResRoomShapeSingleModel model) {
                        return model;
                    }
                })
                .F(shapeDelObservable)
                .G(a_2.a())
                .W(new LPBackPressureBufferedSubscriber<LPResRoomModel>() {
                    @Override
                    public void call(LPResRoomModel message) {
                        Log.e("shape", message.getMessageType());
                        if (message.getMessageType().equals("shape_add")) {
                            shapeReceiver.updateShapeInfo((LPResRoomShapeSingleModel) message);
                            shapeReceiver.notifyPPTBoardStatus(false);
                        } else if (message.getMessageType().equals("shape_del")) {
                            LPResRoomShapeDelModel shapeDelModel = (LPResRoomShapeDelModel) message;
                            // A null or empty shapeId clears every shape. Otherwise the shape is
                            // removed from the document page current at handling time, not from a
                            // page carried by the message.
                            if (TextUtils.isEmpty(shapeDelModel.shapeId)) {
                                shapeReceiver.deleteAllShape();
                            } else {
                                shapeReceiver.deleteShape(docListViewModel.getDocPageIndex(), shapeDelModel.shapeId );
                            }
                        }
                    }
                });


        wbShapeAllSubscription = getPBSDKContext().getRoomServer().getObservableOfShapeAll().G(a_2.a())
                .W(new LPBackPressureBufferedSubscriber<LPResRoomShapeMultipleModel>() {
                    @Override
                    public void call(LPResRoomShapeMultipleModel lpResRoomShapeListModel) {
                        // A null or empty list draws nothing. The board status is set to true only
                        // when the document list has at most one entry. getDocList() must not
                        // return null here.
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

        wbShapeUpdateSubscription = getPBSDKContext().getRoomServer().getObservableOfShapeUpdate().G(a_2.a())
                .W(new LPBackPressureBufferedSubscriber<LPResRoomShapeMultipleModel>() {
                    @Override
                    public void call(LPResRoomShapeMultipleModel lpResRoomShapeListModel) {
                        // Updates with a null or empty shape list are dropped without telling the
                        // receiver.
                        List<LPShapeModel> list = lpResRoomShapeListModel.shapeList;
                        if (list != null && list.size() > 0) {
                            shapeReceiver.updateShape(lpResRoomShapeListModel);
                        }
                    }
                });

        wbShapeLaserSubscription = getPBSDKContext().getRoomServer().getObservableOfShapeLaser().G(a_2.a())
                .W(new LPBackPressureBufferedSubscriber<LPResRoomShapeSingleModel>() {
                    @Override
                    public void call(LPResRoomShapeSingleModel shapeModel) {
                        // Overwrites the incoming model in place. Every laser event reaches the
                        // receiver with the same fixed id and number.
                        shapeModel.shape.id = "laser";
                        shapeModel.shape.number = "laser_shape";
                        shapeReceiver.updateShapeInfo(shapeModel);
                    }
                });

        // A mock clear-cache message always removes all shapes, whatever its content.
        wbMockClearCacheSubscription = getPBSDKContext().getRoomServer().getObservableOfMockClearCache().G(a_2.a())
                .W(new LPBackPressureBufferedSubscriber<LPMockClearCacheModel>() {
                    @Override
                    public void call(LPMockClearCacheModel shapeMockClearModel) {
                        shapeReceiver.deleteAllShape();
                    }
                });
    }
}
