// Stand-in for the game's BlockRenderDispatcher (not available here): only what this project calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Block drawing; draws nothing, but keeps a draw line for each block. */
public class BlockRenderDispatcher {
    private final BlockModelShaper blockModelShaper = new BlockModelShaper();

    /** getBlockModelShaper */
    public BlockModelShaper m_110907_() {
        return blockModelShaper;
    }

    /**
     * renderSingleBlock: nothing is drawn; the draw line names the block, where the pose puts the
     * corner its model starts from (relative to what the pose is relative to, the camera in a level
     * stage) and how the pose turns it (degrees about x, y and z, turned about y first).
     */
    public void m_110912_(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                          int packedOverlay) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Vector3f corner = pose.transformPosition(new Vector3f());
        Vector3f turn = pose.getNormalizedRotation(new Quaternionf()).getEulerAnglesYXZ(new Vector3f());
        Minecraft.m_91087_().f_91063_.drew(String.format(Locale.ROOT, "block %s at %.2f %.2f %.2f, turned %.1f %.1f %.1f",
                state.m_60734_().getId(), corner.x, corner.y, corner.z,
                Math.toDegrees(turn.x) + 0.0, Math.toDegrees(turn.y) + 0.0, Math.toDegrees(turn.z) + 0.0));
    }
}
