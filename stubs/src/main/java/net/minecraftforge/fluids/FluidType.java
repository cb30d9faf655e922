// Stand-in for Forge's FluidType (not available here): only what this project calls.
package net.minecraftforge.fluids;

/** A kind of fluid an entity can be in (water, lava, the caves mod's fluids...); compared by identity. */
public class FluidType {
    private final String descriptionId;

    public FluidType(Properties properties) {
        this.descriptionId = properties.descriptionId;
    }

    @Override
    public String toString() {
        return descriptionId;
    }

    /** What a fluid type is made from. */
    public static final class Properties {
        private String descriptionId = "fluid_type.unnamed";

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }
    }
}
