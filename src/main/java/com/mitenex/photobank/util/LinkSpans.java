package com.mitenex.photobank.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.widget.TextView;

public class LinkSpans
{
    /**
     * Only the first occurrence of linkString becomes clickable, and nothing changes if it is
     * absent. Non-spannable text is copied into a SpannableString and set back.
     */
    public static void addClickableSpan(TextView textView, String linkString, ClickAction clickAction)
    {
        CharSequence text = textView.getText();
        String str = text.toString();
        CallbackSpan callbackSpan = new CallbackSpan(clickAction);
        int i = str.indexOf(linkString);
        int j = linkString.length() + i;
        if (i != -1) {
            if ((text instanceof Spannable)) {
                ((Spannable)text).setSpan(callbackSpan, i, j, 33);
            }
            else {
                Spannable spannable = SpannableString.valueOf(text);
                ((Spannable) spannable).setSpan(callbackSpan, i, j, 33);
                textView.setText(spannable);
            }
            MovementMethod movementMethod = textView.getMovementMethod();
            // ClickableSpan only receives taps under LinkMovementMethod.
            if ((movementMethod == null) || (!(movementMethod instanceof LinkMovementMethod)))
                textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
