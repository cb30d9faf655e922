// Stand-in for the game's ClientboundSetEntityDataPacket (not available here): only what this project calls.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;

/**
 * An entity's synched values. Besides the values of its SynchedEntityData it carries what the
 * game keeps as synched data and the stand-in as plain fields: pose, the shared flags (sneaking,
 * sprinting, invisible), no gravity, silent, air, and a living entity's health and use (the flag
 * and hand; the client's own player keeps its own).
 */
public class ClientboundSetEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final List<SynchedEntityData.DataValue> values;
    private final Pose pose;
    private final boolean shiftKeyDown;
    private final boolean sprinting;
    private final boolean invisible;
    private final boolean noGravity;
    private final boolean silent;
    private final int airSupply;
    /** NaN for an entity that is not living. */
    private final float health;
    private final boolean usingItem;
    private final InteractionHand usedHand;

    public ClientboundSetEntityDataPacket(Entity entity) {
        this.id = entity.m_19879_();
        this.values = entity.m_20088_().packAll();
        this.pose = entity.m_20089_();
        this.shiftKeyDown = entity.m_6144_();
        this.sprinting = entity.m_20142_();
        this.invisible = entity.m_20145_();
        this.noGravity = entity.m_20068_();
        this.silent = entity.m_20067_();
        this.airSupply = entity.m_20146_();
        this.health = entity instanceof LivingEntity living ? living.m_21223_() : Float.NaN;
        this.usingItem = entity instanceof LivingEntity living && living.m_6117_();
        this.usedHand = entity instanceof LivingEntity living ? living.m_7655_() : InteractionHand.MAIN_HAND;
    }

    public int getId() {
        return id;
    }

    /** Gives the values to the client's copy of the entity. */
    public void applyTo(Entity entity) {
        entity.m_20088_().assignValues(values);
        if (entity.m_20089_() != pose) {
            entity.m_20124_(pose);
        }
        entity.m_20260_(shiftKeyDown);
        if (entity.m_20142_() != sprinting) {
            entity.m_6858_(sprinting);
        }
        entity.m_6842_(invisible);
        entity.m_20242_(noGravity);
        entity.m_20225_(silent);
        entity.m_20301_(airSupply);
        if (!Float.isNaN(health) && entity instanceof LivingEntity living) {
            living.m_21153_(health);
        }
        if (entity instanceof LivingEntity living && !(entity instanceof LocalPlayer)) {
            living.syncUse(usingItem, usedHand);
        }
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleSetEntityData(this);
    }
}
