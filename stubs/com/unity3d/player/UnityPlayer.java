// Stand-in for the Unity engine's UnityPlayer: the only call the SDK makes is UnitySendMessage,
// which here prints each message and logs it so an example or test can read what the game got.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String object, String method, String data) {
        String line = "UnitySendMessage " + object + "." + method + " " + data;
        System.out.println(line);
        Log.i("Unity", line);
    }
}
