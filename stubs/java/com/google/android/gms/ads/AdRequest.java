// Stand-in for Google Mobile Ads (not served by any registry here): only the members SAMIS calls; the ad shows nothing.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
