// Stand-in for the caves mod's ACMath (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.misc;

public class ACMath {
}
