// Stand-in for the game's CommonComponents (not available here): only what this project calls.
package net.minecraft.network.chat;

/** Shared components. */
public final class CommonComponents {
    /** SPACE */
    public static final Component f_263701_ = Component.m_237113_(" ");

    private CommonComponents() {
    }
}
