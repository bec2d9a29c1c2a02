// Stand-in for Firebase Remote Config's value: the text of a key's value, read as the type asked
// for, and where it came from (a FirebaseRemoteConfig.VALUE_SOURCE_* constant).
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    boolean asBoolean();

    double asDouble();

    long asLong();

    String asString();

    int getSource();
}
