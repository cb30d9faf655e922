// Stand-in for the game's ClientboundPlayerAbilitiesPacket (not available here): only what this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Abilities;

/** The client's own player's abilities. */
public class ClientboundPlayerAbilitiesPacket implements Packet<ClientGamePacketListener> {
    private final boolean invulnerable;
    private final boolean flying;
    private final boolean canFly;
    private final boolean instabuild;
    private final float flyingSpeed;

    public ClientboundPlayerAbilitiesPacket(Abilities abilities) {
        this.invulnerable = abilities.f_35934_;
        this.flying = abilities.f_35935_;
        this.canFly = abilities.f_35936_;
        this.instabuild = abilities.f_35937_;
        this.flyingSpeed = abilities.m_35942_();
    }

    /** Gives the values to the client player's abilities. */
    public void applyTo(Abilities abilities) {
        abilities.f_35934_ = invulnerable;
        abilities.f_35935_ = flying;
        abilities.f_35936_ = canFly;
        abilities.f_35937_ = instabuild;
        abilities.m_35943_(flyingSpeed);
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handlePlayerAbilities(this);
    }
}
