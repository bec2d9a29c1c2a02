package io.pelradex.sdk.mission;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.MissionEvent;
import io.pelradex.sdk.models.mission.Container;
import io.pelradex.sdk.models.mission.Mission;
import io.pelradex.sdk.models.mission.MissionsConfiguration;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Process-wide singleton, built lazily with double-checked locking on a volatile field.
 */
public class MissionConfigurationManager {

    /**
     * Instance of {@link MissionConfigurationManager}
     */
    private static volatile MissionConfigurationManager mInstance = null;

    /**
     * This object is used for synchronization
     */
    private final static Object lock = new Object();

    //feature name of missions
    public final static String FEATURE_NAME = "missions";

    private MissionsConfiguration missionConfiguration = null;

    /**
     * Ensures the LoadFailed error is reported at most once until the manager is reset.
     */
    public boolean loadFailedFired;

    private Context context;

    private Gson gson;
    private StorageUtil storageUtil;

    /**
     * Creates the manager
     *
     * @param context application context
     */
    private MissionConfigurationManager(final Context context) {
        this.context = context;
        this.gson = PelradexSDK.getInstance(context).getGson();
        this.storageUtil = PelradexSDK.getInstance(context).getStorageUtil();
    }

    /**
     * Returns the instance of MissionConfigurationManager, creating it if needed
     *
     * @param context can be application or activity context
     * @return initialized {@link MissionConfigurationManager} object
     * @see MissionConfigurationManager
     */
    public static MissionConfigurationManager getInstance(Context context) {

        if (mInstance == null) {
            synchronized (lock) {
                if(mInstance == null) {
                    mInstance = new MissionConfigurationManager(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * Call Mission configuration request
     *
     */
    public void requestMissionConfig() {

        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
            return;

        MissionEvent missionEvent = new MissionEvent(context);

        missionEvent.setRequestMissionConfig();

        PelradexSDK.getInstance(context).trackEvent(missionEvent, null);
    }

    public void processMissionConfig(ArrayList<Container> containers, ArrayList<Mission> missions) {

        // A null list is treated as a server error and the stored configuration is left unchanged.
        if (containers == null || missions == null) {
            PelradexSDK.getInstance(context).getMissionConfigurationCallbacks().missionConfigurationError(ErrorCodes.MissionConfigurationServerError);
            return;
        }

        MissionsConfiguration missionsConfiguration = getMissionConfiguration();

        // Without a base configuration the server update is dropped; getMissionConfiguration has
        // already reported LoadFailed.
        if (missionsConfiguration == null) {
            return;
        }

        missionsConfiguration.setContainers(containers);
        missionsConfiguration.setMissions(missions);

        updateMissionConfiguration(missionsConfiguration);

        // The callback payload is re-read through the SDK accessors, so it passes the feature
        // check again.
        if (missionsConfiguration.getMissions().isEmpty())
            PelradexSDK.getInstance(context).getMissionConfigurationCallbacks().missionConfigurationNotAvailable();
        else {
            PelradexSDK.getInstance(context).getMissionConfigurationCallbacks().missionConfigurationAvailable(PelradexSDK.getInstance(context).getGson().toJson(PelradexSDK.getInstance(context).getContainersConfiguration()), PelradexSDK.getInstance(context).getGson().toJson(PelradexSDK.getInstance(context).getMissionsConfiguration(null)));
        }

    }

    /**
     * Gets mission configuration for the game including containers and missions as well as mission prerequisites
     *
     * @return {@link MissionsConfiguration} object
     * @see MissionsConfiguration
     */
    public MissionsConfiguration getMissionConfiguration() {

        if (missionConfiguration != null) {
            return missionConfiguration;
        }

        String missionConfigurationJSON = storageUtil.getString("spilMissionConfiguration", null);

        if (missionConfigurationJSON != null) {
            missionConfiguration = gson.fromJson(missionConfigurationJSON, MissionsConfiguration.class);
            return missionConfiguration;
        }

        missionConfigurationJSON = loadMissionConfigFromAssets();

        if (missionConfigurationJSON != null && missionConfigurationJSON.length() > 0) {
            missionConfiguration = gson.fromJson(missionConfigurationJSON, MissionsConfiguration.class);

            storageUtil.putString("spilMissionConfiguration", gson.toJson(missionConfiguration));

            return missionConfiguration;
        }

        if(loadFailedFired) {
            return null;
        }

        PelradexSDK.getInstance(context).getMissionConfigurationCallbacks().missionConfigurationError(ErrorCodes.LoadFailed);

        loadFailedFired = true;

        return null;
    }

    public ArrayList<Container> getContainersConfiguration() {

        // If no configuration could be loaded, this and the other lookups below answer as with
        // the feature off.
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME) || getMissionConfiguration() == null)
            return new ArrayList<Container>();

        return getMissionConfiguration().getContainers();
    }

    public Container getContainerConfiguration(String containerId) {

        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME) || getMissionConfiguration() == null)
            return null;

        ArrayList<Container> containers = getMissionConfiguration().getContainers();

        for(Container container: containers) {
            if(container.getContainerId().equals(containerId)) {
                return container;
            }
        }

        return null;
    }

    /**
     * Gets a list of items that correspond to the unique identifier of a container to render
     *
     * @param containerId mission container id
     * @return list of {@link Mission} objects
     * @see Mission
     */
    public ArrayList<Mission> getMissionsConfiguration(String containerId) {

        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME) || getMissionConfiguration() == null)
            return new ArrayList<Mission>();

        if(containerId == null)
            return getMissionConfiguration().getMissions();

        ArrayList<Mission> missions = new ArrayList<>();

        for(Mission mission: getMissionConfiguration().getMissions()) {

            if(mission.getContainerId().equals(containerId)) {
                missions.add(mission);
            }
        }

        return missions;
    }

    /**
     * Gets a list of missions whose prerequisites contain the given mission identifiers
     *
     * @param missionIds list of mission identifiers
     * @return list of {@link Mission} objects
     * @see Mission
     */
    public ArrayList<Mission> getMissionsConfigurationWithPrerequisites(ArrayList<String> missionIds){

        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME) || getMissionConfiguration() == null)
            return new ArrayList<Mission>();

        if(missionIds == null || missionIds.size() == 0)
            return new ArrayList<Mission>();

        ArrayList<Mission> missions = new ArrayList<>();

        // A mission that matches several of the given ids is added once for each match.
        for(Mission mission: getMissionConfiguration().getMissions()) {

            for(String missionId: missionIds) {
                if(mission.getMissionPrerequisites().contains(missionId)) {
                    missions.add(mission);
                }
            }
        }

        return missions;
    }

    /**
     * Gets a list of missions whose unlocks contain the given mission identifiers
     *
     * @param missionIds list of mission identifiers
     * @return list of {@link Mission} objects
     * @see Mission
     */
    public ArrayList<Mission> getMissionsConfigurationWithUnlocks(ArrayList<String> missionIds){

        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME) || getMissionConfiguration() == null)
            return new ArrayList<Mission>();


        if(missionIds == null || missionIds.size() == 0)
            return new ArrayList<Mission>();


        ArrayList<Mission> missions = new ArrayList<>();

        for(Mission mission: getMissionConfiguration().getMissions()) {

            for(String missionId: missionIds) {
                if(mission.getMissionUnlocks().contains(missionId)) {
                    missions.add(mission);
                }
            }
        }

        return missions;
    }

    /**
     * Gets a specific mission rendering item for the game
     *
     * @return {@link Mission} object
     * @see Mission
     */
    public Mission getMissionConfiguration(String missionId) {

        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME) || getMissionConfiguration() == null)
            return null;

        for(Mission mission: getMissionConfiguration().getMissions()) {

            if(mission.getMissionId().equals(missionId)) {
                return mission;
            }
        }

        return null;
    }

    /**
     * Gets the mission configuration of the game as JSON
     *
     * @return JSON string, or null if not available
     */
    public String getMissionConfigurationJSON() {

        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
            return null;

        if(getMissionConfiguration() != null)
            return gson.toJson(getMissionConfiguration());

        return null;
    }


    public void updateMissionConfiguration(MissionsConfiguration newMissionConfiguration){
        storageUtil.putString("spilMissionConfiguration", gson.toJson(newMissionConfiguration));
        this.missionConfiguration = newMissionConfiguration;
    }






    /**
     * available() is taken as the full file size and a single read is used, which relies on an
     * asset stream returning all bytes at once.
     */
    private String loadMissionConfigFromAssets() {

        String json = null;

        try {
            InputStream is = context.getAssets().open("defaultMissionConfig.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (Exception ex) {
            LoggingUtil.e("The 'defaultMissionConfig.json' file is missing from your assets folder. If you want to use the Missions functionality please include this file.");
        }

        return json;
    }

    /**
     * Removes mission configuration from storage
     *
     */
    public void resetMissionConfiguration() {
        this.missionConfiguration = null;
        storageUtil.remove("spilMissionConfiguration");
        mInstance = null;
    }

}
