package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry;
import com.github.alexmodguy.alexscaves.client.render.entity.TremorzillaRenderer;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorzillaEntity;
import com.talmetix.acmorph.AlexsCavesMorph;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ClientEvents {

    /** The dinosaur HUD overlay sheet (128x512) from Alex's Caves. */
    private static final ResourceLocation DINOSAUR_HUD_OVERLAYS = new ResourceLocation("alexscaves",
                                                                                       "textures/misc/dinosaur_hud_overlays.png");

    /**
     * Draws Alex's Caves' kaiju ride indicator on the client when it's the local player
     * riding a morph-tremorzilla.
     */
    @SubscribeEvent
    public static void onTremorzillaRideOverlayPost(RenderGuiOverlayEvent.Post event) {
        // Runs once per frame, only after the crosshair layer, so the indicator draws on top of it
        // and isn't repeated for every other overlay.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id()))
            return;
        Player self = Minecraft.m_91087_().f_91074_;
        // No local player (e.g. no world loaded) and no tremorzilla mount both skip drawing.
        Player mount = self == null ? null : MorphQuery.tremorzillaMountOf(self);
        if (mount == null)
            return;

        int screenWidth = event.getWindow().m_85445_();
        int screenHeight = event.getWindow().m_85446_();
        int forgeGuiY = Minecraft.m_91087_().f_91065_ instanceof ForgeGui forgeGui ?
                Math.max(forgeGui.leftHeight, forgeGui.rightHeight) : 0;
        // Never place the indicator lower than 53 pixels above the bottom, even when ForgeGui
        // reports less or isn't the active GUI.
        if (forgeGuiY < 53)
            forgeGuiY = 53;

        int left = screenWidth / 2 - AlexsCaves.CLIENT_CONFIG.subterranodonIndicatorX.get();
        int top = screenHeight - forgeGuiY - AlexsCaves.CLIENT_CONFIG.subterranodonIndicatorY.get() + 5;

        float meter = ClientMorphData.getTremorzillaRideMeter(mount.m_20148_());
        float invProgress = 1.0F - meter;
        int vOffset = 193;
        int dinoHeight = 29;

        // Full-frame powered look only when the meter is full, not firing, and spikes are down.
        boolean powered = meter >= 1.0F
                && !ClientMorphData.isTremorzillaFiring(mount.m_20148_())
                && ClientMorphData.tremorzillaSpikesDown(mount.m_20148_()) > 0.0F;
        if (powered) {
            // Switches sprite rows every 2 ticks: ticks 0-1 use row 193, ticks 2-3 use row 251,
            // then repeat.
            if ((mount.f_19797_ / 2) % 2 == 1)
                vOffset = 251;
            invProgress = 1.0F;
        }
        // Draws the whole 43x29 frame from the row below vOffset first, as the base layer.
        event.getGuiGraphics().m_280398_(DINOSAUR_HUD_OVERLAYS, left, top, 50, 0, vOffset + dinoHeight, 43, dinoHeight, 128, 512);
        // Overlays the top part of the vOffset frame, floor(29 * (1 - meter)) rows high; meter
        // 0.25 gives floor(21.75) = 21 rows.
        event.getGuiGraphics().m_280398_(DINOSAUR_HUD_OVERLAYS, left, top, 50, 0.0F, vOffset,
                43, (int)Math.floor(dinoHeight * invProgress), 128, 512);
    }

    /**
     * True when the player is morphed as a candicorn and its vehicle is another player
     * that carries it as a passenger.
     */
    private static boolean isRiddenCandicornMount(Player player) {
        return ClientMorphData.getType(player.m_20148_()) == MorphType.CANDICORN
                && player.m_20202_() instanceof Player rider
                && rider.m_20363_(player);
    }

    /** Remaining steam ticks per tremorzilla player after it stops firing. */
    private static final Map<UUID, Integer> TREMORZILLA_STEAM_TICKS =
            new ConcurrentHashMap<>();
    private static final int TREMORZILLA_STEAM_TIME = 200;

    /** Forward distance from the eyes used when the mouth bone position is unavailable. */
    private static final double TREMORZILLA_SNOUT_REACH = 2.5D;

    /**
     * Keeps emitting steam particles from a tremorzilla player's mouth for a while after
     * it stops firing.
     */
    private static void updateTremorzillaSteam(Level level, Player player,
                                               TremorzillaEntity dummy, UUID id, boolean firing) {
        // While firing, the counter stays pinned at the full 200 so steam starts only after firing
        // stops.
        if (firing) {
            TREMORZILLA_STEAM_TICKS.put(id, TREMORZILLA_STEAM_TIME);
            return;
        }
        int remaining = TREMORZILLA_STEAM_TICKS.getOrDefault(id, 0);
        // Unknown ids read as 0, so this also clears entries that have run out.
        if (remaining <= 0) {
            TREMORZILLA_STEAM_TICKS.remove(id);
            return;
        }
        // One particle per call until the counter hits 0, then the entry is removed on the next
        // call.
        TREMORZILLA_STEAM_TICKS.put(id, remaining - 1);

        Vec3 mouth = tremorzillaMouthPos(player, dummy);
        level.m_6485_(ACParticleRegistry.TREMORZILLA_STEAM.get(), true,
                mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, -1.0D, 0.0D, 0.0D);
    }

    /**
     * World-space spawn point for a tremorzilla player's mouth particles. Uses the dummy's
     * mouth bone position when the renderer has one, otherwise a point in front of the head.
     */
    private static Vec3 tremorzillaMouthPos(Player player, TremorzillaEntity dummy) {
        RandomSource random = player.m_217043_();
        Vec3 bone = TremorzillaRenderer.getMouthPositionFor(dummy.m_19879_());
        if (bone != null) {
            // jaw-local spawn offset: \u00B10.9 sideways, 0.7\u20131.0 up, -1.2\u20130.8 front-to-back.
            Vec3 inMouthOffset = new Vec3(
                    random.m_188499_() ? 0.9F : -0.9F,
                    0.7F + random.m_188501_() * 0.3F,
                    random.m_188501_() * 2.0F - 1.2F);
            Vec3 translate = bone.m_82549_(inMouthOffset)
                    .m_82524_((float)(Math.PI - dummy.f_20883_ * ((float)Math.PI / 180F)));
            return new Vec3(player.m_20185_() + translate.f_82479_,
                    player.m_20186_() + translate.f_82480_,
                    player.m_20189_() + translate.f_82481_);
        }
        // Fallback: a point straight ahead of the head at eye height.
        return player.m_20182_().m_82520_(0.0D, player.m_20192_(), 0.0D)
                .m_82549_(new Vec3(0.0D, 0.0D, TREMORZILLA_SNOUT_REACH)
                        .m_82524_((float)-Math.toRadians(player.f_20885_)));
    }

    /** The first player riding the given mount, or null when none does. */
    private static Player tremorzillaRider(Player mount) {
        // Passengers are checked in list order; the first player found wins and non-players are
        // skipped.
        for (Entity passenger : mount.m_20197_())
            if (passenger instanceof Player rider)
                return rider;
        return null;
    }

    /**
     * The tremorzilla ride data of a player morphed as a tremorzilla, or null when it isn't
     * morphed as one or has no ride data.
     */
    private static ClientMorphData.TremorzillaRide riddenTremorzillaRide(
            Player player) {
        // Returns null for other morph types even if ride data exists.
        return ClientMorphData.getType(player.m_20148_()) == MorphType.TREMORZILLA
                ? ClientMorphData.getTremorzillaRide(player.m_20148_()) : null;
    }

    /**
     * True while a player is morphed as a tremorsaurus and has tremorsaurus ride data.
     */
    private static boolean isRiddenTremorsaurusMount(Player player) {
        return ClientMorphData.getType(player.m_20148_()) == MorphType.TREMORSAURUS
                && ClientMorphData.getTremorsaurusRide(player.m_20148_()) != null;
    }

    /**
     * Copies the player's current and previous position and rotation onto the dummy so both
     * interpolate the same way between ticks.
     */
    private static void syncTransforms(Player player, Mob dummy) {
        dummy.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        dummy.f_19790_ = player.f_19790_;
        dummy.f_19791_ = player.f_19791_;
        dummy.f_19792_ = player.f_19792_;
        dummy.f_19854_ = player.f_19854_;
        dummy.f_19855_ = player.f_19855_;
        dummy.f_19856_ = player.f_19856_;

        ClientMorphData.TremorzillaRide kaijuSaddle = riddenTremorzillaRide(player);
        // Order sets precedence: stun wins over every ride pose, then tremorsaurus, tremorzilla
        // and candicorn rides, else the player's own pitch.
        if (MorphQuery.isStunned(player)) {
            float tiltPitch = 30.0F;
            dummy.m_146926_(tiltPitch);
            // Old pitch is set to the same value so the fixed pose doesn't blend from the previous
            // frame.
            dummy.f_19860_ = tiltPitch;
        } else if (isRiddenTremorsaurusMount(player)) {
            float relaxedPitch = 0.0F;
            dummy.m_146926_(relaxedPitch);
            dummy.f_19860_ = relaxedPitch;
        } else if (kaijuSaddle != null) {
            // Only a quarter of the ride pitch is applied; pitch 40 gives 10.
            float ridePitch = kaijuSaddle.pitch * 0.25F;
            dummy.m_146926_(ridePitch);
            dummy.f_19860_ = ridePitch;
        } else if (isRiddenCandicornMount(player)) {
            float ridePitch = 0.0F;
            dummy.m_146926_(ridePitch);
            dummy.f_19860_ = ridePitch;
        } else {
            dummy.m_146926_(player.m_146909_());
            dummy.f_19860_ = player.f_19860_;
        }
        dummy.f_19797_ = player.f_19797_;
        dummy.m_6842_(player.m_20145_());

        // The dummy crouches only if the player sneaks and the morph allows a crouch pose.
        boolean sneaking = player.m_6144_() && MorphQuery.posesCrouch(player);
        MorphType morph = ClientMorphData.getType(player.m_20148_());
        if (morph == MorphType.RAYCAT
                || morph == MorphType.GUMMY_BEAR
                || morph == MorphType.GINGERBREAD_MAN
                || morph == MorphType.CANDICORN
                || morph == MorphType.VALLUMRAPTOR
                || morph == MorphType.MINE_GUARDIAN) {
            // These morphs never show a crouch pose, whatever the earlier checks say.
            sneaking = false;
        }
        dummy.m_20260_(sneaking);

        dummy.f_20916_ = player.f_20916_;
        dummy.f_20917_ = player.f_20917_;
        dummy.f_20919_ = player.f_20919_;
    }

    // ---------------------------------------------------------------------
    // Shadow suppression
    // ---------------------------------------------------------------------

    private static Field shadowRadiusField;
    private static boolean shadowFieldResolved;

    /**
     * Looks up {@code EntityRenderer.shadowRadius} by reflection once, trying the mapped and the SRG name.
     */
    private static void resolveShadowField() {
        if (shadowFieldResolved)
            return;
        // Set before the lookup, so a failed lookup is tried and logged only once.
        shadowFieldResolved = true;
        String[] candidates = {"shadowRadius", "f_114477_"};
        for (String name : candidates) {
            try {
                Field field = EntityRenderer.class.getDeclaredField(name);
                field.setAccessible(true);
                shadowRadiusField = field;
                return;
            } catch (NoSuchFieldException ignored) {
            }
        }
        AlexsCavesMorph.LOGGER.warn("Could not find EntityRenderer.shadowRadius; morphed players may keep their shadow.");
    }

    /**
     * Write the shadow radius on the player's entity renderer. Pass {@code 0} to suppress the shadow entirely.
     */
    private static void setPlayerShadowRadius(Player player, float radius) {
        resolveShadowField();
        if (shadowRadiusField == null)
            return;
        try {
            EntityRenderer<?> renderer = Minecraft.m_91087_().m_91290_().m_114382_(player);
            if (renderer != null)
                shadowRadiusField.setFloat(renderer, radius);
        } catch (Throwable ignored) {
        }
    }
}
