// Stand-in for the ads SDK's MobileAds, which no registry here serves: there is nothing to set up,
// so initialising completes at once.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun initialize(context: Context, listener: () -> Unit) {
        listener()
    }
}
