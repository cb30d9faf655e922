// Stand-in for the caves mod's GrottoceratopsEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

public class GrottoceratopsEntity extends DinosaurEntity {
}
