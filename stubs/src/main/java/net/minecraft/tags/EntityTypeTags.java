// Stand-in for the game's EntityTypeTags (not available here): only what this project calls.
package net.minecraft.tags;

public class EntityTypeTags {
}
