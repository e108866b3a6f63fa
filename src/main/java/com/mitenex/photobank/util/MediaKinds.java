/*
 * Media category flags, each a distinct bit: image, raw, video, audio.
 */
package com.mitenex.photobank.util;

public interface MediaKinds {
    Byte IMAGE = 0x01;
    Byte RAW = 0x02;
    Byte VIDEO = 0x04;
    Byte AUDIO = 0x08;
}
