package com.zenberix.playback.ui.listener;

import com.google.gson.JsonObject;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.playback.model.PBDotModel;

/**
 * <p>
 * Description: IFrame操作监听器
 * <p>
 */
public interface OnIFrameOperationListener {
    /**
     * 回调视频操作事件
     *
     * @param iFrameOperationData 操作事件数据实例
     * @param videoInfo           视频业务信息实例
     */
    void onIFrameOperation(JsonObject iFrameOperationData,IVideoInfoParams videoInfo);
    /**
     * 通知知识点状态
     *
     * @param pointModel 当前知识点model
     * @param videoInfo          视频业务数据实例
     */
    void notifyPointStatus(PBDotModel pointModel, IVideoInfoParams videoInfo);

}
