package io.pelradex.sdk;

import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.models.userdata.mission.ContainerProgress;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MissionTest extends SdkTestBase {

    /**
     * Gson parses leniently, so the tests can write keys and values without quotes.
     */
    private ArrayList<MissionProgress> missions(String json) {
        return sdk.getGson().fromJson(json, new TypeToken<ArrayList<MissionProgress>>() {}.getType());
    }

    private ArrayList<ContainerProgress> containers(String json) {
        return sdk.getGson().fromJson(json, new TypeToken<ArrayList<ContainerProgress>>() {}.getType());
    }

    private void start() {
        consent();
        sdk.init(true, true);
        settle();
    }

    @Test
    public void configurationThenProgressIsStoredSentAndReset() throws Exception {
        // The bundled configuration, then the server's, which adds a weekly container.
        assertEquals(1, sdk.getContainersConfiguration().size());
        // A null container id returns every mission.
        assertEquals(2, sdk.getMissionsConfiguration(null).size());
        start();
        assertEquals(1, received("requestMissionConfig").size());
        assertEquals(2, sdk.getContainersConfiguration().size());
        assertEquals(1, sdk.getMissionsConfiguration("weekly").size());

        sdk.updateContainerAndMissionProgress(containers("[{containerId:daily,status:STARTED}]"),
                missions("[{missionId:winLevel,status:IN_PROGRESS,progress:{wins:1}}]"), "level", null, "map", null);
        sdk.updateMissionProgress(missions("[{missionId:collectCoins,status:STARTED,progress:{coins:5}}]"), "level", null, "map", null);
        sdk.updateContainerProgress(containers("[{containerId:daily,status:COMPLETED}]"), "level", null, "map", null);
        settle();

        // The later container update replaces the earlier status, so STARTED becomes COMPLETED.
        assertEquals("COMPLETED", sdk.getUserAllContainerProgress().get(0).getStatus());
        assertEquals(2, sdk.getUserAllMissionProgress().size());
        // Each of the three update calls sends one server event and one game message.
        assertEquals(3, received("updateUserMissionData").size());
        assertEquals(3, unity("MissionDataUpdated").size());
        // The third send comes from a container-only update but still carries the mission
        // progress. IN_PROGRESS goes out as "IN PROGRESS", with a space.
        JSONObject sent = new JSONObject(received("updateUserMissionData").get(2).getAsJsonObject("customData").getAsJsonObject("missionData").toString());
        assertEquals("IN PROGRESS", sent.getJSONArray("missionProgress").getJSONObject(0).getString("status"));

        sdk.resetMissionData();
        settle();
        assertTrue(sdk.getUserAllMissionProgress().isEmpty());
        assertTrue(sdk.getUserAllContainerProgress().isEmpty());
        // A reset is sent to the server as one more update.
        assertEquals(4, received("updateUserMissionData").size());
    }

    @Test
    public void rewardsAreClaimedOnce() throws Exception {
        start();
        sdk.updateMissionProgress(missions("[{missionId:winLevel,status:COMPLETED,progress:{}}]"), "level", null, "map", null);
        // The second pass checks that a claim already made changes nothing.
        for (int i = 0; i < 2; i++) {
            // An id the configuration does not hold is skipped.
            sdk.claimMissionsReward(missions("[{missionId:winLevel},{missionId:collectCoins},{missionId:noSuchMission}]"), "claim", null, "map", null);
            sdk.claimContainersReward(containers("[{containerId:daily},{containerId:noSuchContainer}]"), "claim", null, "map", null);
        }
        settle();

        assertEquals("CLAIMED", sdk.getUserAllMissionProgress().get(0).getStatus());
        assertEquals("CLAIMED", sdk.getUserAllContainerProgress().get(0).getStatus());
        // collectCoins had no progress entry before. Claiming it adds one; the unknown ids add
        // none.
        assertEquals(2, sdk.getUserAllMissionProgress().size());
        assertEquals(1, sdk.getUserAllContainerProgress().size());
        assertTrue(unity("PlayerDataUpdated").get(0).contains("\"claimedMissions\":[\"winLevel\",\"collectCoins\"]"));
        // 100 + 25 coins, 5 + 1 gems and one shield, once each.
        JSONArray currencies = new JSONObject(sdk.getWallet()).getJSONArray("currencies");
        assertEquals(125, currencies.getJSONObject(0).getInt("currentBalance"));
        assertEquals(6, currencies.getJSONObject(1).getInt("currentBalance"));
        assertTrue(sdk.getInventory().contains("\"id\":11,\"name\":\"Shield\",\"type\":0,\"amount\":1,"));
        // Four claim calls produce two messages, because the repeated pass adds none.
        assertEquals(2, unity("PlayerDataUpdated").size());
    }
}
