package com.google.ads;

/**
 * Stand-in for the AdMob ad service's ad request (ad services are not rebuilt).
 */
public class AdRequest {
}
