/*
 * Exposes survey traffic from the room server as observables of interface types, and sends answers
 * and previous-survey requests back to it. The statistic stream unwraps each wrapper to its inner
 * statistic model. The receive and previous-survey streams pass each model through, typed as its
 * interface. The previous-survey observable is built once and cached until destroy clears it.
 */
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

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

public class LPSurveyViewModel extends LPBaseViewModel implements SurveyVM {

    /**
     * Cached mapped stream reused by repeated requestPreviousSurvey calls. It is null before the
     * first call and after destroy.
     */
    private Observable<IPreviousSurveyModel> observableOfPreviousSurvey;

    public LPSurveyViewModel(LPSDKContext LPSDKContext) {
        super(LPSDKContext);
    }

    @Override
    public void destroy() {
        observableOfPreviousSurvey = null;
    }

    @Override
    public Observable<ISurveyStatisticModel> getObservableOfAnswerStatistic() {
        // A new mapped observable is built on each call. Nothing is cached, so destroy has no
        // effect on it.
        return getLPSDKContext().getRoomServer().getObservableOfSurveyStatistic().map(new Function<LPResRoomSurveyStatisticWrapModel, ISurveyStatisticModel>() {
            @Override
            public ISurveyStatisticModel apply(LPResRoomSurveyStatisticWrapModel lpResRoomSurveyStatisticWrapModel) {
                return lpResRoomSurveyStatisticWrapModel.statisticModel;
            }
        });
    }

    @Override
    public Observable<ISurveyReceiveModel> getObservableOfSurveyReceive() {
        return getLPSDKContext().getRoomServer().getObservableOfSurveyReceived().map(new Function<LPResRoomSurveyReceiveModel, ISurveyReceiveModel>() {
            @Override
            public ISurveyReceiveModel apply(LPResRoomSurveyReceiveModel lpResRoomSurveyReceiveModel) {
                return lpResRoomSurveyReceiveModel;
            }
        });
    }

    @Override
    public Observable<IPreviousSurveyModel> requestPreviousSurvey(String roomId) {
        // The mapped stream is built lazily on the first call. Later calls reuse it and only send
        // the request again for the given room.
        if (observableOfPreviousSurvey == null) {
            observableOfPreviousSurvey = getLPSDKContext().getRoomServer().getObservableOfPreviousSurvey().map(new Function<LPResRoomPreviousSurveyModel, IPreviousSurveyModel>() {
                @Override
                public IPreviousSurveyModel apply(LPResRoomPreviousSurveyModel previousSurveyModel) {
                    return previousSurveyModel;
                }
            });
        }
        getLPSDKContext().getRoomServer().requestPreviousSurvey(roomId);
        return observableOfPreviousSurvey;
    }

    @Override
    public void sendAnswer(int surveyType, String statisticId, String answerId, List<String> answerList, int answerTime) {
        // The arguments are packed into one answer model in the order given and sent as is, with
        // no checks here.
        getLPSDKContext().getRoomServer().sendSurveyAnswer(new LPSurveyAnswerModel(surveyType, statisticId, answerId, answerList, answerTime));
    }

}
