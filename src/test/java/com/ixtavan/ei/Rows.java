package com.ixtavan.ei;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.widget.viewpager.popwindow.GridViewItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a list shows on its screen as laid out: one entry per row on screen, the texts a user reads in it. */
public final class Rows {
    private Rows() {
    }

    /** Each row on screen is a row high (more than nothing, at most three 48dp rows). */
    public static List<String> shown(RecyclerView list) {
        ShadowLooper.idleMainLooper();
        assertTrue("the list is " + list.getHeight() + " px high", list.isShown() && list.getHeight() > 0);
        int most = (int) (3 * 48 * list.getResources().getDisplayMetrics().density);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getTop() >= list.getHeight()) continue;
            assertTrue("a row is " + row.getHeight() + " px high", row.getHeight() > 0 && row.getHeight() <= most);
            StringBuilder text = new StringBuilder();
            texts(row, text);
            rows.add(text.toString().trim());
        }
        return rows;
    }

    private static void texts(View v, StringBuilder out) {
        if (!v.isShown() || v.getHeight() == 0) return;
        if (v instanceof TextView) out.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Picks a label in the menu that a long press or a row's "more" just opened. */
    public static void pick(int label) {
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gridView);
        String name = RuntimeEnvironment.getApplication().getString(label);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((GridViewItem) grid.getAdapter().getItem(i)).name)) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("the menu offers " + name);
    }

    /** A text reads (4.5:1) on its background, a placeholder picture of one colour. */
    public static void assertReadsOn(TextView text, int background) {
        assertReadsOn(text, background, 4.5);
    }

    /** A text reads, at the least contrast given, on its background, a placeholder picture of one colour. */
    public static void assertReadsOn(TextView text, int background, double least) {
        int back;
        try {
            back = javax.imageio.ImageIO.read(text.getResources().openRawResource(background)).getRGB(0, 0) | 0xFF000000;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        double contrast = androidx.core.graphics.ColorUtils.calculateContrast(text.getCurrentTextColor(), back);
        assertTrue(text.getText() + " reads at contrast " + contrast, contrast >= least);
    }

    /** An icon, a placeholder picture of one colour, reads at the least contrast given on the first colour behind it (up to the window's). */
    public static void assertIconReadsOn(android.widget.ImageView icon, double least) {
        int ground = 0;
        for (View v = icon; ground == 0; v = (View) v.getParent()) {
            if (v.getBackground() instanceof android.graphics.drawable.ColorDrawable) ground = ((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor();
        }
        android.graphics.Bitmap picture = ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap();
        int colour = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2) | 0xFF000000;
        double contrast = androidx.core.graphics.ColorUtils.calculateContrast(colour, ground | 0xFF000000);
        assertTrue("the icon " + Integer.toHexString(colour) + " reads at contrast " + contrast + " on " + Integer.toHexString(ground), contrast >= least);
    }
}
