// Stand-in for the ads SDK's LoadAdError, which no registry here serves: what a failed load reports.
package com.google.android.gms.ads

class LoadAdError : AdError()
