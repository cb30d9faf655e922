// Stand-in for the caves mod's PossessedByLicowitch (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity.util;

public interface PossessedByLicowitch {
}
