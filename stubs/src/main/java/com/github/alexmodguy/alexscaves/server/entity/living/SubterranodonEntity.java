// Stand-in for the caves mod's SubterranodonEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

public class SubterranodonEntity extends DinosaurEntity {
}
