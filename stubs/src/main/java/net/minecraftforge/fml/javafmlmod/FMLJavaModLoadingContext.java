// Stand-in for Forge's FMLJavaModLoadingContext (not available here): only what this project calls.
package net.minecraftforge.fml.javafmlmod;

public class FMLJavaModLoadingContext {
}
