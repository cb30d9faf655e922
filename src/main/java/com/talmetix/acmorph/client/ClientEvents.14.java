package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import com.github.alexmodguy.alexscaves.client.sound.CorrodentSound;
import com.github.alexmodguy.alexscaves.client.sound.GumWormSound;
import com.mojang.blaze3d.systems.RenderSystem;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.mixin.client.GuiAccessor;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ClientEvents {

    // Local Corrodent dig state, reset on logout.
    private static int corrodentDigPhase = 0;
    private static int corrodentDigTimer = 0;
    private static Vec3 corrodentDigSafePos = null;
    // Local Gum Worm dig and leap state, reset on logout.
    private static int gumWormDigPhase = 0;
    private static int gumWormDigTimer = 0;
    private static Vec3 gumWormDigSafePos = null;
    private static int gumWormLeapPhase = 0;
    private static int gumWormLeapTicks = 0;

    private static final Map<UUID, float[]> MORPH_YAW_DRAWN = new ConcurrentHashMap<>();

    /**
     * NaN marks that no yaw has been sent; NaN compares unequal to every float, including itself.
     */
    private static float sentHeadYaw = Float.NaN, sentBodyYaw = Float.NaN;

    private static final Map<UUID, List<Drool>> DROOL = new ConcurrentHashMap<>();

    private static final Map<UUID, Boolean> CORRODENT_WAS_DIGGING = new ConcurrentHashMap<>();
    private static final Map<UUID, CorrodentSound> CORRODENT_DIG_LOOPS = new ConcurrentHashMap<>();

    private static final Map<UUID, GumWormSound> GUM_WORM_DIG_LOOPS = new ConcurrentHashMap<>();

    /**
     * Like the other per-player maps, this is keyed by entity UUID and is emptied on logout.
     */
    private static final Map<UUID, MorphCloud> MORPH_CLOUDS = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Every static field and map here outlives a connection, so all of it is reset on logout
        // to keep state from leaking into the next world.
        ClientMorphData.clear();
        ClientPossession.clear();
        MORPH_CLOUDS.clear();
        sentHeadYaw = Float.NaN;
        sentBodyYaw = Float.NaN;
        MORPH_YAW_DRAWN.clear();
        DROOL.clear();
        CORRODENT_DIG_LOOPS.clear();
        CORRODENT_WAS_DIGGING.clear();
        corrodentDigPhase = 0;
        corrodentDigTimer = 0;
        corrodentDigSafePos = null;
        GUM_WORM_DIG_LOOPS.clear();
        gumWormDigPhase = 0;
        gumWormDigTimer = 0;
        gumWormDigSafePos = null;
        gumWormLeapPhase = 0;
        gumWormLeapTicks = 0;
        Minecraft.m_91087_().f_90980_ = true;
    }

    // Draws the possession overlay before the vanilla HUD.
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Pre event) {
        ClientPossession.renderOverlay(event.getGuiGraphics(), event.getPartialTick());
    }

    // Blacks out the screen while a Mine Guardian morph has its eye closed.
    @SubscribeEvent
    public static void onRenderClosedEye(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && ClientMorphData.getType(mc.f_91074_.m_20148_()) == MorphType.MINE_GUARDIAN &&
                ClientMorphData.isMineGuardianEyeClosed(mc.f_91074_.m_20148_())) {
            GuiGraphics g = event.getGuiGraphics();
            g.m_280168_().m_85836_();
            // The 500 depth offset lifts the black fill above earlier HUD drawing. The push before
            // it and the pop below must stay paired.
            g.m_280168_().m_252880_(0, 0, 500);
            // 0xFF000000 is opaque black in ARGB, so nothing underneath shows through.
            g.m_280509_(0, 0, g.m_280182_(), g.m_280206_(), 0xFF000000);
            g.m_280262_();
            g.m_280168_().m_85849_();
        }
    }

    // HUD elements hidden while possessed.
    private static final Set<ResourceLocation> POSSESSED_HIDDEN_OVERLAYS = Set.of(
            VanillaGuiOverlay.CROSSHAIR.id(),
            VanillaGuiOverlay.PLAYER_HEALTH.id(),
            VanillaGuiOverlay.FOOD_LEVEL.id(),
            VanillaGuiOverlay.ARMOR_LEVEL.id(),
            VanillaGuiOverlay.AIR_LEVEL.id(),
            VanillaGuiOverlay.MOUNT_HEALTH.id(),
            VanillaGuiOverlay.EXPERIENCE_BAR.id(),
            VanillaGuiOverlay.JUMP_BAR.id(),
            VanillaGuiOverlay.HOTBAR.id(),
            VanillaGuiOverlay.ITEM_NAME.id());

    // Offsets of the health percentage label from the heart row.
    private static final int HEALTH_PERCENT_GAP = 4;
    private static final int HEALTH_PERCENT_DROP = 1;
    private static int candicornRiderJumpTicks;
    private static final int CANDICORN_JUMP_FULL_TICKS = 10;

    // Hides the player's own overlays while possessed.
    @SubscribeEvent
    public static void onGuiOverlay(RenderGuiOverlayEvent.Pre event) {
        if (ClientPossession.isPossessed() && POSSESSED_HIDDEN_OVERLAYS.contains(event.getOverlay().id())) {
            event.setCanceled(true);
        }
    }

    // Gloomoth and Vesper morphs riding a living entity drop the mount health bar and keep the food bar.
    @SubscribeEvent
    public static void onGuiOverlayCaptured(RenderGuiOverlayEvent.Pre event) {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return;
        MorphType capturedType = ClientMorphData.getType(player.m_20148_());
        if (capturedType != MorphType.GLOOMOTH && capturedType != MorphType.VESPER) return;
        // The vehicle must be a living entity; other vehicles leave both bars untouched.
        if (!(player.m_20202_() instanceof LivingEntity)) return;

        if (event.getOverlay().id().equals(VanillaGuiOverlay.MOUNT_HEALTH.id())) {
            event.setCanceled(true);
        } else if (event.getOverlay().id().equals(VanillaGuiOverlay.FOOD_LEVEL.id()) &&
                mc.f_91065_ instanceof ForgeGui forgeGui && !mc.f_91066_.f_92062_ && forgeGui.shouldDrawSurvivalElements()) {
            event.setCanceled(true);
            // Cancelling and then drawing the food bar directly keeps it on screen while riding a
            // living mount, where the vanilla bar would give way to mount health.
            forgeGui.renderFood(event.getWindow().m_85445_(), event.getWindow().m_85446_(), event.getGuiGraphics());
        }
    }

    // Draws the health percentage beside the hearts of a morphed player; skipped while possessed.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMorphHealthPercent(RenderGuiOverlayEvent.Pre event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.PLAYER_HEALTH.id()) || ClientPossession.isPossessed())
            return;
        Minecraft mc = Minecraft.m_91087_();
        if (!(mc.f_91065_ instanceof ForgeGui forgeGui) || mc.f_91066_.f_92062_ || !forgeGui.shouldDrawSurvivalElements())
            return;
        if (!(mc.m_91288_() instanceof Player player))
            return;
        MorphType type = ClientMorphData.getType(player.m_20148_());
        if (type == null)
            return;

        float maxHealth = player.m_21233_();
        if (maxHealth <= 0F)
            return;
        float fraction = Mth.m_14036_(player.m_21223_() / maxHealth, 0F, 1F);
        // A full bar shows 100; anything else is rounded up and clamped to 1..99, so partial
        // health never reads 0 or 100. For example, 0.2/20 gives 1%, and 19.9/20 gives
        // ceil(99.5)=100, clamped to 99. At 0 health the clamp still yields 1.
        int percent = player.m_21223_() >= maxHealth
                ? 100 : Mth.m_14045_(Mth.m_14167_(fraction * 100F), 1, 99);
        // Half of the 182 px hotbar width, so this is the left edge of the heart row.
        int left = event.getWindow().m_85445_() / 2 - 91;
        int top = event.getWindow().m_85446_() - forgeGui.leftHeight;
        // This gives one heart per 2 max health, capped at 10 to match the single row drawn below,
        // at 8 px per heart. For example, max 30 gives 15, clamped to 10, so the label sits at
        // left+80+4.
        int hearts = Mth.m_14045_(Mth.m_14167_(maxHealth / 2F), 1, 10);
        event.getGuiGraphics().m_280056_(mc.f_91062_, percent + "%",
                left + hearts * 8 + HEALTH_PERCENT_GAP, top + HEALTH_PERCENT_DROP,
                healthPercentColor(fraction), true);
    }

    // Hue runs from red at empty to green at full health.
    private static int healthPercentColor(float fraction) {
        // ORing in 0xFF000000 makes the colour fully opaque. For example, fraction 0.5 gives hue
        // 1/6, halfway between red at 0 and green at 1/3.
        return 0xFF000000 | Mth.m_14169_(fraction / 3F, 0.9F, 1.0F);
    }

    // Aquatic morphs don't show the air bar.
    @SubscribeEvent
    public static void onAquaticAirOverlay(RenderGuiOverlayEvent.Pre event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.AIR_LEVEL.id()))
            return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91288_() instanceof Player player) {
            MorphType type = ClientMorphData.getType(player.m_20148_());
            if (type != null && type.isAquatic()) {
                event.setCanceled(true);
            }
        }
    }

    // Keeps the hearts of a morph with more than 20 max health to a single row.
    @SubscribeEvent
    public static void onMorphHealthOverlay(RenderGuiOverlayEvent.Pre event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.PLAYER_HEALTH.id()) || ClientPossession.isPossessed())
            return;
        Minecraft mc = Minecraft.m_91087_();
        if (!(mc.f_91065_ instanceof ForgeGui forgeGui) || mc.f_91066_.f_92062_ || !forgeGui.shouldDrawSurvivalElements())
            return;
        if (!(mc.m_91288_() instanceof Player player)) return;
        MorphType type = ClientMorphData.getType(player.m_20148_());
        if (type == null) return;
        float healthMaxAttr = (float) player.m_21133_(Attributes.f_22276_);
        if (healthMaxAttr <= 20F) return; // the one row fits, nothing to override
        event.setCanceled(true);
        int width = event.getWindow().m_85445_();
        int height = event.getWindow().m_85446_();
        GuiGraphics graphics = event.getGuiGraphics();
        GuiAccessor gui = (GuiAccessor) forgeGui;
        // The profiler section pushed here is popped at the end of the method; an early return
        // between them would unbalance it.
        mc.m_91307_().m_6180_("health");
        // Blend is enabled only for the heart drawing and disabled again after it.
        RenderSystem.enableBlend();

        int tickCount = gui.acmorph$tickCount();
        int health = Mth.m_14167_(player.m_21223_());
        // The blink is on only while the blink deadline is still ahead and (deadline-tick)/3 is
        // odd, so it toggles every 3 ticks.
        boolean highlight = gui.acmorph$healthBlinkTime() > tickCount
                && (gui.acmorph$healthBlinkTime() - tickCount) / 3L % 2L == 1L;

        // Hurt/heal blink bookkeeping, as the vanilla heart bar keeps it
        if (health < gui.acmorph$lastHealth() && player.f_19802_ > 0) {
            gui.acmorph$setLastHealthTime(Util.m_137550_());
            gui.acmorph$setHealthBlinkTime(tickCount + 20);
        } else if (health > gui.acmorph$lastHealth() && player.f_19802_ > 0) {
            gui.acmorph$setLastHealthTime(Util.m_137550_());
            gui.acmorph$setHealthBlinkTime(tickCount + 10);
        }
        if (Util.m_137550_() - gui.acmorph$lastHealthTime() > 1000L) {
            gui.acmorph$setLastHealth(health);
            gui.acmorph$setDisplayHealth(health);
            gui.acmorph$setLastHealthTime(Util.m_137550_());
        }
        // lastHealth is overwritten every frame, so the comparison above only ever sees the change
        // since the previous frame.
        gui.acmorph$setLastHealth(health);
        int healthLast = gui.acmorph$displayHealth();

        // healthMax is capped at 20, so healthRows is always 1 and rowHeight is
        // max(10-(1-2),3)=11. leftHeight then grows by 11 and shrinks by 1, a net 10, the same as
        // one vanilla row.
        float healthMax = Math.min(Math.max(healthMaxAttr, Math.max(healthLast, health)), 20F);
        // Health above 20 is clipped so no more than 10 hearts are passed to the renderer.
        int shownHealth = Math.min(health, 20);
        int shownLast = Math.min(healthLast, 20);
        int absorb = 0; // absorption is not drawn

        int healthRows = Mth.m_14167_((healthMax + absorb) / 2F / 10F);
        int rowHeight = Math.max(10 - (healthRows - 2), 3);
        // Seeding with the same tick-based value each frame keeps the low-health heart jitter
        // stable within a tick.
        gui.acmorph$random().m_188584_(tickCount * 312871L);

        int left = width / 2 - 91;
        int top = height - forgeGui.leftHeight;
        // Advancing leftHeight is what makes later left-side overlays stack above the hearts.
        // Skipping it would let them overlap.
        forgeGui.leftHeight += healthRows * rowHeight;
        if (rowHeight != 10) forgeGui.leftHeight += 10 - rowHeight;

        int regen = -1;
        if (player.m_21023_(MobEffects.f_19605_))
            regen = tickCount % Mth.m_14167_(healthMax + 5F);

        gui.acmorph$renderHearts(graphics, player, left, top, rowHeight, regen, healthMax, shownHealth, shownLast, absorb, highlight);
        RenderSystem.disableBlend();
        mc.m_91307_().m_7238_();
    }

    private static final ResourceLocation VANILLA_GUI_ICONS = new ResourceLocation("textures/gui/icons.png");

    private static final ResourceLocation DINOSAUR_HUD_OVERLAYS =
            new ResourceLocation("alexscaves", "textures/misc/dinosaur_hud_overlays.png");
    private static final float TREMORZILLA_RIDE_HEAD_PITCH = 0.25F;

    private static Player riddenCandicornMount() {
        Player self = Minecraft.m_91087_().f_91074_;
        return self != null && self.m_146895_() instanceof Player mount &&
                ClientMorphData.getType(mount.m_20148_()) == MorphType.CANDICORN ? mount : null;
    }

    // Jump charge bar in place of the experience bar while riding a Candicorn morph.
    @SubscribeEvent
    public static void onCandicornRideOverlayPre(RenderGuiOverlayEvent.Pre event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.EXPERIENCE_BAR.id()) || riddenCandicornMount() == null)
            return;
        event.setCanceled(true);

        int x = event.getWindow().m_85445_() / 2 - 91;
        // This places the bar at the vanilla experience bar position.
        int y = event.getWindow().m_85446_() - 32 + 3;
        // The charge is the tick count over 10, capped at 1, so 10 or more ticks show a full bar.
        // For example, 5 ticks gives 0.5, which fills 91 px.
        float charge = Math.min(1.0F, candicornRiderJumpTicks / (float) CANDICORN_JUMP_FULL_TICKS);
        event.getGuiGraphics().m_280218_(VANILLA_GUI_ICONS, x, y, 0, 84, 182, 5);
        int filled = (int) (charge * 183.0F);
        // At zero charge only the empty background is drawn.
        if (filled > 0) event.getGuiGraphics().m_280218_(VANILLA_GUI_ICONS, x, y, 0, 89, filled, 5);
    }

    @SubscribeEvent
    public static void onCandicornRideOverlayPost(RenderGuiOverlayEvent.Post event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id())) return;
        Player mount = riddenCandicornMount();
        if (mount == null) return;

        int screenWidth = event.getWindow().m_85445_();
        int screenHeight = event.getWindow().m_85446_();
        int forgeGuiY = Minecraft.m_91087_().f_91065_ instanceof ForgeGui forgeGui
                ? Math.max(forgeGui.leftHeight, forgeGui.rightHeight) : 0;
        // A floor of 53 keeps the meter above the hotbar area when the Forge heights are small or
        // the gui is not a ForgeGui.
        if (forgeGuiY < 53) forgeGuiY = 53;
        int j = screenWidth / 2 - AlexsCaves.CLIENT_CONFIG.subterranodonIndicatorX.get();
        int k = screenHeight - forgeGuiY - AlexsCaves.CLIENT_CONFIG.subterranodonIndicatorY.get() + 4;
        float progress = ClientMorphData.getCandicornMeter(mount.m_20148_());
        float invProgress = 1F - progress;
        int vOffset = 280;
        int meterHeight = 25;
        // The full lower strip is drawn first, then the upper strip is drawn over it, cut to
        // height*(1-progress). For example, progress 0.4 with height 25 covers floor(15) rows and
        // leaves 10 showing.
        event.getGuiGraphics().m_280398_(DINOSAUR_HUD_OVERLAYS, j, k, 50, 0, vOffset + meterHeight, 43, meterHeight, 128, 512);
        event.getGuiGraphics().m_280398_(DINOSAUR_HUD_OVERLAYS, j, k, 50, 0, vOffset, 43, (int) Math.floor(meterHeight * invProgress), 128, 512);
    }

    private static Player riddenTremorsaurusMount() {
        Player self = Minecraft.m_91087_().f_91074_;
        return self != null && self.m_20202_() instanceof Player mount &&
                ClientMorphData.getType(mount.m_20148_()) == MorphType.TREMORSAURUS ? mount : null;
    }

    @SubscribeEvent
    public static void onTremorsaurusRideOverlayPre(RenderGuiOverlayEvent.Pre event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.EXPERIENCE_BAR.id()) || riddenTremorsaurusMount() == null)
            return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onTremorsaurusRideOverlayPost(RenderGuiOverlayEvent.Post event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id())) return;
        Player mount = riddenTremorsaurusMount();
        if (mount == null) return;

        int screenWidth = event.getWindow().m_85445_();
        int screenHeight = event.getWindow().m_85446_();
        int forgeGuiY = Minecraft.m_91087_().f_91065_ instanceof ForgeGui forgeGui
                ? Math.max(forgeGui.leftHeight, forgeGui.rightHeight) : 0;
        if (forgeGuiY < 53) forgeGuiY = 53;
        int j = screenWidth / 2 - AlexsCaves.CLIENT_CONFIG.subterranodonIndicatorX.get();
        // The vertical nudge differs per meter (+4, +5, +3, none) because each sprite has a
        // different height.
        int k = screenHeight - forgeGuiY - AlexsCaves.CLIENT_CONFIG.subterranodonIndicatorY.get() + 5;
        float charge = ClientMorphData.getTremorsaurusRideMeter(mount.m_20148_());
        float invProgress = 1F - charge;
        int vOffset = 63;
        int dinoHeight = 31;
        event.getGuiGraphics().m_280398_(DINOSAUR_HUD_OVERLAYS, j, k, 50, 0, vOffset + dinoHeight, 43, dinoHeight, 128, 512);
        event.getGuiGraphics().m_280398_(DINOSAUR_HUD_OVERLAYS, j, k, 50, 0, vOffset, 43, (int) Math.floor(dinoHeight * invProgress), 128, 512);
    }

    @SubscribeEvent
    public static void onSubterranodonRideOverlayPre(RenderGuiOverlayEvent.Pre event) {
        Player self = Minecraft.m_91087_().f_91074_;
        if (event.getOverlay().id().equals(VanillaGuiOverlay.EXPERIENCE_BAR.id()) && self != null &&
                MorphQuery.subterranodonMountOf(self) != null) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onSubterranodonRideOverlayPost(RenderGuiOverlayEvent.Post event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id())) return;
        Player self = Minecraft.m_91087_().f_91074_;
        Player mount = self == null ? null : MorphQuery.subterranodonMountOf(self);
        ClientMorphData.SubterranodonRide ride = mount == null ?
                null : ClientMorphData.getSubterranodonRide(mount.m_20148_());
        // With no mount or no ride record, nothing is drawn.
        if (ride == null) return;

        int screenWidth = event.getWindow().m_85445_();
        int screenHeight = event.getWindow().m_85446_();
        int forgeGuiY = Minecraft.m_91087_().f_91065_ instanceof ForgeGui forgeGui
                ? Math.max(forgeGui.leftHeight, forgeGui.rightHeight) : 0;
        // raise the meter while the rider has armor
        if (self.m_21230_() > 0) forgeGuiY += 25;
        if (forgeGuiY < 53) forgeGuiY = 53;
        int j = screenWidth / 2 - AlexsCaves.CLIENT_CONFIG.subterranodonIndicatorX.get();
        int k = screenHeight - forgeGuiY - AlexsCaves.CLIENT_CONFIG.subterranodonIndicatorY.get();
        float invProgress = 1F - ride.meter;
        int vOffset = 0;
        int dinoHeight = 31;
        event.getGuiGraphics().m_280398_(DINOSAUR_HUD_OVERLAYS, j, k, 50, 0, vOffset + dinoHeight, 43, dinoHeight, 128, 512);
        event.getGuiGraphics().m_280398_(DINOSAUR_HUD_OVERLAYS, j, k, 50, 0, vOffset, 43, (int) Math.floor(dinoHeight * invProgress), 128, 512);
    }

    private static Player riddenAtlatitanMount() {
        Player self = Minecraft.m_91087_().f_91074_;
        return self != null && self.m_20202_() instanceof Player mount &&
                ClientMorphData.getType(mount.m_20148_()) == MorphType.ATLATITAN ? mount : null;
    }

    @SubscribeEvent
    public static void onAtlatitanRideOverlayPre(RenderGuiOverlayEvent.Pre event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.EXPERIENCE_BAR.id()) || riddenAtlatitanMount() == null)
            return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onAtlatitanRideOverlayPost(RenderGuiOverlayEvent.Post event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id())) return;
        Player mount = riddenAtlatitanMount();
        if (mount == null) return;

        int screenWidth = event.getWindow().m_85445_();
        int screenHeight = event.getWindow().m_85446_();
        int forgeGuiY = Minecraft.m_91087_().f_91065_ instanceof ForgeGui forgeGui
                ? Math.max(forgeGui.leftHeight, forgeGui.rightHeight) : 0;
        if (forgeGuiY < 53) forgeGuiY = 53;

        int j = screenWidth / 2 - AlexsCaves.CLIENT_CONFIG.subterranodonIndicatorX.get();
        int k = screenHeight - forgeGuiY - AlexsCaves.CLIENT_CONFIG.subterranodonIndicatorY.get() + 3;
        float charge = ClientMorphData.getAtlatitanMeter(mount.m_20148_());
        float invProgress = 1F - charge;
        int vOffset = 126;
        int dinoHeight = 32;
        event.getGuiGraphics().m_280398_(DINOSAUR_HUD_OVERLAYS, j, k, 50, 0, vOffset + dinoHeight, 43, dinoHeight, 128, 512);
        event.getGuiGraphics().m_280398_(DINOSAUR_HUD_OVERLAYS, j, k, 50, 0, vOffset, 43, (int) Math.floor(dinoHeight * invProgress), 128, 512);
    }
}
