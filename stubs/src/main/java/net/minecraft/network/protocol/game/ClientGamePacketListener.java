// Stand-in for the game's ClientGamePacketListener (not available here): only what this project calls.
package net.minecraft.network.protocol.game;

/** The client side of a game connection, which handles clientbound packets. */
public interface ClientGamePacketListener {
    /**
     * Only these handlers are declared here, unlike the game's listener, which has one for every
     * clientbound game packet, chat and particles among them.
     */
    void handleLevelChunkWithLight(ClientboundLevelChunkWithLightPacket packet);

    void handleBlockUpdate(ClientboundBlockUpdatePacket packet);

    void handleAddEntity(ClientboundAddEntityPacket packet);

    void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet);

    void handleTeleportEntity(ClientboundTeleportEntityPacket packet);

    void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet);

    void handleSetEntityData(ClientboundSetEntityDataPacket packet);

    void handleUpdateAttributes(ClientboundUpdateAttributesPacket packet);

    void handleSetEntityPassengersPacket(ClientboundSetPassengersPacket packet);

    void handleMovePlayer(ClientboundPlayerPositionPacket packet);

    void handlePlayerAbilities(ClientboundPlayerAbilitiesPacket packet);

    void handleGameEvent(ClientboundGameEventPacket packet);

    void handleEntityEvent(ClientboundEntityEventPacket packet);

    void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet);

    void handleSetCarriedItem(ClientboundSetCarriedItemPacket packet);

    void handleSetEquipment(ClientboundSetEquipmentPacket packet);

    void handleSoundEvent(ClientboundSoundPacket packet);
}
