// Stand-in for the caves mod's ACTagRegistry (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.misc;

public class ACTagRegistry {
}
