// Stand-in for the ads SDK's AdRequest, which no registry here serves: a request carries nothing.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
