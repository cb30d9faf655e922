// Stand-in for the game's MobType (not available here): only what this project calls.
package net.minecraft.world.entity;

/** A creature group that some enchantments and effects single out. */
public class MobType {

    /** UNDEFINED: the default of every living entity. */
    public static final MobType f_21640_ = new MobType("undefined");
    /** UNDEAD */
    public static final MobType f_21641_ = new MobType("undead");
    /** ARTHROPOD */
    public static final MobType f_21642_ = new MobType("arthropod");
    /** WATER */
    public static final MobType f_21644_ = new MobType("water");

    private final String name;

    private MobType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
