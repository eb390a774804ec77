/*
 * Plain stand-in for the ads SDK (an ad service is not rebuilt here): it never has an ad.
 */
package com.facebook.ads;

/**
 * Empty here; the SDK's Ad declares methods such as destroy.
 */
public interface Ad {
}
