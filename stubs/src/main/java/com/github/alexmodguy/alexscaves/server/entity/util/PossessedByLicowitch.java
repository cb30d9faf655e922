// Stand-in for the caves mod's PossessedByLicowitch (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.util;

/** A mob a licowitch can possess; it remembers the possessor's entity id (-1 for none). */
public interface PossessedByLicowitch {

    int getPossessedByLicowitchId();

    void setPossessedByLicowitchId(int id);
}
