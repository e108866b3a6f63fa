/*
 * Callback with no arguments, run when a linked span of text is tapped.
 */
package com.mitenex.photobank.util;

public interface ClickAction {

    public void onClick();
}
