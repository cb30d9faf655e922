// Stand-in for the caves mod's DeepOneEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

public class DeepOneEntity extends DeepOneBaseEntity {
}
