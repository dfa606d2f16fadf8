// Stand-in for the Android support library (com.android.support, not served on Maven Central), which
// the SmartRefreshLayout and ARouter AARs (support-library builds) call: each class forwards to its AndroidX twin.
package android.support.v4.view;

public interface NestedScrollingChild extends androidx.core.view.NestedScrollingChild {
}
