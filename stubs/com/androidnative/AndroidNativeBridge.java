// Stand-in for the Android Native Unity plug-in host activity: a plain Activity the SDK's activity
// extends.
package com.androidnative;

import android.app.Activity;

public class AndroidNativeBridge extends Activity {
}
