// Stand-in for Google Mobile Ads (an ad service cannot be had here), under the names the app calls: AdListener, as the main
// screen's build of the SDK names it (the same listener as a).
package com.google.android.gms.ads;

public class a_2 extends a {
}
