// Stand-in for the Android support library (com.android.support, not served on Maven Central), which
// the SmartRefreshLayout AARs (a support-library build) call: each class forwards to its AndroidX twin.
package android.support.v4.app;

/** No activity of the app is a support-library FragmentActivity; instanceof checks answer false. */
public class FragmentActivity extends androidx.fragment.app.FragmentActivity {
}
