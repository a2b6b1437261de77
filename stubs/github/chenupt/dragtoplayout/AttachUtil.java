// Stand-in for the DragTopLayout library's AttachUtil (not served): tells whether a scrolling view is
// at its top, so that the DragTopLayout around it may take over the drag (setTouchMode).
package github.chenupt.dragtoplayout;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

public class AttachUtil {
    private AttachUtil() {
    }

    public static boolean isRecyclerViewAttach(RecyclerView view) {
        return !view.canScrollVertically(-1);
    }

    public static boolean isWebViewAttach(WebView view) {
        return view.getScrollY() == 0;
    }

    public static boolean isNestedScrollViewAttach(NestedScrollView view) {
        return view.getScrollY() == 0;
    }
}
