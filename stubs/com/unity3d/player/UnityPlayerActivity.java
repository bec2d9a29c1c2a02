// Stand-in for the Unity engine's UnityPlayerActivity: a plain Activity the SDK's Unity activity
// extends; no Unity player is built.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
