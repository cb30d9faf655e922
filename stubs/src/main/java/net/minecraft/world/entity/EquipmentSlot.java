// Stand-in for the game's EquipmentSlot (not available here): only what this project calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    ;
    public enum Type {
    }
}
