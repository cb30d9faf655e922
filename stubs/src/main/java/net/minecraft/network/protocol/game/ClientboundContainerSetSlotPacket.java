// Stand-in for the game's ClientboundContainerSetSlotPacket (not available here): only what this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/**
 * One slot of the client's own player's inventory changed. The stand-in numbers slots as the
 * Inventory does (0-35 main, 36-39 armour, 40 offhand), where the game uses the menu's numbers.
 */
public class ClientboundContainerSetSlotPacket implements Packet<ClientGamePacketListener> {
    private final int slot;
    private final ItemStack itemStack;

    public ClientboundContainerSetSlotPacket(int slot, ItemStack itemStack) {
        this.slot = slot;
        this.itemStack = itemStack.m_41777_();
    }

    public int getSlot() {
        return slot;
    }

    public ItemStack getItem() {
        return itemStack.m_41777_();
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleContainerSetSlot(this);
    }
}
