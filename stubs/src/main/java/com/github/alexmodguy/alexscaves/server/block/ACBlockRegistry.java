// Stand-in for the caves mod's ACBlockRegistry (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.block;

public class ACBlockRegistry {
}
