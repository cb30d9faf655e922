// Stand-in for the caves mod's ACFluidRegistry (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.block.fluid;

public class ACFluidRegistry {
}
