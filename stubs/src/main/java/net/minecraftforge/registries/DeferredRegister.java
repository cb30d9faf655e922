// Stand-in for Forge's DeferredRegister (not available here): only what this project calls.
package net.minecraftforge.registries;

public class DeferredRegister<T> {
}
