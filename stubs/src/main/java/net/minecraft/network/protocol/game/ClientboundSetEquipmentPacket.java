// Stand-in for the game's ClientboundSetEquipmentPacket (not available here): only what this project calls.
package net.minecraft.network.protocol.game;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** What a tracked living entity holds and wears. */
public class ClientboundSetEquipmentPacket implements Packet<ClientGamePacketListener> {
    private final int entity;
    private final Map<EquipmentSlot, ItemStack> slots = new EnumMap<>(EquipmentSlot.class);

    public ClientboundSetEquipmentPacket(LivingEntity entity) {
        this.entity = entity.m_19879_();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            slots.put(slot, entity.m_6844_(slot).m_41777_());
        }
    }

    public int getEntity() {
        return entity;
    }

    /** Gives the items to the client's copy of the entity. */
    public void applyTo(LivingEntity entity) {
        for (Map.Entry<EquipmentSlot, ItemStack> slot : slots.entrySet()) {
            entity.m_8061_(slot.getKey(), slot.getValue().m_41777_());
        }
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleSetEquipment(this);
    }
}
