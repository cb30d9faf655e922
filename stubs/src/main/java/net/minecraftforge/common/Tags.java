// Stand-in for Forge's Tags (not available here): only what this project calls.
package net.minecraftforge.common;

public class Tags {
    public static class Blocks {
    }
}
