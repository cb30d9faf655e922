// Stand-in for the game's Blocks (not available here): only what this project calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

/**
 * The game's blocks the project names. Blocks whose game name is not needed get their field name
 * as id path. The blocks the project treats as undiggable are unbreakable here.
 */
public final class Blocks {
    /** AIR */
    public static final Block f_50016_ = block("air").air();
    /** WATER */
    public static final Block f_49990_ = block("water").fluid(new FluidState(Fluids.WATER, true)).strength(100.0F, 100.0F);
    /** STONE */
    public static final Block f_50069_ = block("stone");
    /** COBWEB */
    public static final Block f_50033_ = block("cobweb").noCollision().strength(4.0F, 4.0F).stuckInside(new Vec3(0.25D, 0.05D, 0.25D));
    /** FIRE */
    public static final Block f_50083_ = block("fire").noCollision().replaceable().strength(0.0F, 0.0F).lightLevel(15);
    /** SNOW (a snow layer) */
    public static final Block f_50125_ = block("snow").noCollision().replaceable().strength(0.1F, 0.1F).sound(SoundType.SNOW);
    /** MAGMA_BLOCK */
    public static final Block f_50450_ = block("magma_block").lightLevel(3);
    /** OAK_LOG: a tree's trunk (tagged logs in the tag data). */
    public static final Block f_49999_ = block("oak_log").strength(2.0F, 2.0F).sound(SoundType.WOOD);
    /** OAK_LEAVES: a tree's crown (tagged leaves in the tag data). */
    public static final Block f_50050_ = block("oak_leaves").strength(0.2F, 0.2F);
    /** CHEST */
    public static final Block f_50087_ = new ChestBlock(new ResourceLocation("minecraft", "chest"));

    // Torches.
    public static final Block f_50081_ = block("torch").noCollision().strength(0.0F, 0.0F).lightLevel(14).sound(SoundType.WOOD);
    public static final Block f_50082_ = block("wall_torch").noCollision().strength(0.0F, 0.0F).lightLevel(14).sound(SoundType.WOOD);
    public static final Block f_50139_ = block("soul_torch").noCollision().strength(0.0F, 0.0F).lightLevel(10).sound(SoundType.WOOD);
    public static final Block f_50140_ = block("soul_wall_torch").noCollision().strength(0.0F, 0.0F).lightLevel(10).sound(SoundType.WOOD);
    public static final Block f_50174_ = block("redstone_torch").noCollision().strength(0.0F, 0.0F).lightLevel(7).sound(SoundType.WOOD);
    public static final Block f_50123_ = block("redstone_wall_torch").noCollision().strength(0.0F, 0.0F).lightLevel(7).sound(SoundType.WOOD);

    // Plain solid blocks.
    public static final Block f_50075_ = block("f_50075_").sound(SoundType.METAL);
    public static final Block f_50679_ = block("f_50679_").sound(SoundType.METAL);
    public static final Block f_50493_ = block("f_50493_").noCollision().stuckInside(new Vec3(0.25D, 0.05D, 0.25D));
    /** ANVIL: a block with a horizontal facing (tagged anvil in the tag data). */
    public static final Block f_50322_ = new HorizontalDirectionalBlock(new ResourceLocation("minecraft", "anvil"));

    // Unbreakable blocks (the project's undiggable list).
    public static final Block f_50752_ = unbreakable("bedrock");
    public static final Block f_50375_ = unbreakable("f_50375_");
    public static final Block f_50272_ = unbreakable("f_50272_");
    public static final Block f_50448_ = unbreakable("f_50448_");
    public static final Block f_50447_ = unbreakable("f_50447_");
    public static final Block f_50257_ = unbreakable("f_50257_");
    public static final Block f_50258_ = unbreakable("f_50258_");
    public static final Block f_50446_ = unbreakable("f_50446_");
    public static final Block f_50678_ = unbreakable("f_50678_");
    public static final Block f_152480_ = unbreakable("f_152480_");
    public static final Block f_50110_ = unbreakable("f_50110_");
    public static final Block f_220863_ = unbreakable("f_220863_");
    public static final Block f_50677_ = unbreakable("f_50677_");
    public static final Block f_50454_ = unbreakable("f_50454_");
    public static final Block f_152498_ = unbreakable("f_152498_");

    private Blocks() {
    }

    private static Block block(String path) {
        return new Block(new ResourceLocation("minecraft", path));
    }

    private static Block unbreakable(String path) {
        return block(path).strength(-1.0F, 3600000.0F);
    }
}
