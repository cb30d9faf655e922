// Stand-in for the caves mod's TremorzillaPartEntity (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraftforge.entity.PartEntity;

public class TremorzillaPartEntity extends PartEntity<TremorzillaEntity> {
}
