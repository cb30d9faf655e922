// Stand-in for the caves mod's GummyColors (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.util;

public enum GummyColors {
}
