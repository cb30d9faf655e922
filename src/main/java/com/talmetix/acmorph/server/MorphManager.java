package com.talmetix.acmorph.server;

import com.github.alexmodguy.alexscaves.server.entity.living.UnderzealotEntity;
import com.github.alexmodguy.alexscaves.server.entity.util.GummyColors;
import com.talmetix.acmorph.MorphType;
import com.talmetix.acmorph.network.MorphCloudMessage;
import com.talmetix.acmorph.network.MorphNetwork;
import com.talmetix.acmorph.network.MorphSyncMessage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

/**
 * Tracks which creature, if any, a player is inhabiting. Persisted to the player's NBT.
 *
 * <p>{@link #setMorph(ServerPlayer, MorphType)} is the single transition point for every creature, so
 * the state a form leaves on the player is torn down here in one place rather than by hand in every
 * path that changes it.
 */
public final class MorphManager {

    /** The inhabited creature, as a {@link MorphType} id; empty when none. */
    private static final String KEY = "acmorph:creature";
    /** The old boolean, read for migration; never written again. */
    private static final String LEGACY_KEY = "acmorph:forsaken";

    /**
     * A variant rolled when certain forms are taken, read by {@link #getGummyColor} and
     * {@link #isVallumraptorElder}.
     */
    private static final String GUMMY_COLOR_KEY = "acmorph:gummy_color";

    /** The game tick a player last shed a form, for the cooldown before morphing again. */
    private static final String UNMORPHED_AT_KEY = "acmorph:unmorphed_at";

    /** Cooldown after shedding a form, so a form can't be flipped on and off rapidly. */
    public static final int MORPH_COOLDOWN_TICKS = 300;

    private MorphManager() {}

    private static CompoundTag persisted(Player player) {
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
    }

    public static MorphType getType(Player player) {
        CompoundTag data = persisted(player);
        MorphType type = MorphType.byId(data.m_128461_(KEY));
        // The old flag is used only when no current form can be read. setMorph removes that flag,
        // so the migration happens on the first form change.
        if (type == null && data.m_128471_(LEGACY_KEY)) {
            return MorphType.FORSAKEN;
        }
        return type;
    }

    public static boolean isMorphed(Player player) {
        return getType(player) != null;
    }

    public static boolean isForsaken(Player player) {
        return getType(player) == MorphType.FORSAKEN;
    }

    /** Zero when the player is free to become something. */
    public static long morphCooldownRemaining(Player player) {
        CompoundTag data = persisted(player);
        // There is no cooldown if the player never shed a form or is in one now.
        if (!data.m_128441_(UNMORPHED_AT_KEY) || isMorphed(player)) return 0;
        // Counted in game ticks. Example: shed at tick 1000 and now at 1100 gives 100 elapsed, so
        // 200 of the 300 ticks remain.
        long elapsed = player.m_9236_().m_46467_() - data.m_128454_(UNMORPHED_AT_KEY);
        // A stored tick later than the current game time gives no cooldown rather than one longer
        // than 300 ticks.
        if (elapsed < 0) return 0;
        return Math.max(0, (long) MORPH_COOLDOWN_TICKS - elapsed);
    }

    public static void setMorphed(ServerPlayer player, boolean morphed) {
        // True maps to the Forsaken form and false to no form.
        setMorph(player, morphed ? MorphType.FORSAKEN : null);
    }

    public static void setMorph(ServerPlayer player, MorphType type) {
        setMorph(player, type, true);
    }

    /**
     * Changes the player's form. When {@code withCloud} is set and the new form is forlorn, a cloud
     * message is sent to the player and everyone tracking them.
     */
    public static void setMorph(ServerPlayer player, MorphType type, boolean withCloud) {
        // Read before the id is overwritten below. Every tear-down step compares against it.
        MorphType previous = getType(player);

        // The form being left is remembered at its current health before anything else changes.
        MorphHealth.remember(player, previous);

        // Changing form ends every ride.
        if (previous != type) endEveryRide(player);

        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
        // An empty string stands for no form, the same convention typeId uses.
        persisted.m_128359_(KEY, type == null ? "" : type.id);
        persisted.m_128473_(LEGACY_KEY);

        // Shedding a form starts the cooldown; switching straight into another form does not.
        if (type == null && previous != null) {
            persisted.m_128356_(UNMORPHED_AT_KEY, player.m_9236_().m_46467_());
        }

        // Some forms roll a variant on becoming, on which the player's skin is set.
        if (type == MorphType.SWEETISH_FISH || type == MorphType.GUMMY_BEAR) {
            // Rolls from 0 up to one less than the number of gummy colors. Every path here sets or
            // removes this key, so a variant never carries into an unrelated form. Choosing the
            // same form again rolls a new one.
            persisted.m_128405_(GUMMY_COLOR_KEY,
                    player.m_217043_().m_188503_(GummyColors.values().length));
        } else if (type == MorphType.GINGERBREAD_MAN) {
            // Nine variants, 0 to 8.
            persisted.m_128405_(GUMMY_COLOR_KEY, player.m_217043_().m_188503_(9));
        } else if (type == MorphType.CANDICORN) {
            // Five variants, 0 to 4.
            persisted.m_128405_(GUMMY_COLOR_KEY, player.m_217043_().m_188503_(5));
        } else if (type == MorphType.VALLUMRAPTOR) {
            // Variant 1 marks an Elder.
            persisted.m_128405_(GUMMY_COLOR_KEY, player.m_217043_().m_188503_(2));
        } else if (type == MorphType.DEEP_ONE_KNIGHT) {
            // About three in ten get the alternate variant, held for as long as the form is worn.
            persisted.m_128405_(GUMMY_COLOR_KEY, player.m_217043_().m_188501_() > 0.7f ? 1 : 0);
        } else {
            // Forms without variants drop the key, so getGummyColor returns -1 for them.
            persisted.m_128473_(GUMMY_COLOR_KEY);
        }

        // Written back before the steps below, so resync reads the new id and variant.
        data.m_128365_(Player.PERSISTED_NBT_TAG, persisted);

        if (type != null) {
            // The form's attributes go on first, so the restored health is clamped to its maximum.
            MorphAttributes.apply(player, type, true);
            MorphHealth.restore(player, type);
            // Creatures wear no armor; creative players keep theirs.
            if (!player.m_7500_()) stripArmor(player);
            WatcherPossession.releaseNpcHold(player);
            // Forms that are not blind shed blindness and darkness.
            if (!type.isBlind()) {
                player.m_21195_(MobEffects.f_19610_);
                player.m_21195_(MobEffects.f_216964_);
            }
            // Any mob vehicle other than an Underzealot is left.
            if (player.m_20202_() instanceof Mob mount
                    && !(mount instanceof UnderzealotEntity)) {
                player.m_8127_();
            }
            // A different creature: whatever the previous one granted leaves with it.
            if (previous == MorphType.GLOOMOTH && type != MorphType.GLOOMOTH) {
                // Each block like this runs only when the form actually changes. Choosing the
                // current form again keeps its state.
                GloomothAbilities.clear(player);
                GloomothSacrifice.clear(player);
            }
            if (previous == MorphType.VESPER && type != MorphType.VESPER) {
                VesperAbilities.clear(player);
                // Leaving Vesper also clears GloomothSacrifice, the same state that leaving
                // Gloomoth clears.
                GloomothSacrifice.clear(player);
            }
            if (previous == MorphType.UNDERZEALOT && type != MorphType.UNDERZEALOT) {
                MorphBurrow.clear(player);
                MorphRitual.clear(player);
            }
            if (previous == MorphType.WATCHER && type != MorphType.WATCHER) {
                WatcherAbilities.clear(player);
                WatcherPossession.clear(player);
            }
            if (previous == MorphType.CORRODENT && type != MorphType.CORRODENT) {
                CorrodentAbilities.clear(player);
                MorphTail.clear(player);
            }
            if (previous == MorphType.GUM_WORM && type != MorphType.GUM_WORM) {
                GumWormAbilities.clear(player);
            }
            if (previous == MorphType.LICOWITCH && type != MorphType.LICOWITCH) {
                LicowitchAbilities.clear(player);
            }
            if (previous == MorphType.CANIAC && type != MorphType.CANIAC) {
                CaniacAbilities.clear(player);
            }
            if (previous == MorphType.GUMBEEPER && type != MorphType.GUMBEEPER) {
                GumbeeperAbilities.clear(player);
            }
            if (previous == MorphType.SWEETISH_FISH && type != MorphType.SWEETISH_FISH) {
                SweetishFishAbilities.clear(player);
            }
            if (previous == MorphType.GINGERBREAD_MAN && type != MorphType.GINGERBREAD_MAN) {
                GingerbreadManAbilities.clear(player);
            }
            if (previous == MorphType.CARAMEL_CUBE && type != MorphType.CARAMEL_CUBE) {
                CaramelCubeAbilities.clear(player);
            }
            if (previous == MorphType.GUMMY_BEAR && type != MorphType.GUMMY_BEAR) {
                GummyBearAbilities.clear(player);
            }
            if (previous == MorphType.CANDICORN && type != MorphType.CANDICORN) {
                CandicornAbilities.clear(player);
                CandicornRiding.clear(player);
            }
            if (previous == MorphType.TREMORSAURUS && type != MorphType.TREMORSAURUS) {
                TremorsaurusRiding.clear(player);
            }
            if (previous == MorphType.BOUNDROID && type != MorphType.BOUNDROID) {
                BoundroidAbilities.clear(player);
            }
            if (previous == MorphType.NOTOR && type != MorphType.NOTOR) {
                NotorAbilities.clear(player);
            }
            if (previous == MorphType.MAGNETRON && type != MorphType.MAGNETRON) {
                MagnetronAbilities.clear(player);
            }
            if (previous == MorphType.TELETOR && type != MorphType.TELETOR) {
                TeletorAbilities.clear(player);
            }
            if (previous == MorphType.FERROUSLIME && type != MorphType.FERROUSLIME) {
                FerrouslimeAbilities.clear(player);
            }
            if (previous == MorphType.BRAINIAC && type != MorphType.BRAINIAC) {
                BrainiacAbilities.clear(player);
            }
            if (previous == MorphType.NUCLEEPER && type != MorphType.NUCLEEPER) {
                NucleeperAbilities.clear(player);
            }
            if (previous == MorphType.GAMMAROACH && type != MorphType.GAMMAROACH) {
                GammaroachAbilities.clear(player.m_20148_());
            }
            if (previous == MorphType.TREMORZILLA && type != MorphType.TREMORZILLA) {
                TremorzillaAbilities.clear(player);
                TremorzillaRiding.clear(player);
            }

            if (previous == MorphType.LUXTRUCTOSAURUS && type != MorphType.LUXTRUCTOSAURUS) {
                LuxtructosaurusAbilities.clear(player);
            }
            if (previous == MorphType.TREMORSAURUS && type != MorphType.TREMORSAURUS) {
                TremorsaurusAbilities.clear(player);
            }
            if (previous == MorphType.GROTTOCERATOPS && type != MorphType.GROTTOCERATOPS) {
                GrottoceratopsAbilities.clear(player.m_20148_());
            }
            if (previous == MorphType.ATLATITAN && type != MorphType.ATLATITAN) {
                AtlatitanAbilities.clear(player);
            }
            if (previous == MorphType.RELICHEIRUS && type != MorphType.RELICHEIRUS) {
                RelicheirusAbilities.clear(player.m_20148_());
            }
            if (previous == MorphType.SUBTERRANODON && type != MorphType.SUBTERRANODON) {
                SubterranodonAbilities.clear(player);
            }
            if (previous == MorphType.TRILOCARIS && type != MorphType.TRILOCARIS) {
                TrilocarisAbilities.clear(player.m_20148_());
                // Leaving Trilocaris also clears the Sweetish Fish abilities.
                SweetishFishAbilities.clear(player);
            }
            if (previous == MorphType.GOLDEN_FROG && type != MorphType.GOLDEN_FROG) {
                GoldenFrogAbilities.clear(player.m_20148_());
            }
            if (previous == MorphType.VALLUMRAPTOR && type != MorphType.VALLUMRAPTOR) {
                VallumraptorAbilities.clear(player.m_20148_());
            }
            if (previous == MorphType.RAYCAT && type != MorphType.RAYCAT) {
                RaycatAbilities.clear(player.m_20148_());
            }
            if (previous == MorphType.RADGILL && type != MorphType.RADGILL) {
                RadgillAbilities.clear(player);
            }
            if (previous == MorphType.LANTERNFISH && type != MorphType.LANTERNFISH) {
                LanternfishAbilities.clear(player);
            }
            if (previous == MorphType.SEA_PIG && type != MorphType.SEA_PIG) {
                SeaPigAbilities.clear(player);
            }
            if (previous == MorphType.TRIPODFISH && type != MorphType.TRIPODFISH) {
                TripodfishAbilities.clear(player);
            }
            if (previous == MorphType.GOSSAMER_WORM && type != MorphType.GOSSAMER_WORM) {
                GossamerWormAbilities.clear(player);
            }
            if (previous == MorphType.MINE_GUARDIAN && type != MorphType.MINE_GUARDIAN) {
                MineGuardianAbilities.clear(player);
            }
            if (previous == MorphType.HULLBREAKER && type != MorphType.HULLBREAKER) {
                HullbreakerAbilities.clear(player);
            }
            // Deep One abilities are shared across Deep One forms and cleared only when leaving them all.
            if (DeepOneAbilities.isDeepOne(previous) && !DeepOneAbilities.isDeepOne(type)) {
                DeepOneAbilities.clear(player);
            }
            // Forlorn forms announce themselves with a cloud.
            if (withCloud && type.isForlorn()) {
                // Sent only when withCloud is set, and the two-argument setMorph always sets it.
                // It goes to the player and to everyone tracking them.
                MorphNetwork.CHANNEL.send(
                        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                        new MorphCloudMessage(player.m_20148_()));
            }
        } else {
            // Back to being a player: every form's state is cleared.
            if (previous == MorphType.BOUNDROID) {
                BoundroidAbilities.clear(player);
            }
            // These clears run whatever the previous form was, so state left by any form is
            // dropped on becoming a player again.
            NotorAbilities.clear(player);
            MagnetronAbilities.clear(player);
            TeletorAbilities.clear(player);
            FerrouslimeAbilities.clear(player);
            BrainiacAbilities.clear(player);
            NucleeperAbilities.clear(player);
            GammaroachAbilities.clear(player.m_20148_());
            TremorzillaAbilities.clear(player);
            TremorzillaRiding.clear(player);
            AtlatitanRiding.clear(player);
            LuxtructosaurusAbilities.clear(player);
            TremorsaurusAbilities.clear(player);
            GrottoceratopsAbilities.clear(player.m_20148_());
            AtlatitanAbilities.clear(player);
            RelicheirusAbilities.clear(player.m_20148_());
            SubterranodonAbilities.clear(player);
            TrilocarisAbilities.clear(player.m_20148_());
            GoldenFrogAbilities.clear(player.m_20148_());
            VallumraptorAbilities.clear(player.m_20148_());
            RaycatAbilities.clear(player.m_20148_());
            RadgillAbilities.clear(player);
            LanternfishAbilities.clear(player);
            SeaPigAbilities.clear(player);
            TripodfishAbilities.clear(player);
            GossamerWormAbilities.clear(player);
            MineGuardianAbilities.clear(player);
            HullbreakerAbilities.clear(player);
            DeepOneAbilities.clear(player);
            // Attributes are removed only on this path. A change from one form to another goes
            // through apply above instead.
            MorphAttributes.remove(player);
            MorphSounds.stop(player.m_20148_());
            MorphCooldowns.clear(player.m_20148_());
            MorphAbilities.clear(player.m_20148_());
            UnderzealotAbilities.clear(player.m_20148_());
            WatcherAbilities.clear(player);
            WatcherPossession.clear(player);
            MorphDarkness.clear(player.m_20148_());
            MorphStun.clear(player.m_20148_());
            MorphBlockBreaker.clear(player.m_20148_());
            MorphYaws.clear(player.m_20148_());
            MorphBurrow.clear(player);
            MorphRitual.clear(player);
            CorrodentAbilities.clear(player);
            MorphTail.clear(player);
            GloomothAbilities.clear(player);
            VesperAbilities.clear(player);
            GloomothSacrifice.clear(player);
            GumWormAbilities.clear(player);
            LicowitchAbilities.clear(player);
            CaniacAbilities.clear(player);
            GumbeeperAbilities.clear(player);
            SweetishFishAbilities.clear(player);
            GingerbreadManAbilities.clear(player);
            CaramelCubeAbilities.clear(player);
            GummyBearAbilities.clear(player);
            CandicornAbilities.clear(player);
            CandicornRiding.clear(player);
            TremorsaurusRiding.clear(player);
        }

        player.m_6210_();
        // Sent once all state is written, so the player and everyone tracking them get the final
        // id and variant.
        resync(player);
        // The skin is set after everything else.
        MorphAltSkin.onMorphChanged(player, type);
    }

    /** Ends every creature ride the player is part of. */
    private static void endEveryRide(ServerPlayer player) {
        // Called only when the form changes, and it ends every ride type whatever the previous
        // form was.
        TremorsaurusRiding.clear(player);
        AtlatitanRiding.clear(player);
        TremorzillaRiding.clear(player);
        SubterranodonRiding.clear(player);
        VallumraptorRiding.clear(player);
        CandicornRiding.clear(player);
        // A player carried by a morphed player is dismounted too.
        if (player.m_20202_() instanceof ServerPlayer carrier && isMorphed(carrier)) player.m_8127_();
    }

    /**
     * Creatures have no armor slots: whatever was worn is returned to the inventory rather than deleted.
     * Anything that will fit nowhere is dropped.
     */
    public static void stripArmor(ServerPlayer player) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Only armor slots are emptied. Hand slots are left alone.
            if (slot.m_20743_() != EquipmentSlot.Type.ARMOR) continue;
            ItemStack stack = player.m_6844_(slot);
            if (stack.m_41619_()) continue;
            // The slot is emptied before the stack goes back to the inventory, so the item is
            // never in both places.
            player.m_8061_(slot, ItemStack.f_41583_);
            player.m_150109_().m_150079_(stack);
        }
    }

    /** The variant rolled for the current form, on which the player's skin is set; -1 when none is stored. */
    public static int getGummyColor(Player player) {
        CompoundTag data = persisted(player);
        // Every roll starts at 0, so -1 can only mean that no variant is stored.
        return data.m_128441_(GUMMY_COLOR_KEY) ? data.m_128451_(GUMMY_COLOR_KEY) : -1;
    }

    /** Whether the player is a Vallumraptor with the Elder variant. */
    public static boolean isVallumraptorElder(Player player) {
        // The same key holds other forms' variants, so the type check is needed. A 1 means Elder
        // only for the Vallumraptor.
        return getType(player) == MorphType.VALLUMRAPTOR && getGummyColor(player) == 1;
    }

    public static void resync(ServerPlayer player) {
        MorphNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new MorphSyncMessage(player.m_20148_(), typeId(player), getGummyColor(player)));
    }

    /** Sends one player's morph state to another. */
    public static void syncTo(ServerPlayer viewer, ServerPlayer about) {
        // Goes to the viewer alone, while resync reaches the player and everyone tracking them.
        MorphNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> viewer),
                new MorphSyncMessage(about.m_20148_(), typeId(about), getGummyColor(about)));
    }

    private static String typeId(Player player) {
        MorphType type = getType(player);
        // An empty string for no form, the same convention as the stored id.
        return type == null ? "" : type.id;
    }
}
