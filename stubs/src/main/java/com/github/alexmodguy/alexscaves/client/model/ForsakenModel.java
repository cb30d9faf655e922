// Stand-in for the caves mod's ForsakenModel (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.model;

public class ForsakenModel {
}
