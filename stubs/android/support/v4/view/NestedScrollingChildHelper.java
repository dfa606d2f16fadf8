// Stand-in for the Android support library (com.android.support, not served on Maven Central), which
// the SmartRefreshLayout AARs (a support-library build) call: each class forwards to its AndroidX twin.
package android.support.v4.view;

import android.view.View;

public class NestedScrollingChildHelper extends androidx.core.view.NestedScrollingChildHelper {
    public NestedScrollingChildHelper(View view) {
        super(view);
    }
}
