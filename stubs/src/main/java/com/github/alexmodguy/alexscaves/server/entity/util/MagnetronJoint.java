// Stand-in for the caves mod's MagnetronJoint (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.util;

/**
 * The joints of a magnetron's limbs: the arm's shoulder, elbow and hand, the leg's knee and foot.
 * The hand is the third joint, as the mod's form implies: its fists' blocks are slots 4 and 5 of
 * the body's block list, two slots a joint.
 */
public enum MagnetronJoint {
    SHOULDER,
    ELBOW,
    HAND,
    KNEE,
    FOOT
}
