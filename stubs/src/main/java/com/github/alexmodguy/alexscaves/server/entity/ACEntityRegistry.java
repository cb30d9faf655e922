// Stand-in for the caves mod's ACEntityRegistry (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity;

import com.github.alexmodguy.alexscaves.server.entity.item.CandyCaneHookEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.CrushedBlockEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.FallingTreeBlockEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.GumballEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.InkBombEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.MeltedCaramelEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.NuclearBombEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.NuclearExplosionEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.SpinningPeppermintEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.SugarStaffHexEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.TephraEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.ThrownWasteDrumEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.WaterBoltEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.WaveEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.AtlatitanEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidWinchEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BrainiacEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CandicornEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CaniacEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CaramelCubeEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CorrodentEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneKnightEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.DeepOneMageEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.FerrouslimeEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.ForsakenEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GammaroachEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GingerbreadManEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GloomothEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GossamerWormEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GrottoceratopsEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GumWormEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GumWormSegmentEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GumbeeperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GummyBearEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LanternfishEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LicowitchEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LuxtructosaurusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MagnetronEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MineGuardianEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.NotorEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.NucleeperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RadgillEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RaycatEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RelicheirusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SeaPigEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SubterranodonEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SweetishFishEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TeletorEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorsaurusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorzillaEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TrilocarisEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TripodfishEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.UnderzealotEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VallumraptorEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VesperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.WatcherEntity;
import com.github.alexmodguy.alexscaves.AlexsCaves;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The caves mod's entity types, "alexscaves:<lower_snake>"; registered from the start. Sizes are plain. */
public class ACEntityRegistry {

    public static final RegistryObject<EntityType<BoundroidEntity>> BOUNDROID = register("boundroid",
            EntityType.Builder.<BoundroidEntity>m_20704_(BoundroidEntity::new, MobCategory.MONSTER).m_20699_(1.2F, 1.2F));
    public static final RegistryObject<EntityType<BoundroidWinchEntity>> BOUNDROID_WINCH = register("boundroid_winch",
            EntityType.Builder.<BoundroidWinchEntity>m_20704_(BoundroidWinchEntity::new, MobCategory.MONSTER).m_20699_(0.8F, 0.8F));
    public static final RegistryObject<EntityType<ForsakenEntity>> FORSAKEN = register("forsaken",
            EntityType.Builder.<ForsakenEntity>m_20704_(ForsakenEntity::new, MobCategory.MONSTER).m_20699_(3.0F, 3.0F));
    public static final RegistryObject<EntityType<WatcherEntity>> WATCHER = register("watcher",
            EntityType.Builder.<WatcherEntity>m_20704_(WatcherEntity::new, MobCategory.MONSTER).m_20699_(0.8F, 2.4F));
    public static final RegistryObject<EntityType<CorrodentEntity>> CORRODENT = register("corrodent",
            EntityType.Builder.<CorrodentEntity>m_20704_(CorrodentEntity::new, MobCategory.MONSTER).m_20699_(0.9F, 0.9F));
    public static final RegistryObject<EntityType<GloomothEntity>> GLOOMOTH = register("gloomoth",
            EntityType.Builder.<GloomothEntity>m_20704_(GloomothEntity::new, MobCategory.AMBIENT).m_20699_(0.9F, 0.9F));
    public static final RegistryObject<EntityType<VesperEntity>> VESPER = register("vesper",
            EntityType.Builder.<VesperEntity>m_20704_(VesperEntity::new, MobCategory.MONSTER).m_20699_(1.0F, 1.4F));
    public static final RegistryObject<EntityType<NotorEntity>> NOTOR = register("notor",
            EntityType.Builder.<NotorEntity>m_20704_(NotorEntity::new, MobCategory.CREATURE).m_20699_(0.6F, 0.6F));
    public static final RegistryObject<EntityType<MagnetronEntity>> MAGNETRON = register("magnetron",
            EntityType.Builder.<MagnetronEntity>m_20704_(MagnetronEntity::new, MobCategory.MONSTER).m_20699_(1.0F, 1.0F));
    public static final RegistryObject<EntityType<TeletorEntity>> TELETOR = register("teletor",
            EntityType.Builder.<TeletorEntity>m_20704_(TeletorEntity::new, MobCategory.MONSTER).m_20699_(0.9F, 1.1F));
    public static final RegistryObject<EntityType<FerrouslimeEntity>> FERROUSLIME = register("ferrouslime",
            EntityType.Builder.<FerrouslimeEntity>m_20704_(FerrouslimeEntity::new, MobCategory.MONSTER).m_20699_(0.9F, 0.9F));
    public static final RegistryObject<EntityType<GumWormEntity>> GUM_WORM = register("gum_worm",
            EntityType.Builder.<GumWormEntity>m_20704_(GumWormEntity::new, MobCategory.MONSTER).m_20699_(3.0F, 3.0F));
    public static final RegistryObject<EntityType<GumWormSegmentEntity>> GUM_WORM_SEGMENT = register("gum_worm_segment",
            EntityType.Builder.<GumWormSegmentEntity>m_20704_(GumWormSegmentEntity::new, MobCategory.MISC).m_20699_(3.0F, 3.0F));
    public static final RegistryObject<EntityType<LicowitchEntity>> LICOWITCH = register("licowitch",
            EntityType.Builder.<LicowitchEntity>m_20704_(LicowitchEntity::new, MobCategory.MONSTER).m_20699_(0.7F, 2.0F));
    public static final RegistryObject<EntityType<CaniacEntity>> CANIAC = register("caniac",
            EntityType.Builder.<CaniacEntity>m_20704_(CaniacEntity::new, MobCategory.MONSTER).m_20699_(0.7F, 2.6F));
    public static final RegistryObject<EntityType<GumbeeperEntity>> GUMBEEPER = register("gumbeeper",
            EntityType.Builder.<GumbeeperEntity>m_20704_(GumbeeperEntity::new, MobCategory.MONSTER).m_20699_(0.9F, 1.3F));
    public static final RegistryObject<EntityType<SweetishFishEntity>> SWEETISH_FISH = register("sweetish_fish",
            EntityType.Builder.<SweetishFishEntity>m_20704_(SweetishFishEntity::new, MobCategory.WATER_AMBIENT).m_20699_(0.5F, 0.4F));
    public static final RegistryObject<EntityType<GummyBearEntity>> GUMMY_BEAR = register("gummy_bear",
            EntityType.Builder.<GummyBearEntity>m_20704_(GummyBearEntity::new, MobCategory.CREATURE).m_20699_(1.4F, 1.5F));
    public static final RegistryObject<EntityType<GingerbreadManEntity>> GINGERBREAD_MAN = register("gingerbread_man",
            EntityType.Builder.<GingerbreadManEntity>m_20704_(GingerbreadManEntity::new, MobCategory.CREATURE).m_20699_(0.5F, 0.9F));
    public static final RegistryObject<EntityType<CaramelCubeEntity>> CARAMEL_CUBE = register("caramel_cube",
            EntityType.Builder.<CaramelCubeEntity>m_20704_(CaramelCubeEntity::new, MobCategory.MONSTER).m_20699_(1.0F, 1.0F));
    public static final RegistryObject<EntityType<CandicornEntity>> CANDICORN = register("candicorn",
            EntityType.Builder.<CandicornEntity>m_20704_(CandicornEntity::new, MobCategory.CREATURE).m_20699_(1.4F, 1.8F));
    public static final RegistryObject<EntityType<BrainiacEntity>> BRAINIAC = register("brainiac",
            EntityType.Builder.<BrainiacEntity>m_20704_(BrainiacEntity::new, MobCategory.MONSTER).m_20699_(1.3F, 2.3F));
    public static final RegistryObject<EntityType<NucleeperEntity>> NUCLEEPER = register("nucleeper",
            EntityType.Builder.<NucleeperEntity>m_20704_(NucleeperEntity::new, MobCategory.MONSTER).m_20699_(1.0F, 3.0F));
    public static final RegistryObject<EntityType<GammaroachEntity>> GAMMAROACH = register("gammaroach",
            EntityType.Builder.<GammaroachEntity>m_20704_(GammaroachEntity::new, MobCategory.CREATURE).m_20699_(1.2F, 0.8F));
    public static final RegistryObject<EntityType<TremorzillaEntity>> TREMORZILLA = register("tremorzilla",
            EntityType.Builder.<TremorzillaEntity>m_20704_(TremorzillaEntity::new, MobCategory.CREATURE).m_20699_(6.0F, 8.0F));
    public static final RegistryObject<EntityType<RaycatEntity>> RAYCAT = register("raycat",
            EntityType.Builder.<RaycatEntity>m_20704_(RaycatEntity::new, MobCategory.CREATURE).m_20699_(0.7F, 0.6F));
    public static final RegistryObject<EntityType<RadgillEntity>> RADGILL = register("radgill",
            EntityType.Builder.<RadgillEntity>m_20704_(RadgillEntity::new, MobCategory.WATER_AMBIENT).m_20699_(0.7F, 0.5F));
    public static final RegistryObject<EntityType<LuxtructosaurusEntity>> LUXTRUCTOSAURUS = register("luxtructosaurus",
            EntityType.Builder.<LuxtructosaurusEntity>m_20704_(LuxtructosaurusEntity::new, MobCategory.MONSTER).m_20699_(6.0F, 8.5F));
    public static final RegistryObject<EntityType<TremorsaurusEntity>> TREMORSAURUS = register("tremorsaurus",
            EntityType.Builder.<TremorsaurusEntity>m_20704_(TremorsaurusEntity::new, MobCategory.CREATURE).m_20699_(2.5F, 3.7F));
    public static final RegistryObject<EntityType<GrottoceratopsEntity>> GROTTOCERATOPS = register("grottoceratops",
            EntityType.Builder.<GrottoceratopsEntity>m_20704_(GrottoceratopsEntity::new, MobCategory.CREATURE).m_20699_(2.3F, 2.5F));
    public static final RegistryObject<EntityType<AtlatitanEntity>> ATLATITAN = register("atlatitan",
            EntityType.Builder.<AtlatitanEntity>m_20704_(AtlatitanEntity::new, MobCategory.CREATURE).m_20699_(5.0F, 8.0F));
    public static final RegistryObject<EntityType<RelicheirusEntity>> RELICHEIRUS = register("relicheirus",
            EntityType.Builder.<RelicheirusEntity>m_20704_(RelicheirusEntity::new, MobCategory.CREATURE).m_20699_(2.6F, 5.0F));
    public static final RegistryObject<EntityType<SubterranodonEntity>> SUBTERRANODON = register("subterranodon",
            EntityType.Builder.<SubterranodonEntity>m_20704_(SubterranodonEntity::new, MobCategory.CREATURE).m_20699_(1.4F, 1.3F));
    public static final RegistryObject<EntityType<TrilocarisEntity>> TRILOCARIS = register("trilocaris",
            EntityType.Builder.<TrilocarisEntity>m_20704_(TrilocarisEntity::new, MobCategory.WATER_AMBIENT).m_20699_(0.6F, 0.4F));
    public static final RegistryObject<EntityType<VallumraptorEntity>> VALLUMRAPTOR = register("vallumraptor",
            EntityType.Builder.<VallumraptorEntity>m_20704_(VallumraptorEntity::new, MobCategory.CREATURE).m_20699_(0.9F, 1.5F));
    public static final RegistryObject<EntityType<HullbreakerEntity>> HULLBREAKER = register("hullbreaker",
            EntityType.Builder.<HullbreakerEntity>m_20704_(HullbreakerEntity::new, MobCategory.WATER_CREATURE).m_20699_(4.5F, 4.5F));
    public static final RegistryObject<EntityType<SeaPigEntity>> SEA_PIG = register("sea_pig",
            EntityType.Builder.<SeaPigEntity>m_20704_(SeaPigEntity::new, MobCategory.WATER_AMBIENT).m_20699_(0.4F, 0.4F));
    public static final RegistryObject<EntityType<LanternfishEntity>> LANTERNFISH = register("lanternfish",
            EntityType.Builder.<LanternfishEntity>m_20704_(LanternfishEntity::new, MobCategory.WATER_AMBIENT).m_20699_(0.5F, 0.4F));
    public static final RegistryObject<EntityType<TripodfishEntity>> TRIPODFISH = register("tripodfish",
            EntityType.Builder.<TripodfishEntity>m_20704_(TripodfishEntity::new, MobCategory.WATER_AMBIENT).m_20699_(0.9F, 0.6F));
    public static final RegistryObject<EntityType<GossamerWormEntity>> GOSSAMER_WORM = register("gossamer_worm",
            EntityType.Builder.<GossamerWormEntity>m_20704_(GossamerWormEntity::new, MobCategory.WATER_AMBIENT).m_20699_(0.7F, 0.4F));
    public static final RegistryObject<EntityType<MineGuardianEntity>> MINE_GUARDIAN = register("mine_guardian",
            EntityType.Builder.<MineGuardianEntity>m_20704_(MineGuardianEntity::new, MobCategory.WATER_CREATURE).m_20699_(1.2F, 1.2F));
    public static final RegistryObject<EntityType<DeepOneEntity>> DEEP_ONE = register("deep_one",
            EntityType.Builder.<DeepOneEntity>m_20704_(DeepOneEntity::new, MobCategory.WATER_CREATURE).m_20699_(0.9F, 1.9F));
    public static final RegistryObject<EntityType<DeepOneKnightEntity>> DEEP_ONE_KNIGHT = register("deep_one_knight",
            EntityType.Builder.<DeepOneKnightEntity>m_20704_(DeepOneKnightEntity::new, MobCategory.WATER_CREATURE).m_20699_(1.0F, 2.5F));
    public static final RegistryObject<EntityType<DeepOneMageEntity>> DEEP_ONE_MAGE = register("deep_one_mage",
            EntityType.Builder.<DeepOneMageEntity>m_20704_(DeepOneMageEntity::new, MobCategory.WATER_CREATURE).m_20699_(0.9F, 2.2F));
    public static final RegistryObject<EntityType<UnderzealotEntity>> UNDERZEALOT = register("underzealot",
            EntityType.Builder.<UnderzealotEntity>m_20704_(UnderzealotEntity::new, MobCategory.MONSTER).m_20699_(0.8F, 1.2F));
    public static final RegistryObject<EntityType<CrushedBlockEntity>> CRUSHED_BLOCK = register("crushed_block",
            EntityType.Builder.<CrushedBlockEntity>m_20704_(CrushedBlockEntity::new, MobCategory.MISC).m_20699_(0.98F, 0.98F));
    public static final RegistryObject<EntityType<FallingTreeBlockEntity>> FALLING_TREE_BLOCK = register("falling_tree_block",
            EntityType.Builder.<FallingTreeBlockEntity>m_20704_(FallingTreeBlockEntity::new, MobCategory.MISC).m_20699_(0.98F, 0.98F));
    public static final RegistryObject<EntityType<MeltedCaramelEntity>> MELTED_CARAMEL = register("melted_caramel",
            EntityType.Builder.<MeltedCaramelEntity>m_20704_(MeltedCaramelEntity::new, MobCategory.MISC).m_20699_(1.0F, 0.1F));
    public static final RegistryObject<EntityType<NuclearBombEntity>> NUCLEAR_BOMB = register("nuclear_bomb",
            EntityType.Builder.<NuclearBombEntity>m_20704_(NuclearBombEntity::new, MobCategory.MISC).m_20699_(0.98F, 0.98F));
    public static final RegistryObject<EntityType<NuclearExplosionEntity>> NUCLEAR_EXPLOSION = register("nuclear_explosion",
            EntityType.Builder.<NuclearExplosionEntity>m_20704_(NuclearExplosionEntity::new, MobCategory.MISC).m_20699_(0.99F, 0.99F));
    public static final RegistryObject<EntityType<SpinningPeppermintEntity>> SPINNING_PEPPERMINT = register("spinning_peppermint",
            EntityType.Builder.<SpinningPeppermintEntity>m_20704_(SpinningPeppermintEntity::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));
    public static final RegistryObject<EntityType<SugarStaffHexEntity>> SUGAR_STAFF_HEX = register("sugar_staff_hex",
            EntityType.Builder.<SugarStaffHexEntity>m_20704_(SugarStaffHexEntity::new, MobCategory.MISC).m_20699_(1.0F, 1.0F));
    public static final RegistryObject<EntityType<ThrownWasteDrumEntity>> THROWN_WASTE_DRUM = register("thrown_waste_drum",
            EntityType.Builder.<ThrownWasteDrumEntity>m_20704_(ThrownWasteDrumEntity::new, MobCategory.MISC).m_20699_(0.98F, 0.98F));
    public static final RegistryObject<EntityType<WaveEntity>> WAVE = register("wave",
            EntityType.Builder.<WaveEntity>m_20704_(WaveEntity::new, MobCategory.MISC).m_20699_(0.9F, 0.9F));
    public static final RegistryObject<EntityType<WaterBoltEntity>> WATER_BOLT = register("water_bolt",
            EntityType.Builder.<WaterBoltEntity>m_20704_(WaterBoltEntity::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));
    public static final RegistryObject<EntityType<TephraEntity>> TEPHRA = register("tephra",
            EntityType.Builder.<TephraEntity>m_20704_(TephraEntity::new, MobCategory.MISC).m_20699_(0.6F, 0.6F));
    public static final RegistryObject<EntityType<GumballEntity>> GUMBALL = register("gumball",
            EntityType.Builder.<GumballEntity>m_20704_(GumballEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
    public static final RegistryObject<EntityType<InkBombEntity>> INK_BOMB = register("ink_bomb",
            EntityType.Builder.<InkBombEntity>m_20704_(InkBombEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
    public static final RegistryObject<EntityType<CandyCaneHookEntity>> CANDY_CANE_HOOK = register("candy_cane_hook",
            EntityType.Builder.<CandyCaneHookEntity>m_20704_(CandyCaneHookEntity::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));

    // Plain attribute sets of the mobs: max health, movement speed, attack damage, armor, knockback resistance.
    static {
        attributes(BOUNDROID, 20, 0.25, 4, 4, 0.5);
        attributes(BOUNDROID_WINCH, 30, 0.25, 4, 6, 0.5);
        attributes(FORSAKEN, 250, 0.3, 12, 6, 0.9);
        attributes(WATCHER, 30, 0.25, 4, 0, 0);
        attributes(CORRODENT, 20, 0.2, 3, 4, 0);
        attributes(GLOOMOTH, 6, 0.25, 1, 0, 0);
        attributes(VESPER, 20, 0.25, 4, 0, 0);
        attributes(NOTOR, 6, 0.2, 1, 0, 0);
        attributes(MAGNETRON, 40, 0.25, 6, 6, 0.5);
        attributes(TELETOR, 20, 0.2, 3, 2, 0);
        attributes(FERROUSLIME, 10, 0.2, 2, 4, 0);
        attributes(GUM_WORM, 120, 0.3, 8, 8, 1.0);
        attributes(LICOWITCH, 40, 0.25, 4, 0, 0);
        attributes(CANIAC, 30, 0.3, 6, 2, 0);
        attributes(GUMBEEPER, 16, 0.25, 2, 0, 0);
        attributes(SWEETISH_FISH, 4, 0.5, 1, 0, 0);
        attributes(GUMMY_BEAR, 40, 0.25, 6, 2, 0.3);
        attributes(GINGERBREAD_MAN, 6, 0.3, 1, 0, 0);
        attributes(CARAMEL_CUBE, 16, 0.25, 4, 0, 0);
        attributes(CANDICORN, 40, 0.3, 6, 2, 0.3);
        attributes(BRAINIAC, 60, 0.25, 8, 4, 0.5);
        attributes(NUCLEEPER, 30, 0.25, 4, 4, 0.3);
        attributes(GAMMAROACH, 16, 0.2, 2, 2, 0);
        attributes(TREMORZILLA, 500, 0.25, 30, 16, 1.0);
        attributes(RAYCAT, 12, 0.3, 2, 0, 0);
        attributes(RADGILL, 6, 0.5, 1, 0, 0);
        attributes(LUXTRUCTOSAURUS, 600, 0.25, 30, 16, 1.0);
        attributes(TREMORSAURUS, 140, 0.25, 12, 8, 0.7);
        attributes(GROTTOCERATOPS, 60, 0.25, 6, 6, 0.6);
        attributes(ATLATITAN, 300, 0.2, 20, 10, 1.0);
        attributes(RELICHEIRUS, 100, 0.2, 8, 6, 0.8);
        attributes(SUBTERRANODON, 20, 0.25, 3, 0, 0);
        attributes(TRILOCARIS, 6, 0.2, 1, 2, 0);
        attributes(VALLUMRAPTOR, 24, 0.3, 4, 2, 0);
        attributes(HULLBREAKER, 250, 0.2, 14, 10, 1.0);
        attributes(SEA_PIG, 4, 0.15, 1, 0, 0);
        attributes(LANTERNFISH, 4, 0.5, 1, 0, 0);
        attributes(TRIPODFISH, 8, 0.25, 1, 0, 0);
        attributes(GOSSAMER_WORM, 8, 0.3, 1, 0, 0);
        attributes(MINE_GUARDIAN, 40, 0.25, 6, 6, 0.5);
        attributes(DEEP_ONE, 30, 0.25, 5, 4, 0);
        attributes(DEEP_ONE_KNIGHT, 50, 0.25, 8, 8, 0.3);
        attributes(DEEP_ONE_MAGE, 35, 0.25, 4, 2, 0);
        attributes(UNDERZEALOT, 24, 0.25, 4, 2, 0);
    }

    /**
     * The caves mod passes each mob's own attribute builder to the attribute-creation event; here
     * one fixed set is written into the default-attribute table while the class initialises. That
     * set starts from an empty builder and holds only these five attributes, so no other attribute
     * a mob might read, such as follow range, is given a value.
     */
    private static void attributes(RegistryObject<? extends EntityType<? extends LivingEntity>> type, double health,
                                   double speed, double damage, double armor, double knockbackResistance) {
        DefaultAttributes.put(type.get(), AttributeSupplier.m_22244_()
                .m_22268_(Attributes.f_22276_, health)
                .m_22268_(Attributes.f_22279_, speed)
                .m_22268_(Attributes.f_22281_, damage)
                .m_22268_(Attributes.f_22284_, armor)
                .m_22268_(Attributes.f_22278_, knockbackResistance)
                .m_22265_());
    }

    /**
     * Each type is built and registered the moment the class loads, and get() hands it back at
     * once, whereas the caves mod gives its types to a deferred register that fills the
     * entity-type registry only during the registry event.
     */
    private static <T extends Entity> RegistryObject<EntityType<T>> register(String name, EntityType.Builder<T> builder) {
        ResourceLocation id = new ResourceLocation(AlexsCaves.MODID, name);
        EntityType<T> type = builder.m_20712_(id.toString());
        ForgeRegistries.ENTITY_TYPES.register(id, type);
        return RegistryObject.of(id, () -> type);
    }
}
