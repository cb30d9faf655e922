/*
 * Draws a living non-player entity inside an Alex's Caves notor hologram by rendering a detached
 * clone instead of the live entity. render asks snapshotOf for a clone, which comes from a
 * per-UUID cache of at most eight entries. New clones are built by makeClone from the source's
 * saved data, with posture and motion reset. The clone is drawn through NotorRenderer with light
 * value 240, then renderExtraLayers adds sheep fur and the outer slime shell. A render failure
 * evicts that entity's entry so the next frame rebuilds it, and clear empties the cache.
 */
package com.talmetix.acmorph.client;

import com.github.alexmodguy.alexscaves.client.render.ACRenderTypes;
import com.github.alexmodguy.alexscaves.client.render.entity.NotorRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.talmetix.acmorph.AlexsCavesMorph;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.SheepFurModel;
import net.minecraft.client.model.SlimeModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

// Renders a cached, posture-reset copy of a living entity as a notor hologram, including sheep wool
// and the outer slime layer.
public final class NotorHologram {

    /**
     * Cache capacity: putting a ninth UUID evicts the eldest entry.
     */
    private static final int MAX_CLONES = 8;

    /**
     * Age in game ticks after which a clone whose source is still present gets rebuilt, so the
     * hologram follows changes to the source.
     */
    private static final int REFRESH_TICKS = 20;

    private static final class Snapshot {
        LivingEntity clone;
        long madeAt;
    }

    /**
     * The access-order flag is false, so the map keeps insertion order and eviction drops the UUID
     * inserted first, not the least recently read. Putting an existing key again keeps its
     * position.
     */
    private static final Map<UUID, Snapshot> CLONES = new LinkedHashMap<>(MAX_CLONES, 0.75F, false) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<UUID, Snapshot> eldest) {
            return size() > MAX_CLONES;
        }
    };

    /**
     * Set while a clone is being drawn, so any nested render call returns false instead of
     * recursing.
     */
    private static boolean renderingClone;

    /**
     * Ensures the clone-failure warning is logged at most once while the class is loaded.
     */
    private static boolean warnedCloneFailure;

    private static SheepFurModel<Sheep> sheepFurModel;

    private NotorHologram() {}

    public static boolean render(Entity subject, float partialTicks, PoseStack poseStack,
                                 MultiBufferSource buffers) {
        // Players are never cloned; false tells the caller nothing was drawn.
        if (renderingClone || !(subject instanceof LivingEntity living) || subject instanceof Player) {
            return false;
        }
        LivingEntity clone = snapshotOf(living);
        if (clone == null) {
            return false;
        }
        renderingClone = true;
        poseStack.m_85836_();
        try {
            // Raises larger slimes by 1.5 per size above 1; for example, size 4 is shifted up 4.5.
            if (clone instanceof Slime slime && slime.m_33632_() > 1) {
                poseStack.m_85837_(0.0D, 1.5D * (slime.m_33632_() - 1), 0.0D);
            }
            NotorRenderer.renderEntityInHologram(clone, 0.0D, 0.0D, 0.0D, 0.0F, partialTicks,
                    poseStack, buffers, 240);
            renderExtraLayers(clone, partialTicks, poseStack, buffers);
        } catch (Throwable t) {
            CLONES.remove(living.m_20148_());
            return false;
        } finally {
            // Runs even after a throw, so the pose stack stays balanced and renderingClone is
            // never left set.
            poseStack.m_85849_();
            renderingClone = false;
        }
        return true;
    }

    private static final ResourceLocation SHEEP_FUR_TEXTURE =
            new ResourceLocation("textures/entity/sheep/sheep_fur.png");

    private static SlimeModel<Slime> slimeOuterModel;

    private static final ResourceLocation SLIME_TEXTURE =
            new ResourceLocation("textures/entity/slime/slime.png");

    /**
     * Both models are built lazily on first use and shared by every clone. The slime shell is
     * skipped for magma cubes.
     */
    private static void renderExtraLayers(LivingEntity clone, float partialTicks, PoseStack poseStack,
                                          MultiBufferSource buffers) {
        if (clone instanceof Sheep sheep && !sheep.m_29875_()) {
            if (sheepFurModel == null) {
                sheepFurModel = new SheepFurModel<>(
                        Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171178_));
            }
            float[] color = Sheep.m_29829_(sheep.m_29874_());
            poseStack.m_85836_();
            // Mirrors x and y with the same per-sheep factor while z stays positive.
            poseStack.m_85841_(-sheep.m_6134_(), -sheep.m_6134_(), sheep.m_6134_());
            sheepFurModel.f_102610_ = sheep.m_6162_();
            sheepFurModel.m_6839_(sheep, 0.0F, 0.0F, partialTicks);
            // Uses the same fixed animation arguments as the slime shell below, so both extra
            // layers hold one static pose every frame.
            sheepFurModel.m_6973_(sheep, 0.0F, 0.0F, -0.1F, 0.0F, 0.0F);
            VertexConsumer buffer = buffers.m_6299_(
                    ACRenderTypes.getHologram(SHEEP_FUR_TEXTURE));
            sheepFurModel.m_7695_(poseStack, buffer, 240, OverlayTexture.f_118083_,
                    color[0], color[1], color[2], 1.0F);
            poseStack.m_85849_();
        }
        if (clone instanceof Slime slime && !(clone instanceof MagmaCube)) {
            if (slimeOuterModel == null) {
                slimeOuterModel = new SlimeModel<>(
                        Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171242_));
            }
            poseStack.m_85836_();
            poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
            float size = slime.m_33632_();
            // Shrinking by 0.999 and lifting by 0.001 keeps the shell from sharing exact faces
            // with the slime body; the shell then scales with the slime's size.
            poseStack.m_85841_(0.999F, 0.999F, 0.999F);
            poseStack.m_252880_(0.0F, 0.001F, 0.0F);
            poseStack.m_85841_(size, size, size);
            slimeOuterModel.m_6973_(slime, 0.0F, 0.0F, -0.1F, 0.0F, 0.0F);
            VertexConsumer slimeBuffer = buffers.m_6299_(
                    ACRenderTypes.getHologram(SLIME_TEXTURE));
            // A white tint with alpha 1 leaves the slime texture uncoloured.
            slimeOuterModel.m_7695_(poseStack, slimeBuffer, 240, OverlayTexture.f_118083_,
                    1.0F, 1.0F, 1.0F, 1.0F);
            poseStack.m_85849_();
        }
    }

    // Reuses the cached clone while it has the same type and level and is either fresh or its
    // source has been removed; otherwise a new clone is made, keeping the old one if that fails.
    private static LivingEntity snapshotOf(LivingEntity source) {
        // Age is measured in the source level's game time; a clone from another level is rejected
        // by the level check, not by age.
        long now = source.m_9236_().m_46467_();
        Snapshot cached = CLONES.get(source.m_20148_());
        if (cached != null && cached.clone != null
                && cached.clone.m_6095_() == source.m_6095_()
                && cached.clone.m_9236_() == source.m_9236_()
                && (now - cached.madeAt < REFRESH_TICKS || source.m_213877_())) {
            return cached.clone;
        }
        LivingEntity clone = makeClone(source);
        // A failed rebuild keeps serving the stale clone without touching madeAt, so the rebuild
        // is tried again on the next call.
        if (clone == null && cached != null) {
            return cached.clone;
        }
        // If there was no entry and makeClone failed, a snapshot with a null clone is stored.
        // Later calls skip it through the null check and retry, but it still takes a cache slot.
        Snapshot snapshot = cached != null ? cached : new Snapshot();
        snapshot.clone = clone;
        snapshot.madeAt = now;
        CLONES.put(source.m_20148_(), snapshot);
        return clone;
    }

    /**
     * Creates a new entity of the same type in the source's level and loads the source's saved tag
     * into it. The tag is stripped of custom name, passengers and leash, so the copy carries none
     * of them. Posture and motion fields are then reset, and the copy is placed at the source's
     * position. Returns null when the type yields no living entity or any step throws.
     */
    private static LivingEntity makeClone(LivingEntity source) {
        try {
            Entity fresh = source.m_6095_().m_20615_(source.m_9236_());
            if (!(fresh instanceof LivingEntity clone)) {
                return null;
            }
            CompoundTag tag = source.m_20240_(new CompoundTag());
            tag.m_128473_("CustomName");
            tag.m_128473_("CustomNameVisible");
            tag.m_128473_("Passengers");
            tag.m_128473_("Leash");
            clone.m_20258_(tag);
            clone.m_146922_(0.0F);
            clone.f_19859_ = 0.0F;
            clone.m_146926_(0.0F);
            clone.f_19860_ = 0.0F;
            clone.f_20883_ = 0.0F;
            clone.f_20884_ = 0.0F;
            clone.f_20885_ = 0.0F;
            clone.f_20886_ = 0.0F;
            clone.m_20256_(Vec3.f_82478_);
            clone.f_20916_ = 0;
            clone.f_20919_ = 0;
            clone.m_6034_(source.m_20185_(), source.m_20186_(), source.m_20189_());
            return clone;
        } catch (Throwable t) {
            if (!warnedCloneFailure) {
                warnedCloneFailure = true;
                AlexsCavesMorph.LOGGER.warn(
                        "Could not snapshot {} for a hologram; falling back to the live-entity projection.",
                        source.m_6095_(), t);
            }
            return null;
        }
    }

    /**
     * Drops every cached clone; the next render of each entity builds a fresh one.
     */
    public static void clear() {
        CLONES.clear();
    }
}
