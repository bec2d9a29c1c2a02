/*
 * An event whose name is picked by one of four setters: requesting user data, merging user data,
 * requesting other users' game states or updating the game state. The constructor passes the
 * context to Event and only logs, so a setter must run before the event carries any of these
 * names.
 */
package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * User data event. The name is not set by the constructor; one of the setters gives it.
 */
public class UserDataEvent extends Event {

    public static final String RequestUserData="requestUserData";
    public static final String MergeUserData="mergeUserData";
    public static final String RequestOtherUsersGameState="requestOtherUsersGameState";
    public static final String UpdateGameState="updateGameState";

    public void setRequestUserData() { this.setName(RequestUserData);}
    public void setMergeUserData() { this.setName(MergeUserData);}
    public void setRequestOtherUsersGameState() { this.setName(RequestOtherUsersGameState);}
    public void setUpdateGameState() { this.setName(UpdateGameState);}

    public UserDataEvent(Context context) {
        super(context);
        LoggingUtil.v("Called UserDataEvent.constructor()");
    }
}
