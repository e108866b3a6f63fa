package com.mitenex.photobank;

import com.mitenex.photobank.components.MessageBuilder;

/**
 * Paths start as empty strings, not null; label and icon start as null.
 */
class PathState {
    String mirrorPath, path;
    String label;
    MessageBuilder icon;
    LongPair info;
    final MainActivity activity;

    PathState(MainActivity activity) {
        path = "";
        mirrorPath = "";
        label = null;
        icon = null;
        this.activity = activity;
    }
}
