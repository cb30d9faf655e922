// Stand-in for the game's ClientboundSetPassengersPacket (not available here): only what this project calls.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** Tells a client which entities ride a vehicle: the vehicle's id and its passengers' ids. */
public class ClientboundSetPassengersPacket implements Packet<ClientGamePacketListener> {
    private final int vehicle;
    private final int[] passengers;

    public ClientboundSetPassengersPacket(Entity vehicle) {
        this.vehicle = vehicle.m_19879_();
        List<Entity> riders = vehicle.m_20197_();
        this.passengers = new int[riders.size()];
        for (int i = 0; i < riders.size(); i++) {
            passengers[i] = riders.get(i).m_19879_();
        }
    }

    public int getVehicle() {
        return vehicle;
    }

    public int[] getPassengers() {
        return passengers.clone();
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleSetEntityPassengersPacket(this);
    }
}
