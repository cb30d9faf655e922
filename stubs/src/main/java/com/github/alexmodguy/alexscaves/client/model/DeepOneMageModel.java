// Stand-in for the caves mod's DeepOneMageModel (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.model;

public class DeepOneMageModel {
}
