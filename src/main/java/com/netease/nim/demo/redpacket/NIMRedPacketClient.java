/*
 * Shows a red packet's open dialog and its detail page. The dialog checks the packet's cached
 * status: if it can still be taken, the open button asks the activity-scoped view model to grab a
 * share on an I/O thread and handles the result on the main thread. Each grab result is passed to
 * the observer first, then either opens the detail page or swaps the button for a tip saying why
 * nothing is left. Dismissing the dialog disposes any grab still running.
 */
package com.netease.nim.demo.redpacket;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.utils.InjectorUtils;
import com.netease.nim.demo.session.redpacket.Constants;
import com.netease.nim.demo.session.redpacket.RedPacketBaseInfo;
import com.netease.nim.demo.session.redpacket.RedPacketDetailActivity;
import com.netease.nim.demo.session.redpacket.RedPacketDialogViewModel;
import com.netease.nim.demo.session.redpacket.RedPacketStatusObserver;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Opens a red packet from its message row: the open dialog (grab a share) and the detail page
 * (who got what).
 */
public class NIMRedPacketClient {

    public static void startRpDetailActivity(Activity activity, RedPacketBaseInfo info, SessionTypeEnum sessionType) {
        // The last argument is false here; only the path after a successful grab (below) passes
        // true.
        RedPacketDetailActivity.start(activity, info, sessionType.getValue(), false);
    }

    /**
     * The open dialog: a packet still to take (status 1) offers the open button, which grabs a
     * share and goes on to the detail page; otherwise it says why nothing is left. Each grab's
     * status is told to the observer (the message row caches it).
     */
    public static void startOpenRpDialog(Activity activity, SessionTypeEnum sessionType, RedPacketBaseInfo info,
                                         RedPacketStatusObserver observer) {
        // Scoped to the activity, so each dialog opened from it reuses one view model; the cast
        // throws if the activity is not a FragmentActivity.
        RedPacketDialogViewModel viewModel = new ViewModelProvider((FragmentActivity) activity,
                InjectorUtils.INSTANCE.getRedPacketDialogViewModelFactory()).get(RedPacketDialogViewModel.class);
        Dialog dialog = new Dialog(activity);
        // Must come before setContentView, since the window feature can only be requested before
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.nim_red_packet_open_dialog);
        ((TextView) dialog.findViewById(R.id.rp_open_name)).setText(activity.getString(R.string.red_packet_open_from, info.getName()));
        ((TextView) dialog.findViewById(R.id.rp_open_title)).setText(info.getTitle());
        TextView tip = dialog.findViewById(R.id.rp_open_tip);
        View open = dialog.findViewById(R.id.rp_open_button);
        View detail = dialog.findViewById(R.id.rp_open_detail);
        detail.setOnClickListener(v -> {
            dialog.dismiss();
            startRpDetailActivity(activity, info, sessionType);
        });
        // Only NO_GET shows the open button with the tip hidden; any other status hides the button
        // at once and shows the reason.
        if (info.getStatus() == Constants.RedPacketStatus.NO_GET) {
            tip.setVisibility(View.GONE);
        } else {
            showNothingLeft(dialog, info.getStatus());
        }
        // A one-element array, because the lambda can only capture effectively final locals; it
        // holds the latest grab so the dismiss listener can dispose it.
        final Disposable[] grab = new Disposable[1];
        open.setOnClickListener(v -> {
            // Disabled so a second tap cannot start a second grab while one runs; it is enabled
            // again only on error, and after a non-winning result it is hidden instead.
            open.setEnabled(false);
            grab[0] = viewModel.grabRedPack(info.getNumber())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // Reported before branching, so the message row learns the new status even
                        // when the packet turned out empty or expired.
                        observer.onRedPacketStatusChange(result.getGrabStatus());
                        if (result.getGrabStatus() == Constants.RedPacketStatus.GET_IT) {
                            dialog.dismiss();
                            RedPacketDetailActivity.start(activity, info, sessionType.getValue(), true);
                        } else {
                            // Keeps the dialog open and hides the button, so the detail link stays
                            // the only way on.
                            showNothingLeft(dialog, result.getGrabStatus());
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                        // A failed request leaves the packet open to another try.
                        open.setEnabled(true);
                        ToastUtils.showToast(activity.getString(R.string.red_packet_open_fail));
                    });
        });
        // Disposing stops a late result from touching the closed dialog or opening the detail
        // page.
        dialog.setOnDismissListener(d -> {
            if (grab[0] != null) {
                grab[0].dispose();
            }
        });
        dialog.show();
    }

    private static void showNothingLeft(Dialog dialog, int status) {
        TextView tip = dialog.findViewById(R.id.rp_open_tip);
        dialog.findViewById(R.id.rp_open_button).setVisibility(View.GONE);
        tip.setVisibility(View.VISIBLE);
        // EXPIRED shows the invalid text; every other status that reaches here shows the empty
        // text.
        tip.setText(status == Constants.RedPacketStatus.EXPIRED ? R.string.red_packet_invalid_string
                : R.string.red_packet_empty_string);
    }
}
