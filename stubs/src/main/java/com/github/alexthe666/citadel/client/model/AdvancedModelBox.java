// Stand-in for Citadel's AdvancedModelBox (not available here): only what this project calls.
package com.github.alexthe666.citadel.client.model;

public class AdvancedModelBox {
}
