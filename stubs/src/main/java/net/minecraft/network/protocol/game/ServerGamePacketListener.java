// Stand-in for the game's ServerGamePacketListener (not available here): only what this project calls.
package net.minecraft.network.protocol.game;

/** The server side of a game connection, which handles serverbound packets. */
public interface ServerGamePacketListener {
    void handleMovePlayer(ServerboundMovePlayerPacket packet);

    void handlePlayerInput(ServerboundPlayerInputPacket packet);

    void handlePlayerCommand(ServerboundPlayerCommandPacket packet);

    void handlePlayerAbilities(ServerboundPlayerAbilitiesPacket packet);

    void handleInteract(ServerboundInteractPacket packet);

    void handleUseItem(ServerboundUseItemPacket packet);

    void handleUseItemOn(ServerboundUseItemOnPacket packet);
}
