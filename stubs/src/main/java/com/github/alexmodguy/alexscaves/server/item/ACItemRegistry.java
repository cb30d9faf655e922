// Stand-in for the caves mod's ACItemRegistry (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.item;

public class ACItemRegistry {
}
