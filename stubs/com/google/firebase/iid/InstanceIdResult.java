// Stand-in for Firebase's InstanceIdResult: the instance id and push token handed back by
// FirebaseInstanceId.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
