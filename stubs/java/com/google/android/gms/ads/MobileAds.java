// Stand-in for Google Mobile Ads (not served by any registry here): only the members SAMIS calls; the ad shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
