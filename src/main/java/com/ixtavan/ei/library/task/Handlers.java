package com.ixtavan.ei.library.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Handlers on the main thread (of the context's main looper). */
public class Handlers {
    public static Handler newHandler(Context context) {
        return new Handler(context == null ? Looper.getMainLooper() : context.getMainLooper());
    }
}
