package io.pelradex.sdk.models.userdata.gamestate;

/**
 * A game state string with its access level ("private" or "public") and the time of the last
 * local write, in milliseconds.
 */
public class GameState {
    private String access;
    private String data;
    private long lastOperationTime;

    public GameState(String access) {
        this.access = access;
    }

    public String getAccess() {
        return access;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getLastOperationTime() {
        return lastOperationTime;
    }

    public void setLastOperationTime(long lastOperationTime) {
        this.lastOperationTime = lastOperationTime;
    }
}
