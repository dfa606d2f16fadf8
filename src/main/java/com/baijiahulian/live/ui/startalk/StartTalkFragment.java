/*
 * Screen that asks a student to speak and shows live audio bars. The mic button asks the presenter
 * for permission. Once the view's onAudioAttachChanged is called with permission granted, audio
 * either goes to publishing or to local capture through AudioCapture, and a BarRenderer is added
 * to the visualizer. A single audioListener is shared by AudioCapture and BarRenderer, so captured
 * chunks and silence notices both flow back into this fragment. onDestroy undoes publishing,
 * renderers, capture and pending tip resets.
 */
package com.baijiahulian.live.ui.startalk;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.base.BaseFragment;
import com.baijiahulian.live.ui.utils.DensityUtils;

public class StartTalkFragment extends BaseFragment implements StartTalkView {

    private TextView micButton;
    private TextView tipText;
    private VisualizerView visualizer;
    private StartTalkPresenter presenter;
    private Handler handler;
    private Runnable tipRunnable;
    private StartTalkCallback audioListener;
    private AudioCapture audioCapture;
    private boolean lagFlag = false;
    /**
     * Set on the first audio-present notice; after that, all later attach notices from the
     * renderer are ignored.
     */
    private boolean speechStarted = false;

    private void showVisualizer() {
        visualizer.setVisibility(View.VISIBLE);
        micButton.setVisibility(View.GONE);
    }

    private void showTeacherListening() {
        tipText.setText("老师在听，请大声朗读");
    }

    /**
     * Shows a lag tip and schedules the normal tip to return after 2 seconds. It runs on the UI
     * thread, which the Handler created here binds to.
     */
    private void showNetworkLag() {
        if (presenter != null) {
            presenter.reportStartTalkClick("5321851419125760");
        }
        tipText.setText("网络有点卡，老师听不见啦~");
        if (handler == null) {
            handler = new Handler();
        }
        // The Runnable is reused, so onDestroy can remove it by reference.
        if (tipRunnable == null) {
            tipRunnable = new Runnable() {
                @Override
                public void run() {
                    showTeacherListening();
                }
            };
        }
        handler.postDelayed(tipRunnable, 2000);
    }


    @Override
    public void setPresenter(StartTalkPresenter presenter) {
        super.setBasePresenter(presenter);
        this.presenter = presenter;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.startTalkFragment;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initViews();
        audioCapture = new AudioCapture();
        // The callback passed to both AudioCapture and BarRenderer.
        audioListener = new StartTalkCallback() {
            @Override
            public void onAudioAttachChanged(boolean isAttach) {
                if (speechStarted) {
                    return;
                }
                // The renderer reports true once sound is heard, which locks the tip; false shows
                // a louder-please tip and reports it.
                if (isAttach) {
                    speechStarted = true;
                    tipText.setText("老师在听，请大声朗读");
                } else {
                    tipText.setText("大点声，老师听不见哦～");
                    if (presenter != null) {
                        presenter.reportStartTalkClick("5321847125010432");
                    }
                }
            }

            @Override
            public void onPublishStopped() {
                if (presenter != null) {
                    presenter.reportStartTalkClick("5321844420470784");
                }
            }

            @Override
            public void onAudioData(byte[] bytes) {
                // Forwards recorded chunks, which arrive on the capture thread, to the fragment's
                // own handler.
                StartTalkFragment.this.onAudioData(bytes);
            }
        };
        // The permission result is not used here; the flow continues when the view's
        // onAudioAttachChanged is called.
        micButton.setOnClickListener(v -> {
            if (presenter != null) {
                presenter.checkMicPermission();
            }
        });
    }

    private void initViews() {
        tipText = (TextView) rootView.findViewById(IdRes.startTalkTip);
        visualizer = (VisualizerView) rootView.findViewById(IdRes.startTalkVisualizer);
        micButton = (TextView) rootView.findViewById(IdRes.startTalkMicButton);

    }

    /**
     * Resets to the mic-off state: grey tip, mic button visible, visualizer hidden.
     */
    @Override
    public void onPublishStarted() {
        tipText.setText("麦克风未开启，老师听不见哦～");
        tipText.setTextColor(Color.parseColor("#ffa0a0a0"));
        micButton.setVisibility(View.VISIBLE);
        visualizer.setVisibility(View.GONE);
    }

    /**
     * May be called from the capture thread, so the visibility change is posted to the UI thread,
     * while the bytes go straight to the visualizer.
     */
    @Override
    public void onAudioData(byte[] data) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::showVisualizer);
        }
        if (visualizer != null) {
            visualizer.setmFFTBytes(data);
        }
    }

    /**
     * Proceeds only when a presenter exists and reports mic permission. true starts publishing
     * with audio attached; false starts local capture instead. Either way, a new 20-bar renderer
     * is added on each call.
     */
    @Override
    public void onAudioAttachChanged(boolean isAttach) {
        if (presenter != null) {
            if (presenter.checkMicPermission()) {
                if (getActivity() == null) {
                    // Without an activity, no dp conversion or UI update is possible, so nothing
                    // is started.
                    return;
                }
                presenter.reportStartTalkClick("5321842680489984");
                tipText.setText("老师在听，请大声朗读");
                tipText.setTextColor(Color.parseColor("#ffffffff"));
                if (isAttach) {
                    presenter.startPublishing();
                    presenter.attachAudio(true);
                    presenter.reportStartTalkClick("5066264434337792");
                } else {
                    audioCapture.start(audioListener);
                }
                presenter.reportStartTalkClick("5066268779702272");
                final Paint paint = new Paint();
                paint.setStrokeWidth(DensityUtils.dpToPx(getActivity(), 5.f));
                paint.setAntiAlias(true);
                paint.setColor(Color.parseColor("#ff06a2ff"));
                // 20 bars with a 5 dp stroke, 2 dp spacing and 1 dp scale; audioListener receives
                // the renderer's silence and audio-present notices.
                BarRenderer basicBarRenderer = new BarRenderer(paint, 20,
                        DensityUtils.dpToPx(getActivity(), 2f),
                        DensityUtils.dpToPx(getActivity(), 1f),
                        audioListener);
                visualizer.addRenderer(basicBarRenderer);
            }
        }

    }


    /**
     * Stops publishing and capture, drops renderers and cancels any pending tip reset. Each step
     * is guarded, because init or a lag event may never have created that object.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachAudio();
            presenter.stopPublishing();
        }
        if (visualizer != null) {
            visualizer.clearRenderers();
        }
        if (audioCapture != null) {
            audioCapture.stop();
        }
        if (handler != null) {
            handler.removeCallbacks(tipRunnable);
        }
    }


    /**
     * Lag events may arrive off the UI thread, so the tip update is posted to it.
     */
    @Override
    public void onPlayLag(int lagCount) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(StartTalkFragment.this::showNetworkLag);
    }
}
