// Stand-in for the game's SynchedEntityData (not available here): only what this project calls.
package net.minecraft.network.syncher;

public class SynchedEntityData {
}
