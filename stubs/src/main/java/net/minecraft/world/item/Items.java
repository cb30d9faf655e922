// Stand-in for the game's Items (not available here): only what this project calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

/** The game's items the code names; each is registered under its id in ForgeRegistries.ITEMS. */
public class Items {

    /** AIR: the item of an empty stack. */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /** BOWL */
    public static final Item f_42399_ = register("bowl", new Item(new Item.Properties()));
    /** MUSHROOM_STEW: a soup in a bowl (6 nutrition). */
    public static final Item f_42400_ = register("mushroom_stew",
            new BowlFoodItem(new Item.Properties().m_41487_(1).m_41489_(new FoodProperties(6, false))));
    /** BUCKET */
    public static final Item f_42446_ = register("bucket", new Item(new Item.Properties().m_41487_(16)));
    /** WATER_BUCKET */
    public static final Item f_42447_ = register("water_bucket",
            new BucketItem(() -> Fluids.WATER, new Item.Properties().m_41495_(f_42446_).m_41487_(1)));
    /** SADDLE */
    public static final Item f_42450_ = register("saddle", new Item(new Item.Properties().m_41487_(1)));
    /** SHEARS */
    public static final Item f_42574_ = register("shears", new Item(new Item.Properties().m_41503_(238)));
    /** TRIDENT: held back like a spear for as long as the player likes. */
    public static final Item f_42713_ = register("trident", new Item(new Item.Properties().m_41503_(250)) {
        @Override
        public int m_8105_(ItemStack stack) {
            return 72000;
        }

        @Override
        public UseAnim m_6164_(ItemStack stack) {
            return UseAnim.SPEAR;
        }
    });
    /** IRON_HELMET: worn on the head. */
    public static final Item f_42468_ = register("iron_helmet",
            new ArmorItem(EquipmentSlot.HEAD, new Item.Properties().m_41487_(1)));
    /** IRON_SWORD (a weapon a Teletor lifts; it wears as it strikes) */
    public static final Item f_42383_ = register("iron_sword", new SwordItem(5.0F, new Item.Properties().m_41503_(250)));
    /** GLASS_BOTTLE */
    public static final Item f_42590_ = register("glass_bottle", new Item(new Item.Properties()));
    /** POTION: drunk over 32 ticks. */
    public static final Item f_42589_ = register("potion", new DrinkablePotion(new Item.Properties().m_41487_(1)));
    /** SPLASH_POTION (thrown; its potion under the "Potion" tag as for POTION) */
    public static final Item f_42736_ = register("splash_potion", new Item(new Item.Properties().m_41487_(1)));

    /** The stand-in's own items (readable names; the project does not name them). */
    /** BONE: tames a wolf it is used on. */
    public static final Item BONE = register("bone", new Item(new Item.Properties()));
    /** LEAD: leashes a mob it is used on. */
    public static final Item LEAD = register("lead", new Item(new Item.Properties()));

    private Items() {
    }

    private static Item register(String path, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", path), item);
        return item;
    }

    /** A potion drunk over 32 ticks: its effects apply, and the bottle is left. */
    private static final class DrinkablePotion extends Item {

        DrinkablePotion(Item.Properties properties) {
            super(properties);
        }

        @Override
        public int m_8105_(ItemStack stack) {
            return 32;
        }

        @Override
        public UseAnim m_6164_(ItemStack stack) {
            return UseAnim.DRINK;
        }

        @Override
        public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
            if (!level.f_46443_) {
                for (MobEffectInstance e : PotionUtils.m_43579_(stack).m_43488_()) {
                    entity.m_7292_(new MobEffectInstance(e.m_19544_(), e.m_19557_(), e.m_19564_(), e.m_19571_(), true));
                }
            }
            boolean creative = entity instanceof Player && ((Player) entity).m_150110_().f_35937_;
            if (!creative) {
                stack.m_41774_(1);
                if (stack.m_41619_()) {
                    return new ItemStack(f_42590_);
                }
                if (entity instanceof Player) {
                    Player player = (Player) entity;
                    if (!player.m_150109_().m_36054_(new ItemStack(f_42590_))) {
                        player.m_36176_(new ItemStack(f_42590_), false);
                    }
                }
            }
            return stack;
        }
    }
}
