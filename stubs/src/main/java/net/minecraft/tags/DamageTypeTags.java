// Stand-in for the game's DamageTypeTags (not available here): only what this project calls.
package net.minecraft.tags;

public class DamageTypeTags {
}
