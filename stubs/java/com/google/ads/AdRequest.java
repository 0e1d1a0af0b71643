package com.google.ads;

/**
 * Stand-in for AdMob's AdRequest: an ad request with no targeting.
 */
public class AdRequest {
}
