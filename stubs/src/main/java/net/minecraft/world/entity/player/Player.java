// Stand-in for the game's Player (not available here): only what this project calls.
package net.minecraft.world.entity.player;

import com.github.alexmodguy.alexscaves.server.entity.util.WatcherPossessionAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

/**
 * A player: name and UUID (instead of a game profile), abilities, inventory, game mode flags,
 * permission level, food, and the Forge player tick events around each tick.
 */
public class Player extends LivingEntity implements WatcherPossessionAccessor {
    /** Forge: the key of the data kept across deaths inside the persistent data. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private static final EntityDimensions STANDING = EntityDimensions.m_20395_(0.6F, 1.8F);
    private static final EntityDimensions CROUCHING = EntityDimensions.m_20395_(0.6F, 1.5F);
    private static final EntityDimensions LYING = EntityDimensions.m_20395_(0.6F, 0.6F);

    /** inventoryMenu, and containerMenu: the open menu (the inventory's own when none is open). */
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;

    private final String name;
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory(this);
    private boolean creative;
    private boolean spectator;
    private int permissionLevel;
    private boolean possessedByWatcher;
    private int foodLevel = 20;
    private float saturation = 5.0F;
    private float exhaustion;
    private int containerCounter;

    public Player(Level level, UUID uuid, String name) {
        super(EntityType.PLAYER, level);
        this.uuid = uuid;
        this.name = name;
        this.setAttributeSupplier(LivingEntity.livingAttributes()
                .m_22268_(Attributes.f_22279_, 0.1)
                .m_22268_(Attributes.f_22281_, 1.0)
                .m_22266_(ForgeMod.BLOCK_REACH.get())
                .m_22265_());
        this.m_21153_(this.m_21233_());
        this.f_36095_ = new InventoryMenu(this.inventory);
        this.f_36096_ = this.f_36095_;
    }

    // ---- identity -------------------------------------------------------------------------

    @Override
    public Component m_7755_() {
        return Component.m_237113_(this.name);
    }

    /** getDisplayName (mixin target "getDisplayName"): the name as the team shows it. */
    @Override
    public Component m_5446_() {
        return PlayerTeam.m_83348_(this.m_5647_(), this.m_7755_());
    }

    @Override
    public String m_6302_() {
        return this.name;
    }

    /** getScoreboard */
    public Scoreboard m_36329_() {
        return this.m_9236_().m_6188_();
    }

    @Override
    public SoundSource m_5720_() {
        return SoundSource.PLAYERS;
    }

    // ---- abilities, game mode, permissions --------------------------------------------------

    /** getAbilities */
    public Abilities m_150110_() {
        return this.abilities;
    }

    /** onUpdateAbilities: a flyer that may no longer fly falls. */
    public void m_6885_() {
        if (!this.abilities.f_35936_) {
            this.abilities.f_35935_ = false;
        }
    }

    /** getInventory */
    public Inventory m_150109_() {
        return this.inventory;
    }

    /** isCreative */
    public boolean m_7500_() {
        return this.creative;
    }

    @Override
    public boolean m_5833_() {
        return this.spectator;
    }

    /** Sets the game mode as the game's GameType does, abilities included. */
    public void setGameMode(boolean creative, boolean spectator) {
        this.creative = creative;
        this.spectator = spectator;
        this.abilities.f_35936_ = creative || spectator;
        this.abilities.f_35937_ = creative;
        this.abilities.f_35934_ = creative || spectator;
        if (spectator) {
            this.abilities.f_35935_ = true;
        } else if (!this.abilities.f_35936_) {
            this.abilities.f_35935_ = false;
        }
    }

    /** hasPermissions */
    @Override
    public boolean m_20310_(int level) {
        return this.permissionLevel >= level;
    }

    /** Sets the permission level (0 to 4), as the server grants it. */
    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    /** displayClientMessage: a chat line, or the action bar line when overlay. */
    public void m_5661_(Component message, boolean overlay) {
        this.messages.add(message);
    }

    @Override
    public void m_213846_(Component message) {
        this.messages.add(message);
    }

    /** Stand-in: every message this player was shown, oldest first. */
    public List<Component> messages() {
        return this.messages;
    }

    private final List<Component> messages = new ArrayList<>();

    @Override
    public void setPossessedByWatcher(boolean possessed) {
        this.possessedByWatcher = possessed;
    }

    @Override
    public boolean isPossessedByWatcher() {
        return this.possessedByWatcher;
    }

    // ---- equipment through the inventory ---------------------------------------------------

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) {
            return this.inventory.m_36056_();
        }
        if (slot == EquipmentSlot.OFFHAND) {
            return this.inventory.f_35976_.get(0);
        }
        return this.inventory.f_35975_.get(armorIndex(slot));
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            this.inventory.f_35974_.set(this.inventory.f_35977_, stack);
        } else if (slot == EquipmentSlot.OFFHAND) {
            this.inventory.f_35976_.set(0, stack);
        } else {
            this.inventory.f_35975_.set(armorIndex(slot), stack);
        }
    }

    private static int armorIndex(EquipmentSlot slot) {
        switch (slot) {
            case FEET:
                return 0;
            case LEGS:
                return 1;
            case CHEST:
                return 2;
            default:
                return 3;
        }
    }

    /** disableShield: lowers a raised shield. */
    public void m_36384_(boolean sprinting) {
        if (this.m_21254_()) {
            this.m_5810_();
        }
    }

    /** drop: throws the stack from the eyes, as a player does with Q. */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) {
            return null;
        }
        ItemEntity item = new ItemEntity(this.m_9236_(), this.m_20185_(), this.m_20188_() - 0.3, this.m_20189_(), stack);
        item.m_32010_(40);
        item.m_20256_(this.m_20154_().m_82490_(0.3));
        this.m_9236_().m_7967_(item);
        return item;
    }

    /** addItem: into the inventory; true when all of it went in. */
    public boolean m_36356_(ItemStack stack) {
        return this.inventory.m_36054_(stack);
    }

    /** Forge: whether a block is within reach of the eyes (block reach plus padding). */
    public boolean canReach(BlockPos pos, double padding) {
        double reach = this.m_21133_(ForgeMod.BLOCK_REACH.get()) + padding;
        return this.m_146892_().m_82557_(Vec3.m_82512_(pos)) < reach * reach;
    }

    // ---- using a hand (the host's right click) --------------------------------------------

    /**
     * attack: a melee hit with the attack damage attribute. The stand-in has no critical hits,
     * sweeps or enchantments; on the client nothing is hurt (the server decides). A hit on a living
     * entity is handed to the held item (hurtEnemy).
     */
    public void m_5706_(Entity target) {
        if (target.m_6469_(this.m_269291_().m_269075_(this), (float) this.m_21133_(Attributes.f_22281_))
                && target instanceof LivingEntity living) {
            this.m_21205_().m_41640_(living, this);
        }
    }

    /**
     * interactOn: Forge's PlayerInteractEvent.EntityInteract first, and when it is canceled its
     * result; otherwise the entity's own interaction (Entity.interact).
     */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, entity);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        return entity.m_6096_(this, hand);
    }

    /**
     * The game's useItem (its server side lives in ServerPlayerGameMode): Forge's RightClickItem,
     * and when it is canceled its result. Otherwise armour is put on (swapped with what was worn),
     * and food is eaten over time when the player may eat (canEat); other items do their own use
     * ({@link net.minecraft.world.item.Item#use}).
     */
    public InteractionResult useItem(InteractionHand hand) {
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(this, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        ItemStack held = this.m_21120_(hand);
        if (held.m_41720_() instanceof ArmorItem armor) {
            // Armour is put on, and what was worn in its slot comes into the hand.
            ItemStack worn = this.m_6844_(armor.m_40402_());
            this.m_8061_(armor.m_40402_(), held);
            this.m_21008_(hand, worn);
            return InteractionResult.SUCCESS;
        }
        FoodProperties food = this.m_21120_(hand).m_41720_().m_41473_();
        if (food != null && this.m_36391_(food.m_38747_())) {
            this.m_6672_(hand);
            return InteractionResult.CONSUME;
        }
        return held.m_41720_().use(this.m_9236_(), this, hand);
    }

    /**
     * The game's useItemOn: Forge's RightClickBlock, and when it is canceled its result. Otherwise
     * the block's own use (a chest opens), and when that takes nothing a block item puts its block
     * against the face that was hit, into air or a replaceable block; Forge's
     * BlockEvent.EntityPlaceEvent follows, and canceled, the old block is put back.
     */
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event =
                new PlayerInteractEvent.RightClickBlock(this, hand, hit.m_82425_(), hit);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return event.getCancellationResult();
        }
        BlockState clicked = this.m_9236_().m_8055_(hit.m_82425_());
        InteractionResult used = clicked.m_60734_().use(clicked, this.m_9236_(), hit.m_82425_(), this, hand, hit);
        if (used != InteractionResult.PASS && used != InteractionResult.FAIL) {
            return used;
        }
        ItemStack stack = this.m_21120_(hand);
        if (!(stack.m_41720_() instanceof BlockItem item)) {
            return InteractionResult.PASS;
        }
        Level level = this.m_9236_();
        BlockPos pos = hit.m_82425_().m_121945_(hit.m_82434_());
        BlockState replaced = level.m_8055_(pos);
        if (!replaced.m_60795_() && !replaced.m_247087_()) {
            return InteractionResult.FAIL;
        }
        BlockState placed = item.m_40614_().m_49966_();
        level.m_7731_(pos, placed, 11);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, placed,
                level.m_8055_(hit.m_82425_()), this))) {
            level.m_7731_(pos, replaced, 11);
            return InteractionResult.FAIL;
        }
        if (!this.abilities.f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * The game's openMenu: the open menu (closed first) gives way to the one the provider makes,
     * numbered after the last. The stand-in client shows no screen for it.
     */
    public void openMenu(MenuProvider provider) {
        if (this.f_36096_ != this.f_36095_) {
            this.closeContainer();
        }
        this.containerCounter = this.containerCounter % 100 + 1;
        this.f_36096_ = provider.createMenu(this.containerCounter, this.inventory, this);
    }

    /** The game's closeContainer: the open menu is removed, and the inventory's own is open again. */
    public void closeContainer() {
        this.f_36096_.removed(this);
        this.f_36096_ = this.f_36095_;
    }

    // ---- food -----------------------------------------------------------------------------

    /** causeFoodExhaustion */
    public void m_36399_(float amount) {
        if (!this.abilities.f_35934_ && !this.m_9236_().m_5776_()) {
            this.exhaustion = Math.min(this.exhaustion + amount, 40.0F);
        }
    }

    /** eat: the food level rises by the food's nutrition, and the stack shrinks but in creative. */
    public ItemStack m_5584_(Level level, ItemStack stack) {
        FoodProperties food = stack.m_41720_().m_41473_();
        if (food != null) {
            this.foodLevel = Math.min(this.foodLevel + food.m_38744_(), 20);
            if (!this.abilities.f_35937_) {
                stack.m_41774_(1);
            }
        }
        return stack;
    }

    /** canEat: when hungry, or always for some food. */
    public boolean m_36391_(boolean canAlwaysEat) {
        return this.abilities.f_35934_ || canAlwaysEat || this.foodLevel < 20;
    }

    private void tickFood() {
        while (this.exhaustion > 4.0F) {
            this.exhaustion -= 4.0F;
            if (this.saturation > 0.0F) {
                this.saturation = Math.max(this.saturation - 1.0F, 0.0F);
            } else {
                this.foodLevel = Math.max(this.foodLevel - 1, 0);
            }
        }
    }

    // ---- damage and sounds ----------------------------------------------------------------

    @Override
    public boolean m_6673_(DamageSource source) {
        return super.m_6673_(source) || this.abilities.f_35934_;
    }

    /** getHurtSound */
    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.PLAYER_HURT;
    }

    /** getDeathSound */
    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.PLAYER_DEATH;
    }

    @Override
    protected SoundEvent swimSound() {
        return SoundEvents.PLAYER_SWIM;
    }

    @Override
    protected SoundEvent fallSound(int damage) {
        return damage > 4 ? SoundEvents.f_12276_ : SoundEvents.f_12319_;
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        if (this.abilities.f_35936_) {
            return false;
        }
        return super.m_142535_(fallDistance, multiplier, source);
    }

    /** isPushedByFluid: flying players drift with no current. */
    @Override
    public boolean m_6063_() {
        return !this.abilities.f_35935_;
    }

    /** getMyRidingOffset: players sit a little into their mount. */
    @Override
    public double m_6049_() {
        return -0.35;
    }

    // ---- size and pose --------------------------------------------------------------------

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        if (pose == Pose.CROUCHING) {
            return CROUCHING;
        }
        if (pose == Pose.SWIMMING || pose == Pose.FALL_FLYING) {
            return LYING;
        }
        return STANDING;
    }

    @Override
    protected float standingEyeHeight(Pose pose, EntityDimensions dims) {
        if (pose == Pose.CROUCHING) {
            return 1.27F;
        }
        if (pose == Pose.SWIMMING || pose == Pose.FALL_FLYING) {
            return 0.4F;
        }
        return 1.62F;
    }

    /** updatePlayerPose: swimming, gliding, crouching or standing. */
    protected void m_7594_() {
        Pose wanted;
        if (this.m_21255_()) {
            wanted = Pose.FALL_FLYING;
        } else if (this.m_6069_()) {
            wanted = Pose.SWIMMING;
        } else if (this.m_6144_() && !this.abilities.f_35935_) {
            wanted = Pose.CROUCHING;
        } else {
            wanted = Pose.STANDING;
        }
        if (this.m_20089_() != wanted) {
            this.m_20124_(wanted);
        }
    }

    // ---- ticking --------------------------------------------------------------------------

    /** tick: Forge's PlayerTickEvent START, the living tick, the pose, food, then END. */
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        // A sneaking passenger gets off (on the server; its client is sent the riders).
        if (!this.m_9236_().m_5776_() && this.m_6144_() && this.m_20159_()) {
            this.m_8127_();
        }
        // Only spectators pass through blocks, unless something sets it again this tick.
        this.f_19794_ = this.m_5833_();
        super.m_8119_();
        this.m_7594_();
        if (!this.m_9236_().m_5776_()) {
            this.tickFood();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override
    public void m_8107_() {
        this.m_5616_(this.m_146908_());
        super.m_8107_();
    }

    /** Flying players keep their height and slow down in the air alike. */
    @Override
    public void m_7023_(Vec3 input) {
        if (this.abilities.f_35935_ && !this.m_20159_()) {
            double y = this.m_20184_().f_82480_;
            boolean noGravity = this.m_20068_();
            this.m_20242_(true);
            super.m_7023_(input);
            this.m_20242_(noGravity);
            this.m_20334_(this.m_20184_().f_82479_, y * 0.6, this.m_20184_().f_82481_);
            this.f_19789_ = 0.0F;
            return;
        }
        super.m_7023_(input);
    }
}
