// Stand-in for the caves mod's ACWorldData (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.level.storage;

public class ACWorldData {
}
