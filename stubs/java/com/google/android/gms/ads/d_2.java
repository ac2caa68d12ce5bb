// Stand-in for Google Mobile Ads (an ad service cannot be had here), under the names the app calls: AdRequest.
package com.google.android.gms.ads;

public class d_2 {
}
