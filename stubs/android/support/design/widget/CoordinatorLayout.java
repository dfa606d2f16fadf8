// Stand-in for the Android support library (com.android.support, not served on Maven Central), which
// the SmartRefreshLayout AARs (a support-library build) call: each class forwards to its AndroidX twin.
package android.support.design.widget;

import android.content.Context;

/** No view of the app is a support-library CoordinatorLayout; instanceof checks answer false. */
public class CoordinatorLayout extends androidx.coordinatorlayout.widget.CoordinatorLayout {
    public CoordinatorLayout(Context context) {
        super(context);
    }
}
