// Stand-in for the caves mod's MagnetronJoint (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.util;

/** The joints of a magnetron's limbs: the leg's knee and foot, the arm's shoulder, elbow and hand. */
public enum MagnetronJoint {
    KNEE,
    FOOT,
    SHOULDER,
    ELBOW,
    HAND
}
