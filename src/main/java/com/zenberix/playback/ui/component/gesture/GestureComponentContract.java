package com.zenberix.playback.ui.component.gesture;

/**
 * The gesture layer and its presenter; the layer does the seeking, brightness and volume itself.
 */
public class GestureComponentContract {

    public interface Presenter {
        void destroy();
    }

    public interface View {
        void setPresenter(Presenter presenter);
    }
}
