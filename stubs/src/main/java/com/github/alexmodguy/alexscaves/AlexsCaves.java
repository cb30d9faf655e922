// Stand-in for the caves mod's AlexsCaves (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves;

public class AlexsCaves {
}
