// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad service is
// reached. Written from the app's calls only.
package com.google.android.gms.ads;

public class LoadAdError {
}
