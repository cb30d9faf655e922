// Stand-in for the caves mod's ACKeybindRegistry (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.misc;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.settings.KeyConflictContext;
import org.lwjgl.glfw.GLFW;

/** The caves mod's key mappings. */
public class ACKeybindRegistry {

    public static final KeyMapping KEY_SPECIAL_ABILITY = new KeyMapping("key.alexscaves.special_ability",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, "key.categories.alexscaves");
}
