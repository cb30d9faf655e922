// Stand-in for the caves mod's GummyBearHeldMobLayer (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.render.entity.layer;

public class GummyBearHeldMobLayer {
}
