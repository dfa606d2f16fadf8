// Stand-in for the Android support library (com.android.support, not served on Maven Central), which
// the SmartRefreshLayout and ARouter AARs (support-library builds) call: each class forwards to its AndroidX twin.
package android.support.v4.app;

/** No fragment of the app is a support-library Fragment; instanceof checks answer false. */
public class Fragment extends androidx.fragment.app.Fragment {
}
