/*
 * Clickable text span that passes a tap on to its ClickAction; with a null action, tapping does
 * nothing.
 */
package com.mitenex.photobank.util;

import android.text.style.ClickableSpan;
import android.view.View;

public class CallbackSpan extends ClickableSpan {
    private ClickAction mAction;

    public CallbackSpan(ClickAction clickAction) {
        this.mAction = clickAction;
    }

    @Override
    public void onClick(View widget) {
        if (this.mAction != null) {
            this.mAction.onClick();
        }
    }
}
