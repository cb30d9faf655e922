/*
 * An AI goal for a Notor mob that holds a scanned hologram: every 20 to 29 ticks it looks for the
 * nearest living server player and shows them the hologram. Each tick it either stops near the
 * player and shows it, or moves toward them. Once 100 ticks of showing have passed, it sends that
 * player a highlight for the hologram's entity and clears the hologram UUID. That ends the goal on
 * the next continue check. Stopping then resets the Notor's scan and hologram state and adds a
 * scan pause. The chosen audience is shared between the start check, the tick and the stop.
 */
package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.entity.living.NotorEntity;
import com.talmetix.acmorph.network.HologramHighlightMessage;
import com.talmetix.acmorph.network.MorphNetwork;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/** Finds a nearby player and shows them the Notor's hologram, then highlights its entity for them. */
public class NotorShowPlayerHologramGoal extends Goal {

    /** Keep showing the hologram this many ticks. */
    private static final int MAX_HOLOGRAM_TIME = 100;

    private final NotorEntity notor;

    private ServerPlayer audience;

    private int hologramTime;

    private int checkForAudienceTime;

    public NotorShowPlayerHologramGoal(NotorEntity notor) {
        // Claims movement and look, so other goals needing either cannot run alongside this one.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        this.notor = notor;
    }

    @Override
    public boolean m_8036_() {
        if (notor.getHologramUUID() == null)
            return false;
        // Post-decrement means a timer of 0 lets the search run. Otherwise the check bails out, so
        // the player search runs only about once a second.
        if (checkForAudienceTime-- > 0)
            return false;
        checkForAudienceTime = 20 + notor.m_217043_().m_188503_(10);
        audience = findAudience();
        return audience != null;
    }

    private ServerPlayer findAudience() {
        // Searches a box grown 30 blocks sideways and 12 vertically around the Notor. The player
        // whose UUID is the hologram itself is skipped.
        List<Player> list = notor.m_9236_().m_6443_(Player.class,
                notor.m_20191_().m_82377_(30.0D, 12.0D, 30.0D),
                EntitySelector.f_20408_.and(player -> player.m_6084_()
                        && player instanceof ServerPlayer
                        && !player.m_20148_().equals(notor.getHologramUUID())));
        // Sorting by squared distance puts the nearest player first.
        list.sort(Comparator.comparingDouble(notor::m_20280_));
        return list.isEmpty() ? null : (ServerPlayer) list.get(0);
    }

    @Override
    public boolean m_8045_() {
        // Clearing the hologram UUID when showing is done makes this false, which ends the goal.
        return notor.getHologramUUID() != null && audience != null && audience.m_6084_()
                && !audience.m_5833_() && audience.m_20270_(notor) < 40.0F;
    }

    @Override
    public void m_8056_() {
        hologramTime = 0;
    }

    @Override
    public void m_8041_() {
        notor.setScanningId(-1);
        notor.setHologramPos(null);
        notor.setShowingHologram(false);
        // Adds 100 to 199 ticks to the Notor's pause before it scans again.
        notor.stopScanningFor += notor.m_217043_().m_188503_(100) + 100;
        audience = null;
    }

    @Override
    public void m_8037_() {
        Entity hologram = notor.getHologramEntity();
        // Falls back to a height of 1 when the hologram entity cannot be resolved.
        double holoHeight = hologram == null ? 1.0D : hologram.m_20206_();
        double dist = audience.m_20270_(notor);
        if (hologramTime < MAX_HOLOGRAM_TIME) {
            if (dist < 8.0D && notor.m_142582_(audience)) {
                notor.m_21573_().m_26573_();
                if (notor.getHologramPos() == null) {
                    BlockPos set = audience.m_20183_();
                    for (int i = 0; i < 15; i++) {
                        // Random offsets of -5 to 4 on x and z. The start sits above the audience
                        // by their height plus 3, truncated: height 1.8 gives 4.
                        BlockPos holoPos = audience.m_20183_().m_7918_(
                                notor.m_217043_().m_188503_(10) - 5, (int) (audience.m_20206_() + 3.0F),
                                notor.m_217043_().m_188503_(10) - 5);
                        // Drops through air until a non-air block or the world bottom, then steps
                        // up one to stand on it.
                        while (notor.m_9236_().m_46859_(holoPos)
                                && holoPos.m_123342_() > notor.m_9236_().m_141937_()) {
                            holoPos = holoPos.m_7495_();
                        }
                        holoPos = holoPos.m_7494_();
                        // the spot must be visible to both the audience and the notor
                        Vec3 holoVec = Vec3.m_82512_(holoPos);
                        if (!isTargetBlocked(audience, holoVec) && !isTargetBlocked(notor, holoVec)) {
                            set = holoPos;
                            break;
                        }
                    }
                    // If none of the 15 tries is visible to both, the audience's own position is
                    // used. It is raised by the truncated hologram height, so 1.8 gives 1.
                    notor.setHologramPos(set.m_6630_((int) holoHeight));
                }
                BlockPos gotten = notor.getHologramPos();
                Vec3 stareAt = gotten == null ? notor.m_146892_() : Vec3.m_82512_(gotten);
                notor.m_7618_(EntityAnchorArgument.Anchor.EYES, stareAt);
                notor.setShowingHologram(true);
                hologramTime++;
            } else
                notor.m_21573_().m_26519_(audience.m_20185_(), audience.m_20227_(1.0D) + 1.0D, audience.m_20189_(), 1.2F);
        } else {
            notor.setShowingHologram(false);
            if (hologram != null && hologram.m_6084_()) {
                MorphNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> audience),
                        new HologramHighlightMessage(hologram.m_19879_(), NotorAbilities.HIGHLIGHT_TICKS));
            }
            notor.setHologramUUID(null);
        }
    }

    /**
     * Traces collision shapes from the eyes and ignores fluids; any block hit counts as blocked.
     */
    private boolean isTargetBlocked(LivingEntity viewer, Vec3 target) {
        Vec3 eye = new Vec3(viewer.m_20185_(), viewer.m_20188_(), viewer.m_20189_());
        BlockHitResult result = viewer.m_9236_().m_45547_(new ClipContext(
                eye, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, viewer));
        return result.m_6662_() != HitResult.Type.MISS;
    }
}
