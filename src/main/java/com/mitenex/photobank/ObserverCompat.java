/*
 * Wraps the layout listener removal that exists from Jelly Bean on.
 */
package com.mitenex.photobank;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ViewTreeObserver;

class ObserverCompat {
    /**
     * Callers must check SDK_INT first, because older releases lack this method.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        observer.removeOnGlobalLayoutListener(listener);
    }
}
