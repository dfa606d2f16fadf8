// Stand-in for the Android support library (com.android.support, not served on Maven Central), which
// the SmartRefreshLayout AARs (a support-library build) call: each class forwards to its AndroidX twin.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
