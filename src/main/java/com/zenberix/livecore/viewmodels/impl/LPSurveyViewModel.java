package com.zenberix.livecore.viewmodels.impl;

import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPSurveyAnswerModel;
import com.zenberix.livecore.models.imodels.IPreviousSurveyModel;
import com.zenberix.livecore.models.imodels.ISurveyReceiveModel;
import com.zenberix.livecore.models.imodels.ISurveyStatisticModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomPreviousSurveyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomSurveyReceiveModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomSurveyStatisticWrapModel;
import com.zenberix.livecore.viewmodels.SurveyVM;

import g.c.i_2;
import g.c.x.h_2;

import java.util.List;

/**
 * Maps room-server survey responses to the survey interface types. Only the previous-survey stream
 * is cached.
 */
public class LPSurveyViewModel extends LPBaseViewModel implements SurveyVM {

    private i_2<IPreviousSurveyModel> observableOfPreviousSurvey;

    public LPSurveyViewModel(LPSDKContext LPSDKContext) {
        super(LPSDKContext);
    }

    @Override
    public void destroy() {
        // Dropping the cached stream makes the next requestPreviousSurvey build a new one.
        observableOfPreviousSurvey = null;
    }

    @Override
    public i_2<ISurveyStatisticModel> getObservableOfAnswerStatistic() {
        // A new mapped stream is built on every call. Each wrapper is reduced to its
        // statisticModel.
        return getLPSDKContext().getRoomServer().getObservableOfSurveyStatistic().V(new h_2<LPResRoomSurveyStatisticWrapModel, ISurveyStatisticModel>() {
            @Override
            public ISurveyStatisticModel apply(LPResRoomSurveyStatisticWrapModel lpResRoomSurveyStatisticWrapModel) {
                return lpResRoomSurveyStatisticWrapModel.statisticModel;
            }
        });
    }

    @Override
    public i_2<ISurveyReceiveModel> getObservableOfSurveyReceive() {
        return getLPSDKContext().getRoomServer().getObservableOfSurveyReceived().V(new h_2<LPResRoomSurveyReceiveModel, ISurveyReceiveModel>() {
            @Override
            public ISurveyReceiveModel apply(LPResRoomSurveyReceiveModel lpResRoomSurveyReceiveModel) {
                return lpResRoomSurveyReceiveModel;
            }
        });
    }

    @Override
    public i_2<IPreviousSurveyModel> requestPreviousSurvey(String roomId) {
        // The mapped stream is built once and reused, so repeated calls return the same instance
        // until destroy().
        if (observableOfPreviousSurvey == null) {
            observableOfPreviousSurvey = getLPSDKContext().getRoomServer().getObservableOfPreviousSurvey().V(new h_2<LPResRoomPreviousSurveyModel, IPreviousSurveyModel>() {
                @Override
                public IPreviousSurveyModel apply(LPResRoomPreviousSurveyModel previousSurveyModel) {
                    return previousSurveyModel;
                }
            });
        }
        // The request is sent on every call, even when the stream is cached. The reply arrives on
        // the returned stream.
        getLPSDKContext().getRoomServer().requestPreviousSurvey(roomId);
        return observableOfPreviousSurvey;
    }

    @Override
    public void sendAnswer(int surveyType, String statisticId, String answerId, List<String> answerList, int answerTime) {
        getLPSDKContext().getRoomServer().sendSurveyAnswer(new LPSurveyAnswerModel(surveyType, statisticId, answerId, answerList, answerTime));
    }

}
