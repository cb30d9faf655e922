// Stand-in for the caves mod's UpdateBossEruptionStatus (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.message;

public class UpdateBossEruptionStatus {
}
