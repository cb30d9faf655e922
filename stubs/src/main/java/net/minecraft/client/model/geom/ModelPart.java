// Stand-in for the game's ModelPart (not available here): only what this project calls.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A model part: rotation angles (radians) and named children. No layer geometry exists here, so a
 * baked part makes a named child the first time it is asked for.
 */
public class ModelPart {
    /** xRot */
    public float f_104203_;
    /** yRot */
    public float f_104204_;
    /** zRot */
    public float f_104205_;
    private final Map<String, ModelPart> children = new LinkedHashMap<>();

    /** getChild */
    public ModelPart m_171324_(String name) {
        return children.computeIfAbsent(name, n -> new ModelPart());
    }
}
