// Stand-in for the caves mod's ClientProxy (not available here): only what this project calls.
package com.github.alexmodguy.alexscaves.client;

public class ClientProxy {
}
