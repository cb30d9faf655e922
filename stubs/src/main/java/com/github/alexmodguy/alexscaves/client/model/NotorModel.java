// Stand-in for the caves mod's NotorModel (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client.model;

public class NotorModel {
}
