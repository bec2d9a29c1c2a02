package io.pelradex.sdk.events;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base tracking event: a name, an id, queue state, a timestamp, a retry reason and two Gson JSON
 * bodies. Add and get methods log and swallow every exception, so a bad key or value is dropped
 * without any error reaching the caller.
 */
public class Event {
    private static String TAG = Event.class.getSimpleName();

    // The name of the event this object represents.
    private String name;

    // An event ID.
    private long eventId;

    // Determines if the event is currently in the
    // event queue, and waiting to be sent out.
    private boolean queued;

    // The time this event was created or last set.
    private long timestamp;

    private String retryReason;

    // Persistent User Token
    private String spilToken;

    // Event data and custom data, stored as JSON objects.
    public JsonObject data;
    public JsonObject customData;
    private JsonParser jsonParser;
    // Whether a network error has already been handled for this event
    private boolean isNetworkErrorHandled = false;

    /**
     * Leaves data, customData and retryReason null. The add methods recreate missing JSON objects.
     */
    public Event() {
        jsonParser = new JsonParser();
    }

    /**
     * New Event constructor.
     */
    public Event(Context context) {
        data = new JsonObject();
        customData = new JsonObject();
        timestamp = System.currentTimeMillis();
        queued = false;
        jsonParser = new JsonParser();
        retryReason = "";
        // Captures the SDK token once, at construction time, so an event built before a token
        // change keeps the old token.
        spilToken = PelradexSDK.getInstance(context).getPelradexToken();
    }

    public static String getTAG() {
        return TAG;
    }

    public static void setTAG(String TAG) {
        LoggingUtil.v("Called Event.setTAG(String TAG)");
        Event.TAG = TAG;
    }

    /**
     * Event toString method - creates a representation of
     * the event for use in debugging.
     *
     * @return A String that represents the current Event.
     */
    @Override
    public String toString() {
       // customData may be null after the no-arg constructor, so an empty string is printed in
       // that case.
       String dataString = "";
        if ( customData != null ){
            dataString = customData.toString();
        }


        return String.format(Locale.ENGLISH, "Event: "
                        + "name=%s, "
                        + "id=%s, "
                        + "queued=%b, "
                        + "ts=%d, "
                        + "retryReason=%s, "
                        + "customData=%s",
                name, eventId, queued,
                timestamp, retryReason, dataString);
    }

    public void addData(String key, String value){

        try {
            if ( data == null){
                data = new JsonObject();
            }
            data.addProperty(key, value);
        }
        catch (Exception e){
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addData(String key, boolean value){
        try {
            if ( data == null){
                data = new JsonObject();
            }
            data.addProperty(key, value);
        }
        catch (Exception e){
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addData(String key, long value){
        try {
            if ( data == null){
                data = new JsonObject();
            }
            data.addProperty(key, value);
        }
        catch (Exception e){
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addData(String key, JSONObject value){
        try {
            if ( data == null ){
                data = new JsonObject();
            }
            // Converts the org.json value to Gson by reparsing its text. The cast fails, and is
            // caught and logged, if the parsed text is not an object.
            JsonObject valueObject = (JsonObject) jsonParser.parse(value.toString());
            data.add(key, valueObject);
        }
        catch (Exception e){
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addData(String key, JSONArray value){
        try {
            if ( data == null ){
                data = new JsonObject();
            }
            JsonArray valueArray = (JsonArray) jsonParser.parse(value.toString());
            data.add(key, valueArray);
        }
        catch (Exception e){
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addCustomData(String key, String value){

        try {
            if ( customData == null){
                customData = new JsonObject();
            }
            customData.addProperty(key, value);
        }
        catch (Exception e){
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addCustomData(String key, int value){

        try {
            if ( customData == null){
                customData = new JsonObject();
            }
            customData.addProperty(key, value);
        }
        catch (Exception e){
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addCustomData(String key, boolean value){
        try {
            if ( customData == null){
                customData = new JsonObject();
            }
            customData.addProperty(key, value);
        }
        catch (Exception e){
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }


    public void addCustomData(String key, double value){
        try {
            if ( customData == null){
                customData = new JsonObject();
            }
            customData.addProperty(key, value);
        }
        catch (Exception e){
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addCustomData(String key, long value){
        try {
            if ( customData == null){
                customData = new JsonObject();
            }
            customData.addProperty(key, value);
        }
        catch (Exception e){
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addCustomData(String key, JSONObject value){
        try {
            if ( customData == null ){
                customData = new JsonObject();
            }
            JsonObject valueObject = (JsonObject) jsonParser.parse(value.toString());
            customData.add(key, valueObject);
        }
        catch (Exception e){
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addCustomData(String key, JSONArray value){
        try {
            if ( customData == null ){
                customData = new JsonObject();
            }
            JsonArray valueArray = (JsonArray) jsonParser.parse(value.toString());
            customData.add(key, valueArray);
        }
        catch (Exception e){
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addCustomData(String key, JsonObject value){
        try {
            if ( customData == null){
                customData = new JsonObject();
            }
            customData.add(key, value);
        }
        catch (Exception e){
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    public void addCustomData(String key, JsonArray value){
        try {
            if ( customData == null ){
                customData = new JsonObject();
            }
            customData.add(key, value);
        }
        catch (Exception e){
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }
    /**
     * Returns null when the key is absent or data is null. A value that cannot be read as a string
     * is logged and also gives null.
     */
    public String getData(String key){
        try {
            if ( data == null || ! data.has(key) ){
                return null;
            }
            return data.get(key).getAsString();
        }
        catch (Exception e){
            LoggingUtil.e("error getting data " + e.getMessage());
        }
        return null;
    }

    public String getCustomDataAsString(String key){
        try {
            if ( customData == null || ! customData.has(key) ){
                return null;
            }

            return customData.get(key).getAsString();
        }
        catch (Exception e){
            LoggingUtil.e("error getting data " + e.getMessage());
        }
        return null;
    }

    /**
     * Returns 0 both when the key is missing and when the value is not numeric, so 0 cannot be
     * told apart from a missing value.
     */
    public int getCustomDataAsInt(String key){
        try {
            if ( customData == null || ! customData.has(key) ){
                return 0;
            }

            return customData.get(key).getAsInt();
        }
        catch (Exception e){
            LoggingUtil.e("error getting data " + e.getMessage());
        }
        return 0;
    }

    /**
     * Returns false for a missing key or a non-boolean value, in the same way as the int getter.
     */
    public boolean getCustomDataAsBoolean(String key){
        try {
            if ( customData == null || ! customData.has(key) ){
                return false;
            }

            return customData.get(key).getAsBoolean();
        }
        catch (Exception e){
            LoggingUtil.e("error getting data " + e.getMessage());
        }
        return false;
    }

    public String getName() {
        return name;
    }
    
    public void setName(String _name) {
        name = _name;
    }

    public long getEventId() { return eventId; }
    public void setEventId(long _eventId) { eventId = _eventId; }

    /**
     * Method that determines whether the event is in a wait queue
     * before being sent to the backend.
     *
     * @return A boolean flag that is true if the event is
     * currently in a queue awaiting to be sent to the backend.
     */
    public boolean isQueued() {
        return queued;
    }

    public void setQueued(boolean _queued) {
        queued = _queued;
    }

    public long getTimestamp(){
        return timestamp;
    }

    public void setTimestamp(long _timestamp){
        timestamp = _timestamp;
    }

    public String getRetryReason(){
        return retryReason;
    }

    /**
     * Check to see if this event has been assigned a retry reason.
     * @return Returns true if this event has been assigned a retry reason.
     */
    public boolean hasRetryReason(){
        // A null retryReason, as the no-arg constructor leaves it, counts as none.
        return retryReason != null && !"".equals(retryReason);
    }
    
    public String getSpilToken(){
        return spilToken;
    }
    
    public void setRetryReason(String _retryReason){
        LoggingUtil.d("Event setRetryReason: " +  _retryReason);
        retryReason = _retryReason;
    }

    /**
     * Method that handles a network error for this event
     * This is to be overridden by interested objects.
     * @param context app context
     */
    public void handleNetworkError(Context context) {
        // Does nothing here; overridden in the event objects that need this functionality
    }

    public boolean isNetworkErrorHandled() {
        return isNetworkErrorHandled;
    }

    /**
     * Marks that handleNetworkError has run for this event.
     */
    public void setNetworkErrorHandled(boolean networkErrorHandled) {
        isNetworkErrorHandled = networkErrorHandled;
    }
}
