// Stand-in for Citadel's AdvancedModelBox (not available here): only what this project calls.
package com.github.alexthe666.citadel.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import org.joml.Quaternionf;

/**
 * One part of an entity model: its pivot (in model pixels), rotation (radians), scale, visibility
 * and child parts. It keeps a default pose to go back to before each animation frame.
 */
public class AdvancedModelBox {
    public float rotationPointX;
    public float rotationPointY;
    public float rotationPointZ;
    public float rotateAngleX;
    public float rotateAngleY;
    public float rotateAngleZ;
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    public float scaleZ = 1.0F;
    public boolean showModel = true;

    private final String name;
    private final List<AdvancedModelBox> children = new ArrayList<>();
    private AdvancedModelBox parent;

    private float defaultPointX;
    private float defaultPointY;
    private float defaultPointZ;
    private float defaultAngleX;
    private float defaultAngleY;
    private float defaultAngleZ;

    public AdvancedModelBox(String name) {
        this.name = name;
    }

    public void setRotationPoint(float x, float y, float z) {
        this.rotationPointX = x;
        this.rotationPointY = y;
        this.rotationPointZ = z;
    }

    public void addChild(AdvancedModelBox child) {
        if (child.parent != null) {
            child.parent.children.remove(child);
        }
        child.parent = this;
        children.add(child);
    }

    /** Remembers the current pivot and rotation as the default pose. */
    public void updateDefaultPose() {
        defaultPointX = rotationPointX;
        defaultPointY = rotationPointY;
        defaultPointZ = rotationPointZ;
        defaultAngleX = rotateAngleX;
        defaultAngleY = rotateAngleY;
        defaultAngleZ = rotateAngleZ;
    }

    /** Goes back to the default pose, with scale 1 and visible. */
    public void resetToDefaultPose() {
        rotationPointX = defaultPointX;
        rotationPointY = defaultPointY;
        rotationPointZ = defaultPointZ;
        rotateAngleX = defaultAngleX;
        rotateAngleY = defaultAngleY;
        rotateAngleZ = defaultAngleZ;
        scaleX = 1.0F;
        scaleY = 1.0F;
        scaleZ = 1.0F;
        showModel = true;
    }

    /**
     * Moves the pose to this part's pivot (16 pixels a block), turns it by the part's rotation
     * (Z, then Y, then X) and scales it.
     */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.m_85837_(rotationPointX / 16.0F, rotationPointY / 16.0F, rotationPointZ / 16.0F);
        if (rotateAngleX != 0.0F || rotateAngleY != 0.0F || rotateAngleZ != 0.0F) {
            poseStack.m_252781_(new Quaternionf().rotationZYX(rotateAngleZ, rotateAngleY, rotateAngleX));
        }
        if (scaleX != 1.0F || scaleY != 1.0F || scaleZ != 1.0F) {
            poseStack.m_85841_(scaleX, scaleY, scaleZ);
        }
    }

    @Override
    public String toString() {
        return "AdvancedModelBox[" + name + "]";
    }
}
