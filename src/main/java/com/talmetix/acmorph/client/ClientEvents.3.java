package com.talmetix.acmorph.client;
import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.GumWormSegmentEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.talmetix.acmorph.MorphQuery;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.AbilityRequestMessage;
import com.talmetix.acmorph.network.AtlatitanAttackRequestMessage;
import com.talmetix.acmorph.network.BoundroidSlamRequestMessage;
import com.talmetix.acmorph.network.BrainiacAttackRequestMessage;
import com.talmetix.acmorph.network.CandicornAttackRequestMessage;
import com.talmetix.acmorph.network.CaniacAttackRequestMessage;
import com.talmetix.acmorph.network.CorrodentAttackRequestMessage;
import com.talmetix.acmorph.network.DeepOneAttackRequestMessage;
import com.talmetix.acmorph.network.FerrouslimeAttackRequestMessage;
import com.talmetix.acmorph.network.GammaroachAttackRequestMessage;
import com.talmetix.acmorph.network.GingerbreadAttackRequestMessage;
import com.talmetix.acmorph.network.GoldenFrogTongueRequestMessage;
import com.talmetix.acmorph.network.GrottoceratopsAttackRequestMessage;
import com.talmetix.acmorph.network.GumWormAttackRequestMessage;
import com.talmetix.acmorph.network.GumWormRideAttackRequestMessage;
import com.talmetix.acmorph.network.GumbeeperAttackRequestMessage;
import com.talmetix.acmorph.network.GummyBearAttackRequestMessage;
import com.talmetix.acmorph.network.GummyBearDigestRequestMessage;
import com.talmetix.acmorph.network.GummyBearGrabRequestMessage;
import com.talmetix.acmorph.network.HullbreakerAttackRequestMessage;
import com.talmetix.acmorph.network.LicowitchAttackRequestMessage;
import com.talmetix.acmorph.network.LuxtructosaurusAttackRequestMessage;
import com.talmetix.acmorph.network.MagnetronAttackRequestMessage;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.NotorScanRequestMessage;
import com.talmetix.acmorph.network.RadgillAttackRequestMessage;
import com.talmetix.acmorph.network.RelicheirusAttackRequestMessage;
import com.talmetix.acmorph.network.SlashRequestMessage;
import com.talmetix.acmorph.network.SubterranodonAttackRequestMessage;
import com.talmetix.acmorph.network.TeletorAttackRequestMessage;
import com.talmetix.acmorph.network.TremorsaurusAttackRequestMessage;
import com.talmetix.acmorph.network.TremorsaurusRideAttackRequestMessage;
import com.talmetix.acmorph.network.TremorzillaAttackRequestMessage;
import com.talmetix.acmorph.network.TremorzillaAttackRideRequestMessage;
import com.talmetix.acmorph.network.TrilocarisAttackRequestMessage;
import com.talmetix.acmorph.network.UnderzealotAttackRequestMessage;
import com.talmetix.acmorph.network.UnderzealotBreakLightRequestMessage;
import com.talmetix.acmorph.network.UnderzealotRitualRequestMessage;
import com.talmetix.acmorph.network.VallumraptorAttackRequestMessage;
import com.talmetix.acmorph.network.VallumraptorRideAttackRequestMessage;
import com.talmetix.acmorph.network.VesperAttackRequestMessage;
import com.talmetix.acmorph.network.WatcherAttackRequestMessage;
import com.talmetix.acmorph.server.GummyBearAbilities;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ClientEvents {

    private static void renderFirstPersonCandyCane(Player player, int eatTick, RenderHandEvent event) {
        ItemStack cane = new ItemStack(ACBlockRegistry.CANDY_CANE.get());
        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        poseStack.m_252880_(0.0F, -0.55F + event.getEquipProgress() * -0.6F, -0.72F);
        // Time left in a 100-tick eat, clamped at zero so a late eatTick cannot go negative. For
        // example, eatTick 30 with partial tick 0.5 gives 69.5, so fraction is 0.695.
        float remaining = Math.max(0.0F, 100.0F - ((float)eatTick + event.getPartialTick()));
        float fraction = Mth.m_14036_(remaining / 100.0F, 0.0F, 1.0F);
        // bob the cane while eating, then raise it toward the mouth
        if (fraction < 0.8F) {
            // At fraction 0.695, phase is 69.5 / 4 = 17.375. The bob is always zero or below
            // before Mth.m_14154_ is applied.
            float phase = remaining / 4.0F;
            float bob = -Math.abs(Mth.m_14089_(phase * 3.1415927F) * 0.1F);
            poseStack.m_252880_(0.0F, Mth.m_14154_(bob), 0.0F);
        }

        // The exponent 27 makes toMouth rise almost at once. At fraction 1.0 it is 0. At 0.9 it is
        // about 0.94. Once eatTick reaches 100 it stays at 1. So the cane sits near the mouth for
        // most of the eat.
        float toMouth = 1.0F - (float)Math.pow((double)fraction, 27.0);
        poseStack.m_252880_(0.0F, toMouth * 0.2F, toMouth * 0.25F);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(toMouth * 35.0F));

        // Any failure from the item render is swallowed. This keeps the closing call on the pose
        // stack from being skipped, which would leave the stack unbalanced for the rest of the
        // hand render.
        try {
            Minecraft.m_91087_().f_91063_.f_109055_.m_269530_(player,
                    cane, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                    false, poseStack,
                    event.getMultiBufferSource(), event.getPackedLight());
        } catch (Throwable ignored) {
        }
        poseStack.m_85849_();
    }

    /**
     * True only when the vehicle is a gum worm segment whose head entity is a player that client
     * data marks as GUM_WORM. A worm without a morphed player at its head does not count.
     */
    private static boolean isRidingMorphedGumWorm(Player player) {
        return player.m_20202_() instanceof GumWormSegmentEntity seg
            && seg.getHeadEntity() instanceof Player head
            && ClientMorphData.getType(head.m_20148_()) == MorphType.GUM_WORM;
    }

    /**
     * The order of checks decides who wins. Possession blocks everything, including ride attacks.
     * Ride attacks come next and run before the morph type is read, so riders who are not morphed
     * still get them. A null type then leaves the attack fully vanilla.
     */
    @SubscribeEvent
    public static void onAttackInput(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isAttack()) return;
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return;

        if (ClientPossession.isPossessed()) {
            event.setSwingHand(false);
            event.setCanceled(true);
            return;
        }

        // Only the first matching mount sends a request: gum worm, then Tremorzilla, then
        // Tremorsaurus, then Vallumraptor. These branches cancel the attack but leave the hand
        // swing enabled.
        if (isRidingMorphedGumWorm(player)) {
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new GumWormRideAttackRequestMessage());
            return;
        }

        if (MorphQuery.tremorzillaMountOf(player) != null) {
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new TremorzillaAttackRideRequestMessage());
            return;
        }
        if (MorphQuery.tremorsaurusMountOf(player) != null) {
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new TremorsaurusRideAttackRequestMessage());
            return;
        }
        if (MorphQuery.vallumraptorMountOf(player) != null) {
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new VallumraptorRideAttackRequestMessage());
            return;
        }

        MorphType type = ClientMorphData.getType(player.m_20148_());
        if (type == null) return;

        // The states from here on cancel both the swing and the attack and send nothing. The
        // exception is a digging gum worm, which still sends its attack request.
        if (MorphQuery.isStunned(player)) {
            event.setSwingHand(false);
            event.setCanceled(true);
            return;
        }
        if (isCapturedVictimClient(player)) {
            event.setSwingHand(false);
            event.setCanceled(true);
            return;
        }
        if (type == MorphType.UNDERZEALOT && ClientMorphData.isBurrowed(player.m_20148_())) {
            event.setSwingHand(false);
            event.setCanceled(true);
            return;
        }
        if (ClientMorphData.isCarriedInBucket(player.m_20148_())) {
            event.setSwingHand(false);
            event.setCanceled(true);
            return;
        }

        if (type == MorphType.GUMMY_BEAR && (ClientMorphData.isGummyBearSleeping(player.m_20148_())
                || ClientMorphData.isGummyBearBackscratching(player.m_20148_())
                || ClientMorphData.isGummyBearHolding(player.m_20148_())
                || player.m_6047_())) {
            event.setSwingHand(false);
            event.setCanceled(true);
            return;
        }
        if (type == MorphType.CORRODENT
                && (ClientMorphData.isCorrodentDigging(player.m_20148_()) || isLocalCorrodentAfraid(player))) {
            event.setSwingHand(false);
            event.setCanceled(true);
            return;
        }
        if (type == MorphType.GUM_WORM && ClientMorphData.isGumWormDigging(player.m_20148_())) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new GumWormAttackRequestMessage());
            return;
        }
        if (type == MorphType.VALLUMRAPTOR
                && ClientMorphData.isVallumraptorRelaxed(player.m_20148_())) {
            event.setSwingHand(false);
            event.setCanceled(true);
            return;
        }

        // A boat under the crosshair returns without cancelling, so the vanilla attack on the boat
        // goes ahead for every morph type.
        if (mc.f_91077_ instanceof EntityHitResult ehr
                && ehr.m_82443_() instanceof Boat) {
            return;
        }

        // Any block hit returns before the per-type dispatch. Mining stays vanilla, and morph
        // attacks fire only on entity hits or on misses. The one exception is an Underzealot aimed
        // at a block in UNDERZEALOT_LIGHT_SOURCES, which cancels and sends a break-light request
        // instead.
        if (mc.f_91077_ != null && mc.f_91077_.m_6662_() == HitResult.Type.BLOCK) {
            if (type == MorphType.UNDERZEALOT
                    && mc.f_91077_ instanceof BlockHitResult bhr
                    && mc.f_91073_ != null
                    && mc.f_91073_.m_8055_(bhr.m_82425_())
                        .m_204336_(ACTagRegistry.UNDERZEALOT_LIGHT_SOURCES)) {
                event.setSwingHand(false);
                event.setCanceled(true);
                MorphNetwork.CHANNEL.sendToServer(
                        new UnderzealotBreakLightRequestMessage(bhr.m_82425_()));
            }
            return;
        }

        // Each listed type cancels the swing and the vanilla attack. Types not listed here fall
        // through with the event untouched and attack normally.
        if (type == MorphType.FORSAKEN) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new SlashRequestMessage());
        } else if (type == MorphType.UNDERZEALOT) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new UnderzealotAttackRequestMessage());
        } else if (type == MorphType.WATCHER) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new WatcherAttackRequestMessage());
        } else if (type == MorphType.CORRODENT) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new CorrodentAttackRequestMessage());
        } else if (type == MorphType.VESPER) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new VesperAttackRequestMessage());
        } else if (type == MorphType.GUM_WORM) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new GumWormAttackRequestMessage());
        } else if (type == MorphType.LICOWITCH) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new LicowitchAttackRequestMessage());
        } else if (type == MorphType.CANIAC) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new CaniacAttackRequestMessage());
        } else if (type == MorphType.GUMBEEPER) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new GumbeeperAttackRequestMessage());
        } else if (type == MorphType.GUMMY_BEAR) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new GummyBearAttackRequestMessage());
        } else if (type == MorphType.GINGERBREAD_MAN) {
            event.setSwingHand(false);
            event.setCanceled(true);
            // Sneaking still suppresses the vanilla attack but sends no request.
            if (!player.m_6047_()) {
                MorphNetwork.CHANNEL.sendToServer(new GingerbreadAttackRequestMessage());
            }
        } else if (type == MorphType.CARAMEL_CUBE) {
            event.setSwingHand(false);
            event.setCanceled(true);
        } else if (type == MorphType.CANDICORN) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new CandicornAttackRequestMessage());
        } else if (type == MorphType.BOUNDROID) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new BoundroidSlamRequestMessage());
        } else if (type == MorphType.NOTOR) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new NotorScanRequestMessage());
        } else if (type == MorphType.MAGNETRON) {
            event.setSwingHand(false);
            event.setCanceled(true);
            // Until the Magnetron is formed, the click is swallowed without a request.
            if (ClientMorphData.isMagnetronFormed(player.m_20148_())) {
                MorphNetwork.CHANNEL.sendToServer(new MagnetronAttackRequestMessage());
            }
        } else if (type == MorphType.TELETOR) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new TeletorAttackRequestMessage());
        } else if (type == MorphType.FERROUSLIME) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new FerrouslimeAttackRequestMessage());
        } else if (type == MorphType.BRAINIAC) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new BrainiacAttackRequestMessage());
        } else if (type == MorphType.NUCLEEPER) {
            event.setSwingHand(false);
            event.setCanceled(true);
        } else if (type == MorphType.GAMMAROACH) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new GammaroachAttackRequestMessage());
        } else if (type == MorphType.TREMORSAURUS) {
            event.setSwingHand(false);
            event.setCanceled(true);
            // The request is skipped when isRiddenTremorsaurusMount holds, but the attack is still
            // cancelled.
            if (!isRiddenTremorsaurusMount(player)) {
                MorphNetwork.CHANNEL.sendToServer(new TremorsaurusAttackRequestMessage());
            }
        } else if (type == MorphType.GROTTOCERATOPS) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new GrottoceratopsAttackRequestMessage());
        } else if (type == MorphType.ATLATITAN) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new AtlatitanAttackRequestMessage());
        } else if (type == MorphType.RELICHEIRUS) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new RelicheirusAttackRequestMessage());
        } else if (type == MorphType.VALLUMRAPTOR) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new VallumraptorAttackRequestMessage());
        } else if (type == MorphType.SUBTERRANODON) {
            event.setSwingHand(false);
            event.setCanceled(true);
            // Subterranodon and Tremorzilla send their own attack only while client data holds no
            // ride for this player.
            if (ClientMorphData.getSubterranodonRide(player.m_20148_()) == null) {
                MorphNetwork.CHANNEL.sendToServer(new SubterranodonAttackRequestMessage());
            }
        } else if (type == MorphType.TRILOCARIS) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new TrilocarisAttackRequestMessage());
        } else if (type == MorphType.GOLDEN_FROG) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new GoldenFrogTongueRequestMessage());
        } else if (type == MorphType.RAYCAT || type == MorphType.SWEETISH_FISH) {
            event.setSwingHand(false);
            event.setCanceled(true);
        } else if (type == MorphType.RADGILL) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new RadgillAttackRequestMessage());
        } else if (type == MorphType.TREMORZILLA) {
            event.setSwingHand(false);
            event.setCanceled(true);
            if (ClientMorphData.getTremorzillaRide(player.m_20148_()) == null) {
                MorphNetwork.CHANNEL.sendToServer(new TremorzillaAttackRequestMessage());
            }
        } else if (type == MorphType.LUXTRUCTOSAURUS) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new LuxtructosaurusAttackRequestMessage());
        } else if (type == MorphType.HULLBREAKER) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new HullbreakerAttackRequestMessage());
        } else if (type == MorphType.DEEP_ONE || type == MorphType.DEEP_ONE_KNIGHT
                || type == MorphType.DEEP_ONE_MAGE) {
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new DeepOneAttackRequestMessage());
        }
    }

    /**
     * Use input follows the same order as attack input. Possession blocks first. The
     * captured-victim check needs a morph type, but the bucket check applies even with a null
     * type.
     */
    @SubscribeEvent
    public static void onUseInput(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isUseItem()) return;
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return;

        if (ClientPossession.isPossessed()) {
            event.setSwingHand(false);
            event.setCanceled(true);
            return;
        }

        MorphType type = ClientMorphData.getType(player.m_20148_());
        if (type != null && isCapturedVictimClient(player)) {
            event.setSwingHand(false);
            event.setCanceled(true);
            return;
        }

        if (ClientMorphData.isCarriedInBucket(player.m_20148_())) {
            event.setSwingHand(false);
            event.setCanceled(true);
            return;
        }

        if (type == MorphType.GUMMY_BEAR) {
            if (ClientMorphData.isGummyBearSleeping(player.m_20148_())
                    || ClientMorphData.isGummyBearBackscratching(player.m_20148_())
                    || ClientMorphData.isGummyBearHolding(player.m_20148_())
                    || player.m_6047_()) {
                event.setSwingHand(false);
                event.setCanceled(true);
                return;
            }
            // Digesting takes priority over grabbing. A digestible potion in the used hand is sent
            // for digestion unless a digest is already running, and then the grab path is never
            // reached.
            if (!ClientMorphData.isGummyBearDigesting(player.m_20148_())
                    && GummyBearAbilities.isDigestiblePotion(player.m_21120_(event.getHand()))) {
                event.setSwingHand(false);
                event.setCanceled(true);
                MorphNetwork.CHANNEL.sendToServer(new GummyBearDigestRequestMessage(event.getHand()));
                return;
            }
            // If this check against the options' key mapping fails, the use passes through
            // untouched.
            if (!MorphKeybinds.GUMMY_BEAR_GRAB.m_90850_(mc.f_91066_.f_92095_)) return;
            // Any stack in either hand keeps its vanilla use.
            if (isHoldingUsableItem(player)) return;
            // A bear that is already holding may send the grab request even while aimed at a
            // block. Otherwise a block target is left to vanilla use.
            if (!ClientMorphData.isGummyBearHolding(player.m_20148_())
                    && mc.f_91077_ != null
                    && mc.f_91077_.m_6662_() == HitResult.Type.BLOCK) return;
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new GummyBearGrabRequestMessage());
            return;
        }

        // Corrodent use is cancelled only while afraid. In every case it returns here, so it never
        // reaches the later type branches.
        if (type == MorphType.CORRODENT) {
            if (isLocalCorrodentAfraid(player)) {
                event.setSwingHand(false);
                event.setCanceled(true);
            }
            return;
        }

        if (type == MorphType.UNDERZEALOT) {
            // Unlike the attack path, a burrowed Underzealot returns without cancelling, so
            // vanilla use still runs.
            if (ClientMorphData.isBurrowed(player.m_20148_())) return;
            if (!MorphKeybinds.UNDERZEALOT_GRAB.m_90850_(mc.f_91066_.f_92095_)) return;
            if (isHoldingUsableItem(player)) return;
            // A block target is left to vanilla use, so the ritual request is sent only when aimed
            // at an entity or at nothing.
            if (mc.f_91077_ != null
                    && mc.f_91077_.m_6662_() == HitResult.Type.BLOCK) return;
            event.setSwingHand(false);
            event.setCanceled(true);
            MorphNetwork.CHANNEL.sendToServer(new UnderzealotRitualRequestMessage());
            return;
        }
        // Past this point only FORSAKEN can act. The grab follows the same key, empty-hands and
        // no-block rules before sending AbilityRequestMessage(0).
        if (type != MorphType.FORSAKEN) return;
        if (!MorphKeybinds.GRAB.m_90850_(mc.f_91066_.f_92095_)) return;
        if (isHoldingUsableItem(player)) return;
        if (mc.f_91077_ != null
                && mc.f_91077_.m_6662_() == HitResult.Type.BLOCK) return;

        event.setSwingHand(false);
        event.setCanceled(true);
        MorphNetwork.CHANNEL.sendToServer(new AbilityRequestMessage(0));
    }

    /**
     * True when either the main hand or the off hand holds a stack that is not empty. Callers then
     * leave the use to vanilla.
     */
    private static boolean isHoldingUsableItem(Player player) {
        return !player.m_21205_().m_41619_() || !player.m_21206_().m_41619_();
    }
}
