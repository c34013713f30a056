// Stand-in for the Pangle SDK: the activity whose class tells that the SDK is present.
package com.bytedance.sdk.openadsdk.activity

import android.app.Activity

class TTLandingPageActivity : Activity()
