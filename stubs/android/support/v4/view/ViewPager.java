// Stand-in for the Android support library (com.android.support, not served on Maven Central), which
// the SmartRefreshLayout and ARouter AARs (support-library builds) call: each class forwards to its AndroidX twin.
package android.support.v4.view;

import android.content.Context;

/** No view of the app is a support-library ViewPager; instanceof checks answer false. */
public class ViewPager extends androidx.viewpager.widget.ViewPager {
    public ViewPager(Context context) {
        super(context);
    }
}
