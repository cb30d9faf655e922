// Stand-in for the caves mod's KaijuMob (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.util;

public interface KaijuMob {
}
