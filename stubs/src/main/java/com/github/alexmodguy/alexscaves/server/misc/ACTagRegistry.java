// Stand-in for the caves mod's ACTagRegistry (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.misc;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The caves mod's tags, each "alexscaves:<lower_snake>". */
public class ACTagRegistry {

    public static final TagKey<Block> GROTTOCERATOPS_FOOD_BLOCKS = TagKey.m_203882_(Registries.f_256747_, id("grottoceratops_food_blocks"));
    public static final TagKey<Block> GUM_WORM_BLOCKS_DIGGING = TagKey.m_203882_(Registries.f_256747_, id("gum_worm_blocks_digging"));
    public static final TagKey<Block> LUXTRUCTOSAURUS_BREAKS = TagKey.m_203882_(Registries.f_256747_, id("luxtructosaurus_breaks"));
    public static final TagKey<Block> MAGNETIC_BLOCKS = TagKey.m_203882_(Registries.f_256747_, id("magnetic_blocks"));
    public static final TagKey<Block> MAGNETRON_WEAPONS = TagKey.m_203882_(Registries.f_256747_, id("magnetron_weapons"));
    public static final TagKey<Block> NUKE_PROOF = TagKey.m_203882_(Registries.f_256747_, id("nuke_proof"));
    public static final TagKey<Block> REGENERATES_AFTER_PRIMORDIAL_BOSS_FIGHT = TagKey.m_203882_(Registries.f_256747_, id("regenerates_after_primordial_boss_fight"));
    public static final TagKey<Block> RELICHEIRUS_KNOCKABLE_LEAVES = TagKey.m_203882_(Registries.f_256747_, id("relicheirus_knockable_leaves"));
    public static final TagKey<Block> RELICHEIRUS_KNOCKABLE_LOGS = TagKey.m_203882_(Registries.f_256747_, id("relicheirus_knockable_logs"));
    public static final TagKey<Block> RELICHEIRUS_NIBBLES = TagKey.m_203882_(Registries.f_256747_, id("relicheirus_nibbles"));
    public static final TagKey<Block> RESISTS_MAGNETRON_BODY_BUILDING = TagKey.m_203882_(Registries.f_256747_, id("resists_magnetron_body_building"));
    public static final TagKey<Block> UNDERZEALOT_LIGHT_SOURCES = TagKey.m_203882_(Registries.f_256747_, id("underzealot_light_sources"));
    public static final TagKey<Block> UNMOVEABLE = TagKey.m_203882_(Registries.f_256747_, id("unmoveable"));

    public static final TagKey<Item> SEA_PIG_DIGESTS = TagKey.m_203882_(Registries.f_256913_, id("sea_pig_digests"));

    public static final TagKey<EntityType<?>> CANDY_MOBS = TagKey.m_203882_(Registries.f_256939_, id("candy_mobs"));
    public static final TagKey<EntityType<?>> NOTOR_IGNORES = TagKey.m_203882_(Registries.f_256939_, id("notor_ignores"));
    public static final TagKey<EntityType<?>> RESISTS_BUBBLED = TagKey.m_203882_(Registries.f_256939_, id("resists_bubbled"));
    public static final TagKey<EntityType<?>> RESISTS_TOTEM_OF_POSSESSION = TagKey.m_203882_(Registries.f_256939_, id("resists_totem_of_possession"));
    public static final TagKey<EntityType<?>> RESISTS_TREMORSAURUS_ROAR = TagKey.m_203882_(Registries.f_256939_, id("resists_tremorsaurus_roar"));
    public static final TagKey<EntityType<?>> WEAK_TO_FORSAKEN_SONIC_ATTACK = TagKey.m_203882_(Registries.f_256939_, id("weak_to_forsaken_sonic_attack"));

    private static ResourceLocation id(String name) {
        return new ResourceLocation(AlexsCaves.MODID, name);
    }
}
