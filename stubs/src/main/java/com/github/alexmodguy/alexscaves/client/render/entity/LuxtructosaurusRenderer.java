// Stand-in for the caves mod's LuxtructosaurusRenderer (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.render.entity;

public class LuxtructosaurusRenderer {
}
