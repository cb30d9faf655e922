// Stand-in for the caves mod's SauropodPartEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraftforge.entity.PartEntity;

public class SauropodPartEntity extends PartEntity<SauropodBaseEntity> {
}
