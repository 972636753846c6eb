// Stand-in for the ad SDK's native ad type (not served by any registry).
// The app only declares a field of this type.
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
}
