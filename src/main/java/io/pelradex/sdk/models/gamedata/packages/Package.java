/*
 * Holds a package's numeric id, its packageId string and a JSON properties object.
 */
package io.pelradex.sdk.models.gamedata.packages;

import com.google.gson.JsonObject;

/**
 * A store package; packageId is its store SKU.
 */
public class Package {
    private int id;
    private String packageId;
    private JsonObject properties;

    public int getId() {
        return id;
    }

    public String getPackageId() {
        return packageId;
    }

    /**
     * properties has only a setter, so this class writes it but offers no way to read it back.
     */
    public void setProperties(JsonObject properties) {
        this.properties = properties;
    }
}
