/*
 * Carries a config response's data as a JSON string and passes it to
 * ConfigManager.processConfigJSON when processed. A null responseData leaves configJSON null, and
 * processData forwards that null.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.config.ConfigManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

public class ConfigResponseEvent extends ResponseEvent {
    private String configJSON = null;

    ConfigResponseEvent(ResponseEvent responseEvent) {
        LoggingUtil.v("Called ConfigResponseEvent.ConfigResponseEvent(ResponseEvent responseEvent)");
        try {
            // The name, type and action below are copied only if nothing earlier in this try
            // throws.
            if (responseEvent.responseData != null) {
                configJSON = responseEvent.responseData.toString();
            }
            setName(responseEvent.getName());
            setType(responseEvent.getType());
            setAction(responseEvent.getAction());
            responseData = responseEvent.responseData;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for ConfigResponseEvent");
        ConfigManager.processConfigJSON(configJSON, context);
    }

    public String getConfigJSON() {
        return configJSON;
    }
}
