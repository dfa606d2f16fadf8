/*
 * Default recorder behaviour for subclasses to override. Feature toggles do nothing, state
 * observables complete empty, and queries return fixed values (UDP, HIGH, publish index 0, no
 * uplink server). The only real state is the operation code, which round-trips through its setter
 * and getter. sendSignal asks the SDK's media view model to send a publish message.
 */
package com.zenberix.livecore.wrapper.impl;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.wrapper.LPRecorder;

import io.reactivex.Observable;

abstract class LPRecorderBase implements LPRecorder {

    /**
     * Starts at 0 until changeOperationCode is called.
     */
    private int operationCode;

    LPSDKContext sdkContext;

    LPRecorderBase(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    @Override
    public void changeOperationCode(int operationCode) {
        this.operationCode = operationCode;
    }

    @Override
    public void closeBeautyFilter() {

    }

    @Override
    public void closeFlashLight() {

    }

    @Override
    public Observable<Boolean> getObservableOfBeautyFilterChange() {
        // Observable.empty completes at once without emitting, so subscribers never see a value.
        return Observable.empty();
    }

    @Override
    public Observable<Boolean> getObservableOfCameraOn() {
        return Observable.empty();
    }

    @Override
    public Observable<LPConstants.LPLinkType> getObservableOfLinkType() {
        return Observable.empty();
    }

    @Override
    public Observable<Boolean> getObservableOfMicOn() {
        return Observable.empty();
    }

    @Override
    public int getOperationCode() {
        return operationCode;
    }

    @Override
    public int getPublishIndex() {
        return 0;
    }

    @Override
    public LPConstants.LPResolutionType getVideoDefinition() {
        return LPConstants.LPResolutionType.HIGH;
    }

    @Override
    public void invalidVideo() {

    }

    @Override
    public boolean isBeautyFilterOn() {
        return false;
    }

    @Override
    public void openBeautyFilter() {

    }

    @Override
    public void openFlashLight() {

    }

    @Override
    public void setCaptureVideoDefinition(LPConstants.LPResolutionType type) {

    }

    @Override
    public boolean setLinkType(LPConstants.LPLinkType type) {
        return false;
    }

    @Override
    public LPConstants.LPLinkType getLinkType() {
        return LPConstants.LPLinkType.UDP;
    }

    @Override
    public LPIpAddress getUpLinkServer() {
        // Callers must handle null, since no uplink server is known at this level.
        return null;
    }

    @Override
    public Observable<LPConstants.LPResolutionType> getObservableOfVideoDefinition() {
        return Observable.empty();
    }

    void sendSignal() {
        // Requires sdkContext and its media view model to be non-null when called.
        sdkContext.getMediaVM().sendMediaPublish();
    }
}
