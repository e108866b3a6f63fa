/*
 * Makes the first occurrence of a substring in a TextView tappable, so that tapping it runs a
 * ClickAction through a CallbackSpan.
 */
package com.mitenex.photobank.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.widget.TextView;

public class LinkSpans
{
    public static void addClickableSpan(TextView textView, String linkString, ClickAction clickAction)
    {
        CharSequence text = textView.getText();
        String str = text.toString();
        CallbackSpan callbackSpan = new CallbackSpan(clickAction);
        int start = str.indexOf(linkString);
        int end = linkString.length() + start;
        // If the substring is not found, the text and the movement method are left unchanged.
        if (start != -1) {
            // Text that is already spannable is marked in place. Otherwise a spannable copy is
            // marked and set back on the view.
            if ((text instanceof Spannable)) {
                ((Spannable)text).setSpan(callbackSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else {
                Spannable spannable = SpannableString.valueOf(text);
                spannable.setSpan(callbackSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spannable);
            }
            MovementMethod movementMethod = textView.getMovementMethod();
            // Taps on clickable spans are only delivered while a LinkMovementMethod is installed,
            // so one is set unless it is already present.
            if ((movementMethod == null) || (!(movementMethod instanceof LinkMovementMethod)))
                textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
