// Stand-in for Citadel's EventPosePlayerHand (not available here): only what this project calls.
package com.github.alexthe666.citadel.client.event;

public class EventPosePlayerHand {
}
