/*
 * Stand-in for the ad SDK's request (the SDK is not served and ad services are not rebuilt).
 */
package com.google.ads;

public class AdRequest {
}
