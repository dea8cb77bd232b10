// Stand-in for the ads SDK's AdError, which no registry here serves.
package com.google.android.gms.ads

open class AdError
