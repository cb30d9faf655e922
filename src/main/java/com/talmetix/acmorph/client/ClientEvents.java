package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.client.ClientProxy;
import com.github.alexmodguy.alexscaves.client.gui.book.BookEntry;
import com.github.alexmodguy.alexscaves.client.gui.book.BookLink;
import com.github.alexmodguy.alexscaves.client.gui.book.CaveBookScreen;
import com.github.alexmodguy.alexscaves.client.render.item.RaygunRenderHelper;
import com.github.alexmodguy.alexscaves.server.entity.living.CorrodentEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.ForsakenEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LicowitchEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MagnetronEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.UnderzealotEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VesperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.WatcherEntity;
import com.github.alexthe666.citadel.client.event.EventPosePlayerHand;
import com.google.common.collect.ImmutableList;
import com.mojang.blaze3d.systems.RenderSystem;
import com.talmetix.acmorph.AlexsCavesMorph;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.mixin.client.EntityPassengerAccessor;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

// Client-side event hooks: hand pose adjustments, the cave book morph links,
// and redirecting player rendering to the morph dummy.
public final class ClientEvents {

    public static final double MORPH_FOV = 100.0;
    /**
     * Restored on players that are neither morphed nor riding a candicorn.
     */
    private static final float DEFAULT_PLAYER_SHADOW = 0.5F;
    /**
     * True while the inventory-menu doll is being rendered. It disables world offsets, name tags
     * and blocked-render handling.
     */
    private static boolean menuEntityRender;
    private static final int LEAP_CHARGE_MAX = 20;
    private static final int LEAP_CHARGE_MIN = 3;
    private static final int LEAP_CROUCH_HOLD_FRAME = 7;
    private static final int LEAP_CROUCH_EXIT_START = 10;
    private static final int LEAP_AIRBORNE_GRACE = 1;
    private static final int LEAP_SEND_GRACE = 10;
    private static int leapCharge;
    private static int leapCrouchTick;
    private static int pendingLeapCharge;
    private static int pendingLeapTimer;
    private static int leapAirborneTicks;

    public static void setMenuEntityRender(boolean rendering) {
        menuEntityRender = rendering;
    }

    private static final Map<UUID, Integer> FORSAKEN_AIRBORNE_TICKS = new ConcurrentHashMap<>();
    private static final int LEAP_POSE_AIRBORNE_GRACE = 1;
    private static boolean localVesperWasHanging;
    private static float vesperHangRollO;
    private static float vesperHangRoll;
    private static boolean boundroidWantUp;
    private static boolean boundroidGoingUp;
    private static boolean boundroidLatched;
    private static int boundroidLatchTimer;
    private static final float BOUNDROID_MAX_DIST_TO_CEILING = 2.9F;
    private static final float BOUNDROID_CRAWL_ACCEL = 0.05F;
    private static final float GROTTOCERATOPS_BODY_TURN_RATE = 10.0F;
    private static final float GROTTOCERATOPS_MAX_HEAD_YAW = 75.0F;
    private static final float FORSAKEN_ACTING_TURN_RATE = 30.0F;
    private static final float FORSAKEN_MAX_HEAD_YAW = 75.0F;
    private static final float TREMORZILLA_MAX_HEAD_YAW = 75.0F;
    private static final float UNDERZEALOT_MAX_HEAD_YAW = 75.0F;
    private static final float MORPH_MAX_HEAD_YAW = 75.0F;
    private static final int SUBTERRANODON_CLIMB_INTERVAL = 5;
    private static final float SUBTERRANODON_METER_CLIMB_FLOOR = 0.1F;
    private static int subterranodonClimbCooldown;
    private static int subterranodonDescendCooldown;
    private static boolean trilocarisCrawlSent;
    private static boolean mineGuardianEyeClosedSent;

    private ClientEvents() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.register(ClientEvents.class);
    }

    /**
     * Wraps the model's head yaw into the -180..180 degree range before other hand-pose
     * handlers read it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPoseHandWrapHeadYaw(EventPosePlayerHand event) {
        HumanoidModel<?> model = event.getModel();
        if (model == null) return;
        // Converts the angle to degrees, wraps it and converts it back. For example, 270° (about
        // 4.71 rad) becomes -90° (about -1.57 rad).
        model.f_102808_.f_104204_ = (float) Math.toRadians(Mth.m_14177_((float) Math.toDegrees(model.f_102808_.f_104204_)));
    }

    /**
     * Poses the rider's arms to hold on to the subterranodon mount while it flies.
     */
    @SubscribeEvent
    public static void onPoseRiderHand(EventPosePlayerHand event) {
        if (!(event.getEntityIn() instanceof Player rider)) return;
        Player mount = MorphQuery.subterranodonMountOf(rider);
        if (mount == null) return; // not riding a morphed player - leave vanilla arm drawing intact

        float flight = MorphQuery.subterranodonFlight(mount);
        HumanoidModel<?> model = event.getModel();
        if (flight > 0.0F) {
            // Angles scale with flight. At flight 0.5 the pitch is -90°, and the two rolls are -5°
            // and +5°, mirrored between the arms.
            float armPitch = -(float) Math.toRadians(180.0) * flight;
            float armRoll = (float) Math.toRadians(-10.0) * flight;
            model.f_102812_.f_104203_ = armPitch;
            model.f_102812_.f_104205_ = armRoll;
            model.f_102811_.f_104203_ = armPitch;
            model.f_102811_.f_104205_ = (float) Math.toRadians(10.0) * flight;
        }
        // Set for every rider of a morphed mount, even when flight is zero and no angles were
        // changed.
        event.setResult(Event.Result.ALLOW);
    }

    // Cave book links whose target starts with this prefix morph the player into the named creature.
    private static final String MORPH_LINK_PREFIX = "acmorph_morph_";

    private static Field caveBookCurrentEntryField;

    /**
     * Routes the cave book's intercepted morph links into the {@code /acmorph} command.
     */
    @SubscribeEvent
    public static void onBookClick(ScreenEvent.MouseButtonPressed.Pre event) {
        // Only button 0 is handled; other buttons fall through to the book.
        if (event.getButton() != 0) return;
        if (!(event.getScreen() instanceof CaveBookScreen screen)) return;

        BookEntry entry = currentBookEntry(screen);
        if (entry == null) return;
        for (BookLink link : entry.getEntryLinks()) {
            if (!link.isEnabled() || !link.isHovered()) continue;
            // The first enabled, hovered link with the prefix wins. Cancelling the event keeps the
            // book from following that link itself.
            if (link.getLinksTo() != null && link.getLinksTo().startsWith(MORPH_LINK_PREFIX)) {
                // Passes only the text after the prefix. Ids that match no morph type are dropped
                // in morphFromBook.
                morphFromBook(link.getLinksTo().substring(MORPH_LINK_PREFIX.length()));
                event.setCanceled(true);
                return;
            }
        }
    }

    private static void morphFromBook(String creature) {
        MorphType type = MorphType.byId(creature);
        if (type == null) return;
        Minecraft mc = Minecraft.m_91087_();
        // Needs both the local player and its connection, because the morph is requested by
        // sending a command.
        if (mc.f_91074_ == null || mc.f_91074_.f_108617_ == null) return;
        // Re-selecting the current morph always goes through; a new morph must be available.
        boolean wearingIt = ClientMorphData.getType(mc.f_91074_.m_20148_()) == type;
        if (!wearingIt && !ClientMorphData.isMorphAvailable(type)) {
            mc.f_91074_.m_5496_(SoundEvents.f_12209_.get(), 1.0F, 0.7F); // soft click
            return;
        }
        mc.f_91074_.f_108617_.m_246623_("acmorph " + creature);
        mc.m_91152_(null); // close the book
    }

    private static BookEntry currentBookEntry(CaveBookScreen screen) {
        try {
            if (caveBookCurrentEntryField == null) {
                // Looked up once and cached. On failure the field stays null, so the lookup is
                // retried on the next click and the click is ignored meanwhile.
                caveBookCurrentEntryField = CaveBookScreen.class.getDeclaredField("currentEntry");
                caveBookCurrentEntryField.setAccessible(true);
            }
            return (BookEntry) caveBookCurrentEntryField.get(screen);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * Cancels the player's body for an active morph and renders their morph dummy in its place.
     */
    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();

        boolean renderMorph = ClientMorphData.shouldRenderMorph(player.m_20148_());

        // Morphed players and candicorn riders cast no player shadow.
        if (dummyRenderDepth == 0) {
            boolean shadowless = renderMorph || MorphQuery.candicornSteedOf(player) != null;
            setPlayerShadowRadius(player, shadowless ? 0.0F : DEFAULT_PLAYER_SHADOW);
        }

        // Players carried in a bucket are never drawn on their own.
        if (ClientMorphData.isCarriedInBucket(player.m_20148_())) {
            event.setCanceled(true);
            return;
        }

        // Held by a gummy bear: only draw the player while the bear's own render draws them.
        if (ClientMorphData.isHeldByGummyBear(player.m_19879_())) {
            // Outside both a dummy render and the bear's own render, the held player is hidden.
            if (dummyRenderDepth <= 0 && !GummyBearHeldRenderState.isRendering()) {
                event.setCanceled(true);
            } else {
                renderBearHeldPlayer(event, player);
            }
            return;
        }

        // Riding a mount that draws the rider itself: skip the body and only draw the name tag.
        if (dummyRenderDepth == 0 && !menuEntityRender && layerDrawnMountOf(player) != null
                && (player != Minecraft.m_91087_().f_91074_
                || !Minecraft.m_91087_().f_91066_.m_92176_().m_90612_())) {
            ClientProxy.blockedEntityRenders.remove(player.m_20148_());
            Mob riderDummy = ClientMorphData.peekDummy(player.m_20148_());
            // Uses the dummy's value when a dummy already exists, otherwise the player's.
            MorphNameTags.render(player, riderDummy != null ? riderDummy.m_278726_() : player.m_278726_(),
                    (EntityRenderer<?>) event.getRenderer(), event.getPoseStack(), event.getMultiBufferSource(),
                    event.getPackedLight(), event.getPartialTick(), 0, 0, 0);
            event.setCanceled(true);
            return;
        }

        if (!renderMorph) return;

        Mob dummy = ClientMorphData.getDummy(player);
        if (dummy == null) return;

        // A player flagged in Alex's Caves' blocked-render set is cleared from it and, unless it is
        // the local player in first person, not drawn this frame.
        if (dummyRenderDepth == 0 && !menuEntityRender && ClientProxy.blockedEntityRenders.contains(player.m_20148_())) {
            ClientProxy.blockedEntityRenders.remove(player.m_20148_());
            if (player != Minecraft.m_91087_().f_91074_
                    || !Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()) {
                event.setCanceled(true);
                return;
            }
        }

        // Cancelled before any dummy work, so once a dummy exists the vanilla player body is never
        // drawn this frame.
        event.setCanceled(true);
        float partialTick = event.getPartialTick();

        syncTransforms(player, dummy);

        // Drive the dummy's attack / ability animation from the player's synced morph state.
        if (dummy instanceof ForsakenEntity forsaken) {
            ClientMorphData.applyAbilityToDummy(player.m_20148_(), forsaken);
        } else if (dummy instanceof UnderzealotEntity underzealot) {
            ClientMorphData.applyUnderzealotAttack(player.m_20148_(), underzealot);
        } else if (dummy instanceof WatcherEntity watcher) {
            ClientMorphData.applyWatcherAttack(player.m_20148_(), watcher);
        } else if (dummy instanceof CorrodentEntity corrodent) {
            ClientMorphData.applyCorrodentBite(player.m_20148_(), corrodent);
        } else if (dummy instanceof VesperEntity vesper) {
            ClientMorphData.applyVesperBite(player.m_20148_(), vesper);
        } else if (dummy instanceof LicowitchEntity licowitch) {
            ClientMorphData.applyLicowitchCast(player.m_20148_(), licowitch);
        }

        EntityRenderDispatcher dispatcher = Minecraft.m_91087_().m_91290_();

        // Body yaw is interpolated between the dummy's previous and current value by the partial
        // tick.
        float bodyYaw = Mth.m_14189_(partialTick, dummy.f_20884_, dummy.f_20883_);

        double ox = 0, oy = 0, oz = 0;
        // Position offsets only apply in the world, not to the inventory-menu doll.
        boolean menu = menuEntityRender;
        if (!menu) {
            Vec3 anchor = ClientMorphData.getBurrowAnchor(player.m_20148_());
            if (anchor != null) {
                // The offset is the anchor minus the interpolated player position, so the dummy is
                // drawn at the anchor. For example, anchor Y 64 and player Y 65.5 give oy = -1.5.
                ox = anchor.f_82479_ - Mth.m_14139_(partialTick, player.f_19790_, player.m_20185_());
                oy = anchor.f_82480_ - Mth.m_14139_(partialTick, player.f_19791_, player.m_20186_());
                oz = anchor.f_82481_ - Mth.m_14139_(partialTick, player.f_19792_, player.m_20189_());
                dummy.m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
            }

            // Raise these morphs slightly while the player sneaks.
            if (player.m_6047_()) {
                if (ClientMorphData.getType(player.m_20148_()) == MorphType.GINGERBREAD_MAN
                        || ClientMorphData.getType(player.m_20148_()) == MorphType.CANDICORN
                        || ClientMorphData.getType(player.m_20148_()) == MorphType.RAYCAT) {
                    // Adds an eighth of a block on top of any burrow offset.
                    oy += 0.125;
                }
            }

            // Lift the magnetron by its hover height, interpolated between last and current tick.
            if (dummy instanceof MagnetronEntity magnetron) {
                // The lift is sampled at 1.0 and 0.0 to get the current and previous tick values.
                // For example, prev 0.2 and now 0.4 at partial tick 0.5 give an offset of 0.3.
                float liftNow = ClientMorphData.magnetronLift(magnetron, 1.0F);
                float liftPrev = ClientMorphData.magnetronLift(magnetron, 0.0F);
                // Only move the dummy's position while it is actually hovering.
                if (liftNow > 0.0F || liftPrev > 0.0F) {
                    oy += Mth.m_14179_(partialTick, liftPrev, liftNow);
                    // The dummy's current and previous Y are set to match the lifted height, so
                    // its own interpolation agrees with the offset.
                    magnetron.m_6034_(player.m_20185_(), player.m_20186_() + liftNow, player.m_20189_());
                    magnetron.f_19791_ = player.f_19791_ + liftPrev;
                    magnetron.f_19855_ = player.f_19855_ + liftPrev;
                }
            }

            // Other players' fish-like morphs follow the simulated bounce height instead of the
            // player's own Y.
            if (player != Minecraft.m_91087_().f_91074_
                    && (ClientMorphData.getType(player.m_20148_()) == MorphType.SWEETISH_FISH
                    || ClientMorphData.getType(player.m_20148_()) == MorphType.RADGILL
                    || ClientMorphData.getType(player.m_20148_()) == MorphType.LANTERNFISH
                    || ClientMorphData.getType(player.m_20148_()) == MorphType.TRIPODFISH
                    || ClientMorphData.getType(player.m_20148_()) == MorphType.GOSSAMER_WORM
                    || ClientMorphData.getType(player.m_20148_()) == MorphType.MINE_GUARDIAN)) {
                Double simY = ClientMorphData.getFishBounceY(player.m_20148_(), partialTick);
                if (simY != null) {
                    // The offset replaces the player's interpolated Y with the simulated one, e.g.
                    // sim 70.2 and player 70.0 give +0.2.
                    oy += simY - Mth.m_14139_(partialTick, player.f_19791_, player.m_20186_());
                    Double simYNow = ClientMorphData.getFishBounceY(player.m_20148_(), 1.0F);
                    Double simYPrev = ClientMorphData.getFishBounceY(player.m_20148_(), 0.0F);
                    if (simYNow != null && simYPrev != null) {
                        // Current and previous Y are both set only when both samples exist.
                        dummy.m_6034_(dummy.m_20185_(), simYNow, dummy.m_20189_());
                        dummy.f_19791_ = simYPrev;
                    }
                }
            }
        }

        // Snapshot the dummy's rotations and passengers so the menu doll can restore them afterwards.
        float savedBody = dummy.f_20883_, savedBodyO = dummy.f_20884_;
        float savedHead = dummy.f_20885_, savedHeadO = dummy.f_20886_;
        float savedYRot = dummy.m_146908_(), savedYRotO = dummy.f_19859_;
        float savedXRot = dummy.m_146909_(), savedXRotO = dummy.f_19860_;
        // Taken before the empty list is swapped in, so the original passengers can be put back
        // afterwards.
        List<Entity> savedPassengers = dummy.m_20197_();
        if (menu) {
            // Passengers are not drawn on the menu doll.
            if (dummy.m_20160_()) {
                ((EntityPassengerAccessor) dummy).acmorph$setPassengers(ImmutableList.of());
            }

            // Face the doll towards the viewer and scale it to fit the menu.
            dummy.f_20883_ = 180f; dummy.f_20884_ = 180f; dummy.f_20885_ = 180f; dummy.f_20886_ = 180f;
            dummy.m_146922_(180f); dummy.f_19859_ = 180f; dummy.m_146926_(0f); dummy.f_19860_ = 0f;
            bodyYaw = 180f;
            MorphType menuType = ClientMorphData.getType(player.m_20148_());
            // Falls back to scale 1 when no morph type is known.
            float menuScale = menuType != null ? menuType.menuScale : 1.0F;
            event.getPoseStack().m_85836_();
            event.getPoseStack().m_85841_(menuScale, menuScale, menuScale);
        }

        // A blinded local player still sees their own morph: flush the batch, clear the fog for
        // the dummy, then flush again and restore the fog.
        boolean unfogged = !menu && dummyRenderDepth == 0
                && player == Minecraft.m_91087_().f_91074_ && MorphVision.isBlind(player);
        float savedFogStart = 0F, savedFogEnd = 0F;
        if (unfogged) {
            // Flushes first, so entities already batched this frame are drawn with the blind fog
            // before it is cleared.
            flushEntityBatch(event.getMultiBufferSource());
            savedFogStart = RenderSystem.getShaderFogStart();
            savedFogEnd = RenderSystem.getShaderFogEnd();
            FogRenderer.m_109017_();
        }

        try {
            // Raised before dispatching and lowered in the finally below, so a throwing render
            // cannot leave the depth stuck above zero and suppress top-level handling on later
            // frames.
            dummyRenderDepth++;
            try {
                dispatcher.m_114384_(dummy, ox, oy, oz, bodyYaw, partialTick,
                        event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight());
            } finally {
                dummyRenderDepth--;
                // Flushes again before restoring the fog, so the dummy's buffered vertices are
                // drawn under the cleared fog rather than the restored one.
                if (unfogged) {
                    flushEntityBatch(event.getMultiBufferSource());
                    RenderSystem.setShaderFogStart(savedFogStart);
                    RenderSystem.setShaderFogEnd(savedFogEnd);
                }
            }
            // Name tags are drawn only by the outermost world render, never for the menu doll.
            if (!menu && dummyRenderDepth == 0) {
                MorphNameTags.render(player, dummy.m_278726_(), (EntityRenderer<?>) event.getRenderer(),
                        event.getPoseStack(), event.getMultiBufferSource(),
                        event.getPackedLight(), partialTick, ox, oy, oz);
            }
            if (!menu && dummy instanceof ForsakenEntity) {
                captureForsakenHeadPose(player.m_20148_(), dispatcher, dummy);
            }
            if (!menu && (player != Minecraft.m_91087_().f_91074_
                    || !Minecraft.m_91087_().f_91066_.m_92176_().m_90612_())) {
                // Draw the player's raygun rays, raised to match taller morph bodies.
                markBeamPassRan(player);
                // Lift is 0.8 of the height difference, clamped at zero. For example, a 2.5 tall
                // dummy on a 1.8 tall player gives 0.56, and shorter morphs give 0.
                double lift = Math.max(0.0, (dummy.m_20206_() - player.m_20206_()) * 0.8);
                // Pushed and popped around the ray draw, so the lift does not leak into later
                // rendering.
                event.getPoseStack().m_85836_();
                event.getPoseStack().m_85837_(0.0, lift, 0.0);
                RaygunRenderHelper.renderRaysFor(player,
                        player.m_20318_(partialTick).m_82520_(0.0, lift, 0.0),
                        event.getPoseStack(), event.getMultiBufferSource(), partialTick, false, 0);
                event.getPoseStack().m_85849_();
            }
        } catch (Throwable t) {
            // Any failure, including errors, clears this player's morph locally. Later frames then
            // take the early return and draw the plain player instead of failing again.
            AlexsCavesMorph.LOGGER.error("Error rendering morph for {}; disabling locally.", player.m_20148_(), t);
            ClientMorphData.setMorph(player.m_20148_(), null, -1);
        } finally {
            // Menu changes are undone even when the render throws: this pop matches the push
            // before scaling, and the rotations are reset to their snapshot.
            if (menu) {
                event.getPoseStack().m_85849_();
                dummy.f_20883_ = savedBody; dummy.f_20884_ = savedBodyO;
                dummy.f_20885_ = savedHead; dummy.f_20886_ = savedHeadO;
                dummy.m_146922_(savedYRot); dummy.f_19859_ = savedYRotO;
                dummy.m_146926_(savedXRot); dummy.f_19860_ = savedXRotO;
                // An empty passenger list is left as the empty list set for the menu.
                if (!savedPassengers.isEmpty()) {
                    ((EntityPassengerAccessor) dummy).acmorph$setPassengers(ImmutableList.copyOf(savedPassengers));
                }
            }
        }
    }

    /**
     * In first person, draws Alex's Caves raygun rays for every rendered living entity other than
     * the camera entity.
     */
    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        Minecraft mc = Minecraft.m_91087_();
        // Recorded before the first-person check, so every rendered living entity is marked,
        // whatever the camera mode.
        markBeamPassRan(event.getEntity());

        if (!mc.f_91066_.m_92176_().m_90612_()) return;
        LivingEntity entity = event.getEntity();
        // The camera entity is skipped.
        if (entity == mc.m_91288_()) return;
        float pt = event.getPartialTick();
        RaygunRenderHelper.renderRaysFor(entity, entity.m_20318_(pt), event.getPoseStack(),
                event.getMultiBufferSource(), pt, false, 0);
    }
    private static final Set<Integer> BEAM_PASS_RAN = new HashSet<>();

    /**
     * Records that the ray render pass has run for an entity.
     */
    private static void markBeamPassRan(Entity entity) {
        BEAM_PASS_RAN.add(entity.m_19879_());
    }

    /**
     * Counts how deeply dummy renders are nested. It is non-zero only while the dispatcher is
     * drawing a dummy, so a player event fired from inside that draw skips shadow, blocked-render,
     * rider and name tag handling.
     */
    private static int dummyRenderDepth;
}
