// Stand-in for the game's ServerboundInteractPacket (not available here): only what this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;

/** The client's player attacked or used (with a hand) an entity. */
public class ServerboundInteractPacket implements Packet<ServerGamePacketListener> {
    private final int entityId;
    private final boolean attack;
    private final InteractionHand hand;
    private final boolean usingSecondaryAction;

    private ServerboundInteractPacket(int entityId, boolean attack, InteractionHand hand, boolean usingSecondaryAction) {
        this.entityId = entityId;
        this.attack = attack;
        this.hand = hand;
        this.usingSecondaryAction = usingSecondaryAction;
    }

    /** createAttackPacket */
    public static ServerboundInteractPacket createAttackPacket(Entity entity, boolean usingSecondaryAction) {
        // Attacks carry MAIN_HAND here, whereas the game's attack action carries no hand.
        return new ServerboundInteractPacket(entity.m_19879_(), true, InteractionHand.MAIN_HAND, usingSecondaryAction);
    }

    /** createInteractionPacket */
    public static ServerboundInteractPacket createInteractionPacket(Entity entity, boolean usingSecondaryAction,
                                                                   InteractionHand hand) {
        // The game also has a form of this factory taking the hit location (interact-at), which
        // this stub lacks.
        return new ServerboundInteractPacket(entity.m_19879_(), false, hand, usingSecondaryAction);
    }

    public int getEntityId() {
        return entityId;
    }

    public boolean isAttack() {
        return attack;
    }

    public InteractionHand getHand() {
        return hand;
    }

    @Override
    public void handle(ServerGamePacketListener listener) {
        listener.handleInteract(this);
    }
}
