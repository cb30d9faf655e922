// Stand-in for the game's Item (not available here): only what this project calls.
package net.minecraft.world.item;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A kind of item: stack size, durability and what it leaves behind when used up in crafting.
 * Its id is the one it is registered under in ForgeRegistries.ITEMS.
 */
public class Item implements ItemLike {

    /** The item of each block that has one (filled by BlockItem); Block.m_5456_ reads it. */
    public static final Map<Block, Item> BY_BLOCK = new ConcurrentHashMap<>();

    /** BASE_ATTACK_DAMAGE_UUID: the id of a held weapon's attack damage modifier. */
    protected static final UUID f_41374_ = UUID.nameUUIDFromBytes("base attack damage".getBytes());

    private final int maxStackSize;

    private final int maxDamage;

    private final Item craftingRemainingItem;

    private final FoodProperties food;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.craftingRemainingItem = properties.craftingRemainingItem;
        this.food = properties.food;
    }

    /** getFoodProperties: null for an item that is not eaten */
    public FoodProperties m_41473_() {
        return food;
    }

    /** asItem */
    @Override
    public Item m_5456_() {
        return this;
    }

    /** getMaxStackSize */
    public int m_41459_() {
        return maxStackSize;
    }

    /** getMaxDamage (0 when the item does not wear) */
    public int m_41462_() {
        return maxDamage;
    }

    /** hurtEnemy (mixin target "hurtEnemy"): whether hitting with it did something; nothing here. */
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return false;
    }

    /** The game's use (m_7203_), its result alone: what a right click with it does; most items pass. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** getUseDuration in ticks (0: not used over time). */
    public int m_8105_(ItemStack stack) {
        return food == null ? 0 : 32;
    }

    /** onUseTick: what each tick of its use does (nothing here). */
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining) {
    }

    /** getUseAnimation */
    public UseAnim m_6164_(ItemStack stack) {
        return food == null ? UseAnim.NONE : UseAnim.EAT;
    }

    /** finishUsingItem: what the hand holds once the use is over (food is eaten by a player). */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        return food != null && entity instanceof Player player ? player.m_5584_(level, stack) : stack;
    }

    /** getEatingSound */
    public SoundEvent m_6061_() {
        return SoundEvents.f_11912_;
    }

    /** getDefaultAttributeModifiers: what holding or wearing it in the slot adds (nothing here). */
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return ImmutableMultimap.of();
    }

    /** Forge's getCraftingRemainingItem: what is left after the item is used up (a bowl, a bucket...). */
    public ItemStack getCraftingRemainingItem(ItemStack stack) {
        return craftingRemainingItem == null ? ItemStack.f_41583_ : new ItemStack(craftingRemainingItem);
    }

    @Override
    public String toString() {
        return String.valueOf(ForgeRegistries.ITEMS.getKey(this));
    }

    public static class Properties {

        int maxStackSize = 64;

        int maxDamage;

        Item craftingRemainingItem;

        FoodProperties food;

        public Properties() {
        }

        /** food */
        public Properties m_41489_(FoodProperties food) {
            this.food = food;
            return this;
        }

        /** stacksTo */
        public Properties m_41487_(int size) {
            if (maxDamage > 0) {
                throw new RuntimeException("Unable to have damage AND stack.");
            }
            maxStackSize = size;
            return this;
        }

        /** durability: also makes the item unstackable. */
        public Properties m_41503_(int damage) {
            maxDamage = damage;
            maxStackSize = 1;
            return this;
        }

        /** craftRemainder */
        public Properties m_41495_(Item item) {
            craftingRemainingItem = item;
            return this;
        }
    }
}
