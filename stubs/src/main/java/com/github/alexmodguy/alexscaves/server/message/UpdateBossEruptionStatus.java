// Stand-in for the caves mod's UpdateBossEruptionStatus (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.message;

/** Message: a boss entity (by id) starts or stops erupting. */
public class UpdateBossEruptionStatus {

    public final int entityId;
    public final boolean erupting;

    public UpdateBossEruptionStatus(int entityId, boolean erupting) {
        this.entityId = entityId;
        this.erupting = erupting;
    }

    @Override
    public String toString() {
        return "UpdateBossEruptionStatus[entityId=" + entityId + ", erupting=" + erupting + "]";
    }
}
