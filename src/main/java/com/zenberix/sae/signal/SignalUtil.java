package com.zenberix.sae.signal;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches in signal lists kept in time order.
 */
public class SignalUtil {

    /**
     * The index of the first signal after time (or, with includeEqual, at or after it). A slice
     * [search(from), search(to)) thus holds the signals in (from, to].
     */
    public static int searchSignal(List<? extends Signal> signals, int time, boolean includeEqual) {
        int low = 0;
        int high = signals.size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            int t = signals.get(mid).getTime();
            boolean before = includeEqual ? t < time : t <= time;
            if (before) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return low;
    }

    /**
     * The index of the last signal at or before time; the list's size when there is none.
     */
    public static int searchNearBySignal(List<? extends Signal> signals, int time) {
        int index = searchSignal(signals, time, false) - 1;
        return index < 0 ? signals.size() : index;
    }

    public static <T extends Signal> List<T> subList(List<T> signals, int from, int to) {
        from = Math.max(0, from);
        to = Math.min(signals.size(), to);
        if (from >= to) {
            return new ArrayList<>();
        }
        return new ArrayList<>(signals.subList(from, to));
    }
}
