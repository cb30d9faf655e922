// Stand-in for the game's PackSource (not available here): only what this project calls.
package net.minecraft.server.packs.repository;

/** Where a pack comes from (built in, world, server...). */
public interface PackSource {
    /** BUILT_IN */
    PackSource f_10528_ = new PackSource() {
        @Override
        public String toString() {
            return "built-in";
        }
    };
}
