/*
 * Declares the BackupTarget enum with three constants: DEST, MIRROR and BOTH.
 */
package com.mitenex.photobank;

enum BackupTarget {DEST, MIRROR, BOTH}
