// Stand-in for the caves mod's ACFrogRegistry (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.server.entity;

public class ACFrogRegistry {
}
