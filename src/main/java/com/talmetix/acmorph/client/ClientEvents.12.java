package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry;
import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.github.alexmodguy.alexscaves.server.entity.living.AtlatitanEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.CorrodentEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GossamerWormEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GossamerWormPartEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerPartEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MagnetronEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MagnetronPartEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SauropodBaseEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SauropodPartEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorzillaEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorzillaPartEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACMath;
import com.talmetix.acmorph.entity.MorphGossamerWormPartEntity;
import com.talmetix.acmorph.entity.MorphHullbreakerPartEntity;
import com.talmetix.acmorph.entity.MorphMagnetronPartEntity;
import com.talmetix.acmorph.entity.MorphSauropodPartEntity;
import com.talmetix.acmorph.entity.MorphTailEntity;
import com.talmetix.acmorph.entity.MorphTremorzillaPartEntity;
import com.talmetix.acmorph.server.CorrodentAbilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.Input;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class ClientEvents {

    private static void spawnLicowitchParticles(Level level, Player player, UUID id) {
        int eatTick = ClientMorphData.licowitchEatTick(id);
        // Only eat ticks 12, 16, ..., 88 pass this check, which gives 20 bursts of two particles
        // each and one sound per burst.
        if (eatTick > 10 && eatTick < 90 && eatTick % 4 == 0) {
            ItemStack candyCane = new ItemStack(ACBlockRegistry.CANDY_CANE.get());
            for (int n = 0; n < 2; ++n) {
                Vec3 vel = new Vec3((level.f_46441_.m_188501_() - 0.5) * 0.1,
                        level.f_46441_.m_188500_() * 0.1 + 0.1, 0.0)
                        .m_82496_(-player.m_146909_() * ((float) Math.PI / 180))
                        .m_82524_(-player.m_146908_() * ((float) Math.PI / 180));
                Vec3 pos = new Vec3((level.f_46441_.m_188501_() - 0.5) * 0.3,
                        -level.f_46441_.m_188500_() * 0.6 - 0.3, 0.6)
                        .m_82496_(-player.m_146909_() * ((float) Math.PI / 180))
                        .m_82524_(-player.m_146908_() * ((float) Math.PI / 180))
                        .m_82520_(player.m_20185_(), player.m_20188_(), player.m_20189_());
                level.m_7106_(new ItemParticleOption(ParticleTypes.f_123752_, candyCane),
                        pos.f_82479_, pos.f_82480_, pos.f_82481_,
                        vel.f_82479_, vel.f_82480_ + 0.05, vel.f_82481_);
            }
            level.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    candyCane.m_41720_().m_6061_(), SoundSource.HOSTILE,
                    0.5f + 0.5f * level.f_46441_.m_188503_(2),
                    (level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.2f + 1.0f, false);
        }
        if (ClientMorphData.isLicowitchTeleporting(id)) {
            level.m_7106_(ACParticleRegistry.PURPLE_WITCH_MAGIC.get(),
                    player.m_20185_() + level.f_46441_.m_188583_() * 0.5,
                    player.m_20186_() + level.f_46441_.m_188501_() * 2.0f,
                    player.m_20189_() + level.f_46441_.m_188583_() * 0.5,
                    0.0, 0.0, 0.0);
        } else if (level.f_46441_.m_188501_() < 0.003f) {
            int count = 2 + level.f_46441_.m_188503_(2);
            for (int n = 0; n < count; ++n) {
                level.m_7106_(ACParticleRegistry.WITCH_COOKIE.get(),
                        player.m_20185_() + level.f_46441_.m_188583_() * 0.13,
                        player.m_20227_(0.5) + level.f_46441_.m_188583_() * 0.13,
                        player.m_20189_() + level.f_46441_.m_188583_() * 0.13,
                        0.0, 0.0, 0.0);
            }
        }
    }

    private static void positionCorrodentTailHitbox(Player player, CorrodentEntity dummy) {
        List<MorphTailEntity> tails = player.m_9236_().m_45976_(MorphTailEntity.class,
                player.m_20191_().m_82400_(6.0));
        for (MorphTailEntity tail : tails) {
            // Tails of other players within the search box are skipped. A tail whose owner UUID is
            // null never matches.
            if (!player.m_20148_().equals(tail.getOwnerUUID())) continue;
            tail.followOwner(player,
                    dummy.getTrailTransformation(5, 0, 1.0f),
                    dummy.getTrailTransformation(5, 1, 1.0f));
        }
    }

    private static void positionMagnetronPartHitboxes(Player player, MagnetronEntity dummy) {
        // When the dummy is not working as a multipart entity, the parts are left where they are.
        if (!dummy.isFunctionallyMultipart()) {
            return;
        }
        List<MorphMagnetronPartEntity> parts = player.m_9236_().m_45976_(MorphMagnetronPartEntity.class,
                player.m_20191_().m_82400_(16.0));
        for (MorphMagnetronPartEntity part : parts) {
            // This is a reference comparison, so only parts whose owner is this exact player
            // object are moved. Parts of other nearby players are left alone.
            if (part.getOwner() != player) continue;
            int idx = part.getPartIndex();
            // Index 10 has no slot in allParts and follows the dummy's own position. This check
            // comes before the bounds check, so it still works when 10 is past the end of the
            // array.
            if (idx == 10) {
                part.m_6034_(dummy.m_20185_(), dummy.m_20186_(), dummy.m_20189_());
                continue;
            }
            // Indices outside the dummy's part array are skipped instead of throwing.
            if (idx < 0 || idx >= dummy.allParts.length) continue;
            MagnetronPartEntity dummyPart = dummy.allParts[idx];
            part.m_6034_(dummyPart.m_20185_(), dummyPart.m_20186_(), dummyPart.m_20189_());
        }
    }

    private static void positionTremorzillaPartHitboxes(Player player, TremorzillaEntity dummy) {
        // The array order is the index contract: part index 0 follows tailPart1 and index 4
        // follows tailPart5. Reordering it swaps which hitbox tracks which segment.
        var parts = new TremorzillaPartEntity[]{
                dummy.tailPart1, dummy.tailPart2, dummy.tailPart3, dummy.tailPart4, dummy.tailPart5};
        List<MorphTremorzillaPartEntity> ours = player.m_9236_().m_45976_(MorphTremorzillaPartEntity.class,
                player.m_20191_().m_82400_(32.0));
        for (MorphTremorzillaPartEntity part : ours) {
            if (part.getOwner() != player) continue;
            int idx = part.getPartIndex();
            // Out-of-range part indices are ignored, and the search box limits which parts are
            // found. A part farther from the player than that box is not moved this tick.
            if (idx < 0 || idx >= parts.length) continue;
            var dp = parts[idx];
            part.m_6034_(dp.m_20185_(), dp.m_20186_(), dp.m_20189_());
        }
    }

    private static void positionHullbreakerPartHitboxes(Player player, HullbreakerEntity dummy) {
        // Index 0 is the head and 1 to 4 are the tail parts. The order must match the part
        // indices.
        var parts = new HullbreakerPartEntity[]{
                dummy.headPart, dummy.tail1Part, dummy.tail2Part, dummy.tail3Part, dummy.tail4Part};
        List<MorphHullbreakerPartEntity> ours = player.m_9236_().m_45976_(MorphHullbreakerPartEntity.class,
                player.m_20191_().m_82400_(32.0));
        for (MorphHullbreakerPartEntity part : ours) {
            if (part.getOwner() != player) continue;
            int idx = part.getPartIndex();
            if (idx < 0 || idx >= parts.length) continue;
            var dp = parts[idx];
            part.m_6034_(dp.m_20185_(), dp.m_20186_(), dp.m_20189_());
        }
    }

    private static void positionGossamerWormPartHitboxes(Player player, GossamerWormEntity dummy) {
        var parts = new GossamerWormPartEntity[]{
                dummy.tail1Part, dummy.tail2Part, dummy.tail3Part, dummy.tail4Part, dummy.tail5Part};
        List<MorphGossamerWormPartEntity> ours = player.m_9236_().m_45976_(MorphGossamerWormPartEntity.class,
                player.m_20191_().m_82400_(32.0));
        for (MorphGossamerWormPartEntity part : ours) {
            if (part.getOwner() != player) continue;
            int idx = part.getPartIndex();
            if (idx < 0 || idx >= parts.length) continue;
            var dp = parts[idx];
            part.m_6034_(dp.m_20185_(), dp.m_20186_(), dp.m_20189_());
        }
    }

    private static void zeroMovementInput(Input input) {
        input.f_108567_ = 0.0f;
        input.f_108566_ = 0.0f;
        input.f_108568_ = false;
        input.f_108569_ = false;
        input.f_108570_ = false;
        input.f_108571_ = false;
        input.f_108572_ = false;
    }

    private static void positionSauropodPartHitboxes(Player player, SauropodBaseEntity dummy) {
        // Index mapping: 0 to 2 are the neck parts, 3 is the head, and 4 to 6 are the tail parts.
        // Part indices must keep this order.
        var allParts = new SauropodPartEntity[]{
                dummy.neckPart1, dummy.neckPart2, dummy.neckPart3,
                dummy.headPart, dummy.tailPart1, dummy.tailPart2, dummy.tailPart3};
        List<MorphSauropodPartEntity> ours = player.m_9236_().m_45976_(MorphSauropodPartEntity.class,
                player.m_20191_().m_82400_(32.0));
        for (MorphSauropodPartEntity part : ours) {
            if (part.getOwner() != player) continue;
            int idx = part.getPartIndex();
            if (idx < 0 || idx >= allParts.length) continue;
            var dp = allParts[idx];
            part.m_6034_(dp.m_20185_(), dp.m_20186_(), dp.m_20189_());
        }
    }

    private static void spawnAtlatitanHappiness(Level level, Player player, AtlatitanEntity dummy, UUID id) {
        if (!ClientMorphData.isAtlatitanRideable(id)) {
            return;
        }
        if (level.f_46441_.m_188503_(2) != 0) {
            return;
        }
        var random = level.f_46441_;
        float scale = dummy.m_6134_();
        Vec3 part = dummy.headPart.m_20182_()
                .m_82520_((random.m_188501_() - 0.5F) * 2.0F * scale,
                        random.m_188501_() * 2.0F * scale,
                        (random.m_188501_() - 0.5F) * 2.0F * scale)
                .m_82549_(player.m_20184_());
        level.m_7106_(ACParticleRegistry.HAPPINESS.get(),
                part.f_82479_, part.f_82480_, part.f_82481_,
                (random.m_188501_() - 0.5) * 0.1,
                (random.m_188501_() - 0.5) * 0.1,
                (random.m_188501_() - 0.5) * 0.1);
    }

    /**
     * This map holds the last head block seen for each player, so the break effect plays once per
     * block and not on every tick.
     */
    private static final Map<UUID, BlockPos> CORRODENT_DIG_LAST_BLOCK = new ConcurrentHashMap<>();

    private static final double CLOUD_START_ABOVE = 4.0;
    private static final double CLOUD_END_ABOVE = 0.25;
    private static final int CLOUD_HOVER_TICKS = 60;
    private static final int NPC_CLOUD_HOVER_TICKS = 250;
    private static final int CLOUD_DESCENT_TICKS = 40;
    private static final int CLOUD_TENDRIL_LATCH_WINDOW = 60;

    private static void playCorrodentDigBlockBreak(Level level, Player player, UUID id, boolean digging) {
        if (!digging) {
            // Forgetting the block when digging stops means that digging again in the same block
            // plays the effect once more.
            CORRODENT_DIG_LAST_BLOCK.remove(id);
            return;
        }
        BlockPos head = BlockPos.m_274446_(player.m_146892_());
        // Only the first tick in each new head block goes on. When there is no entry yet, get
        // gives null, equals returns false, and the first tick proceeds.
        if (head.equals(CORRODENT_DIG_LAST_BLOCK.get(id))) {
            return;
        }
        // The position is recorded before the block checks. An air, shapeless or undiggable block
        // is therefore not looked at again until the head moves to another block.
        CORRODENT_DIG_LAST_BLOCK.put(id, head);

        BlockState state = level.m_8055_(head);
        if (state.m_60795_() || state.m_60812_(level, head).m_83281_()
                || !CorrodentAbilities.canDigThrough(state)) {
            return;
        }
        level.m_142052_(head, state);
    }

    private static void spawnCorrodentDigParticles(Level level, Player player, CorrodentEntity dummy) {
        RandomSource r = level.f_46441_;
        BlockPos.MutableBlockPos mutableblockpos = player.m_20183_().m_122032_();
        // The upward walk stops at the level's upper limit, so a solid column cannot loop forever.
        while (mutableblockpos.m_123342_() < level.m_151558_()
                && level.m_8055_(mutableblockpos).m_60828_(level, mutableblockpos)) {
            mutableblockpos.m_122184_(0, 1, 0);
        }
        double blockY = mutableblockpos.m_123342_();
        // The block checked is the one below the column top found above, at the player's x and z.
        BlockState surface = level.m_8055_(BlockPos.m_274561_(
                player.m_20185_(), blockY, player.m_20189_()).m_7495_());
        if (surface.m_280296_()) {
            float yRad = -dummy.f_20883_ * ((float) Math.PI / 180);
            Vec3 front = new Vec3(0.0, 0.0, 0.7).m_82524_(yRad)
                    .m_82520_(player.m_20185_(), blockY, player.m_20189_());
            level.m_6493_(new BlockParticleOption(ParticleTypes.f_123794_, surface), true,
                    front.f_82479_, front.f_82480_, front.f_82481_,
                    r.m_188501_() - 0.5F, r.m_188501_() + 0.5F, r.m_188501_() - 0.5F);
            int trail = 4 + r.m_188503_(4);
            for (int i = 0; i < trail; i++) {
                // The sideways spread grows more slowly than the index, alternating sides between
                // even and odd i. For example, i = 4 gives 4^0.75 ≈ 2.83, which is ≈ 0.57 to one
                // side and 1.2 behind the front point.
                float spread = (float) Math.pow(i, 0.75);
                // Each step back is 0.3, so the seventh particle sits 2.1 behind the front point.
                // The same offset is also added to the velocity, so the particles drift away along
                // the trail.
                Vec3 offset = new Vec3((i % 2 == 0 ? -spread : spread) * 0.2F, 0.0, -0.3F * i)
                        .m_82524_(yRad);
                level.m_6493_(new BlockParticleOption(ParticleTypes.f_123794_, surface), true,
                        front.f_82479_ + offset.f_82479_, front.f_82480_ + offset.f_82480_,
                        front.f_82481_ + offset.f_82481_,
                        (r.m_188501_() - 0.5F) * 0.2F + offset.f_82479_,
                        (r.m_188501_() - 0.5F) * 0.2F + offset.f_82480_,
                        (r.m_188501_() - 0.5F) * 0.2F + offset.f_82481_);
            }
        }
        BlockState back = level.m_8055_(player.m_20183_());
        if (back.m_280296_()) {
            int backCount = 2 + r.m_188503_(2);
            for (int i = 0; i < backCount; i++) {
                level.m_6493_(new BlockParticleOption(ParticleTypes.f_123794_, back), true,
                        player.m_20208_(0.8), player.m_20187_(), player.m_20262_(0.8),
                        (r.m_188501_() - 0.5F) * 0.2F, (r.m_188501_() - 0.5F) * 0.2F,
                        (r.m_188501_() - 0.5F) * 0.2F);
            }
        }
    }

    private static void spawnCorrodentDigBurst(Level level, Player player, CorrodentEntity dummy) {
        RandomSource r = level.f_46441_;
        // amount is a float so that i / amount below is float division; with an int it would be 0
        // for every i and all particles would share one angle. With 24 particles, i = 6 gives 6 /
        // 24 * 360 = 90 degrees past the body angle, so the particles are spread evenly around the
        // body.
        float amount = (20 + r.m_188503_(12));
        for (int i = 0; i < amount; i++) {
            double xa = (r.m_188501_() - 0.5F) * 0.7D;
            double ya = r.m_188501_() * 0.7D + 0.8D;
            double za = (r.m_188501_() - 0.5F) * 0.7D;
            float angle = (0.017453292F * (dummy.f_20883_ + i / amount * 360F));
            double xo = Mth.m_14031_((float) (Math.PI + angle));
            double zo = Mth.m_14089_(angle);
            BlockPos groundPos = BlockPos.m_274446_(ACMath.getGroundBelowPosition(level, new Vec3(
                    Mth.m_14107_(player.m_20185_() + xo), Mth.m_14107_(player.m_20186_() + 1.2) + 2,
                    Mth.m_14107_(player.m_20189_() + zo))));
            BlockState state = level.m_8055_(groundPos);
            if (state.m_280296_()) {
                level.m_6493_(new BlockParticleOption(ParticleTypes.f_123794_, state), true,
                        player.m_20185_() + xo, groundPos.m_123342_() + 1.2, player.m_20189_() + zo,
                        xa, ya, za);
            }
        }
    }
    private static final class SacrificeCloud {
        final List<Particle> particles = new ArrayList<>();
        final Level level;
        Particle cloud;
        Vec3 pos;
        int age;
        /**
         * This field stays at Integer.MIN_VALUE until it is assigned.
         */
        int anchorId = Integer.MIN_VALUE;
        /**
         * Each cloud has its own copy of this value, starting from CLOUD_HOVER_TICKS.
         */
        int hoverTicks = CLOUD_HOVER_TICKS;

        SacrificeCloud(Level level, Vec3 pos) {
            this.level = level;
            this.pos = pos;
        }
    }

    private static final Map<UUID, SacrificeCloud> SACRIFICE_CLOUDS = new ConcurrentHashMap<>();
    private static Field cloudSpawnedExtrasField;
    private static boolean cloudFieldResolved;
    private static Field cloudSizeField;
    private static boolean cloudSizeFieldResolved;

    private static final int PICKUP_HOLD_START = 10;
    private static final int PICKUP_HOLD_END = 38;
    private static final int MORPH_CLOUD_TICKS = 70;
    private static final float MORPH_CLOUD_SCALE = 1.3f;
    private static final double MORPH_CLOUD_HEIGHT = 1.0;

    // Holds the ritual victim still just above the player's head.
    private static void pinHeldVictim(Level level, Player player, UUID id) {
        int victimId = ClientMorphData.getRitualVictim(id);
        // A negative id means there is no victim.
        if (victimId < 0) {
            return;
        }
        Entity victim = level.m_6815_(victimId);
        // The victim may not be present in this client's level, and then nothing is moved.
        if (victim == null) {
            return;
        }
        // Never move a player.
        if (victim instanceof Player) {
            return;
        }
        // Place the victim over the player, previous position included, with no motion.
        double held = player.m_20206_() + 0.15;
        victim.m_6034_(player.m_20185_(), player.m_20186_() + held, player.m_20189_());
        victim.f_19790_ = player.f_19790_;
        victim.f_19791_ = player.f_19791_ + held;
        victim.f_19792_ = player.f_19792_;
        victim.m_20256_(Vec3.f_82478_);
        // Force the captured mob into its held pose.
        if (victim instanceof Mob mob) {
            ClientMorphData.forceCapturedPose(mob);
        }
    }

    // Every 10 ticks, sends magic particles from both hands of the morph toward the victim.
    private static void spawnPrayerMagic(Level level, Player player, Mob dummy, UUID id) {
        if (player.f_19797_ % 10 != 0) {
            return;
        }
        int victimId = ClientMorphData.getRitualVictim(id);
        if (victimId < 0) {
            return;
        }
        Entity victim = level.m_6815_(victimId);
        if (victim == null) {
            return;
        }
        Vec3 eye = dummy.m_146892_();
        float rot = (float) (-dummy.f_20883_ * (Math.PI / 180D));
        // The hands are 0.8 to each side of the eye point, rotated by the body angle so they turn
        // with the morph.
        Vec3 leftHand = eye.m_82549_(new Vec3(0.8, 0.0, 0.0).m_82524_(rot));
        Vec3 rightHand = eye.m_82549_(new Vec3(-0.8, 0.0, 0.0).m_82524_(rot));
        // The target is the victim's mid-height. Both calls below pass this same point as their
        // last three arguments.
        Vec3 target = victim.m_20182_().m_82520_(0.0, victim.m_20206_() * 0.5, 0.0);
        level.m_7106_(ACParticleRegistry.UNDERZEALOT_MAGIC.get(),
                leftHand.f_82479_, leftHand.f_82480_, leftHand.f_82481_,
                target.f_82479_, target.f_82480_, target.f_82481_);
        level.m_7106_(ACParticleRegistry.UNDERZEALOT_MAGIC.get(),
                rightHand.f_82479_, rightHand.f_82480_, rightHand.f_82481_,
                target.f_82479_, target.f_82480_, target.f_82481_);
    }

}
