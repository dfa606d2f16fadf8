package com.zenberix.playback.ui.component.gesture;

/**
 * The presenter of the gesture layer: it binds itself to the view.
 */
public class GestureComponentPresenter implements GestureComponentContract.Presenter {
    private GestureComponentContract.View view;

    GestureComponentPresenter(GestureComponentContract.View view) {
        this.view = view;
        if (view != null) {
            view.setPresenter(this);
        }
    }

    @Override
    public void destroy() {
        view = null;
    }
}
