// Stand-in for Facebook Audience Network's Ad (com.facebook.ads): the ad service is not rebuilt here.
package com.facebook.ads;

public interface Ad {
}
