/*
 * Declares a final class Constants that has no members at all.
 */
package com.mitenex.photobank;

public final class Constants
{
}
