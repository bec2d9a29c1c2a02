// Stand-in for the prime31 Unity plug-in host activity: a plain Activity the SDK's activity extends.
package com.prime31;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity {
}
