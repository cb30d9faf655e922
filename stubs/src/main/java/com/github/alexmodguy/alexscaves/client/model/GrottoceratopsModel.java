// Stand-in for the caves mod's GrottoceratopsModel (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.model;

public class GrottoceratopsModel {
}
