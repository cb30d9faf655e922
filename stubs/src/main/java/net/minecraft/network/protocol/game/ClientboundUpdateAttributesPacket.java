// Stand-in for the game's ClientboundUpdateAttributesPacket (not available here): only what this project calls.
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** A living entity's attributes: each one's base value and modifiers. */
public class ClientboundUpdateAttributesPacket implements Packet<ClientGamePacketListener> {
    private final int entityId;
    private final List<AttributeSnapshot> attributes = new ArrayList<>();

    public ClientboundUpdateAttributesPacket(LivingEntity entity) {
        this.entityId = entity.m_19879_();
        for (AttributeInstance instance : entity.attributeInstances()) {
            // Keeps the live Attribute and modifier objects in memory, where the game's packet
            // writes them to a network buffer and is built from an entity id and a collection of
            // attribute instances, not from the entity.
            attributes.add(new AttributeSnapshot(instance.m_22099_(), instance.m_22115_(),
                    List.copyOf(instance.modifiers())));
        }
    }

    public int getEntityId() {
        return entityId;
    }

    /** Gives the values to the client's copy of the entity. */
    public void applyTo(LivingEntity entity) {
        for (AttributeSnapshot snapshot : attributes) {
            AttributeInstance instance = entity.m_21051_(snapshot.attribute());
            if (instance == null) {
                continue;
            }
            instance.m_22100_(snapshot.base());
            for (AttributeModifier modifier : List.copyOf(instance.modifiers())) {
                instance.m_22120_(modifier.m_22209_());
            }
            for (AttributeModifier modifier : snapshot.modifiers()) {
                instance.m_22118_(modifier);
            }
        }
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleUpdateAttributes(this);
    }

    private record AttributeSnapshot(Attribute attribute, double base, List<AttributeModifier> modifiers) {
    }
}
