/*
 * Accepts a listed name only when it names a directory the app can read, so plain files and
 * unreadable folders are dropped.
 */
package com.mitenex.photobank;

import java.io.File;
import java.io.FilenameFilter;

class DirectoryFilter implements FilenameFilter {
  final DirectoryLoadTask task;

  DirectoryFilter(DirectoryLoadTask task) {
    this.task = task;
  }

  public boolean accept(File dir, String filename) {
    File file = new File(dir, filename);
    boolean isDir = file.isDirectory();
    if (isDir) {
      return file.canRead();
    } else {
      return false;
    }
  }
}
