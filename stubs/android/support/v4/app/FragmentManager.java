// Stand-in for the Android support library (com.android.support, not served on Maven Central), which
// the SmartRefreshLayout AARs (a support-library build) call: each class forwards to its AndroidX twin.
package android.support.v4.app;

import java.util.Collections;
import java.util.List;

/** Never reached: no activity of the app is a support-library FragmentActivity. */
public abstract class FragmentManager {
    public List<Object> getFragments() {
        return Collections.emptyList();
    }
}
