/*
 * Robolectric test that shows a two-button CommonDialog on a bare activity and checks that the
 * confirm button carries the second label given to doubleSelect and that the single-button layout
 * is hidden. It then clicks confirm to check that the listener's ok callback runs and the dialog
 * closes. Finally it checks that UIToastUtil puts its text into a custom toast view.
 */
package com.valravia.android.zenberix_basesdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valravia.android.zenberix_basesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    @Test
    public void doubleSelectDialogAnswersOkAndToastShowsItsText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener callbacks append here, so the test can see which one ran.
        List<String> answers = new ArrayList<>();
        CommonDialog dialog = CommonDialog.getInstance(activity)
                .title("网络切换")
                .content("当前为移动网络，是否继续播放？")
                .doubleSelect("退出", "继续")
                .setAlertListener(new CommonDialog.AlertListener() {
                    @Override
                    public void ok() {
                        answers.add("ok");
                    }

                    @Override
                    public void cancel() {
                        answers.add("cancel");
                    }
                });
        dialog.show();

        TextView ok = dialog.findViewById(R.id.zenberix_common_dialog_ok);
        // The confirm view shows the second label passed to doubleSelect, not the first.
        assertEquals("继续", ok.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_single).getVisibility());
        ok.performClick();
        // get(0) throws if no callback ran, so this also fails when the click reaches no listener.
        assertEquals("ok", answers.get(0));
        // The test expects a confirm click to close the dialog as well as notify the listener.
        assertFalse(dialog.isShowing());

        UIToastUtil.getInstance().showToast(activity, "已保存到相册");
        Toast toast = ShadowToast.getLatestToast();
        // The toast's text is looked up by id in its custom view, so the instanceof check guards
        // the cast below.
        assertTrue(toast.getView().findViewById(R.id.toast_textview) instanceof TextView);
        assertEquals("已保存到相册", ((TextView) toast.getView().findViewById(R.id.toast_textview)).getText().toString());
    }
}
