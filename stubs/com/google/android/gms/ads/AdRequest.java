// Stand-in for Google Mobile Ads' ad request: this stand-in's ads need nothing from it.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
