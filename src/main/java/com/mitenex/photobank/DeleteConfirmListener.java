/*
 * Lets the host activity veto a confirmed delete by returning false.
 */
package com.mitenex.photobank;

public interface DeleteConfirmListener {
  public boolean allowDelete();
}
