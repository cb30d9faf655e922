// Stand-in for the game's CriteriaTriggers (not available here): only what this project calls.
package net.minecraft.advancements;

public class CriteriaTriggers {
}
