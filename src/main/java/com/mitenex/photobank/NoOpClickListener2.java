/*
 * A dialog click listener whose onClick does nothing for any button.
 */
package com.mitenex.photobank;

import android.content.DialogInterface;

final class NoOpClickListener2 implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing
    }
}
