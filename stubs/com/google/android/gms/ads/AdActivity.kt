// Stand-in for Google Mobile Ads' AdActivity (an ad service, not served): the activity that a
// full-screen ad runs in; this stand-in shows its ads without one.
package com.google.android.gms.ads

import android.app.Activity

class AdActivity : Activity()
