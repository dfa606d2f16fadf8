// Stand-in for the support library's ScrollingView (not in this build): SmartRefreshLayout only checks
// views against it with instanceof; AndroidX views implement androidx.core.view.ScrollingView instead.
package android.support.v4.view;

public interface ScrollingView {
    int computeHorizontalScrollRange();

    int computeHorizontalScrollOffset();

    int computeHorizontalScrollExtent();

    int computeVerticalScrollRange();

    int computeVerticalScrollOffset();

    int computeVerticalScrollExtent();
}
