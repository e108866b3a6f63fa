package com.mitenex.photobank;

import com.mitenex.photobank.components.MessageBuilder;

/**
 * Folder texts start as empty strings, not null; mediaSourcePath and controlStatus start as null.
 */
class PathState {
    String mirrorFolderText, destFolderText;
    String mediaSourcePath;
    MessageBuilder controlStatus;
    LongPair sizeFileTag;
    final MainActivity activity;

    PathState(MainActivity activity) {
        destFolderText = "";
        mirrorFolderText = "";
        mediaSourcePath = null;
        controlStatus = null;
        this.activity = activity;
    }
}
