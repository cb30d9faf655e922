// Stand-in for Forge's loader part that applies mixins (not available here): a java agent that applies the mod's
// mixin config with the real Mixin library, as Forge's loader does from the jar manifest's MixinConfigs.
package net.minecraftforge.fml.loading.mixin;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.MixinEnvironment.Side;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.ISyntheticClassInfo;
import org.spongepowered.asm.service.ISyntheticClassRegistry;

/**
 * {@code -javaagent:<agent jar>[=config]} (default config {@code acmorph.mixins.json}). The side is CLIENT:
 * the stand-in runs server and client in one JVM, as single player does, so the common and the client lists
 * both apply. A failed apply halts the JVM with exit code 1, since the JVM would swallow the error and load
 * the class unchanged.
 */
public final class MixinAgent {

    private static final String DEFAULT_CONFIG = "acmorph.mixins.json";
    /** Packages never handed to Mixin: the JDK's, Mixin's, ASM's and this agent's. */
    private static final List<String> SKIPPED = List.of("java/", "javax/", "jdk/", "sun/", "com/sun/",
            "org/spongepowered/", "org/objectweb/asm/", "net/minecraftforge/fml/loading/mixin/");
    /** The process's own stderr: a test runner may replace System.err later. */
    private static final PrintStream ERR = new PrintStream(new FileOutputStream(FileDescriptor.err), true);
    /** Mixin-generated classes already defined. */
    private static final Set<String> DEFINED = ConcurrentHashMap.newKeySet();

    private static IMixinTransformer transformer;
    private static ISyntheticClassRegistry synthetics;
    private static Method defineClass;

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation inst) {
        try {
            MixinBootstrap.init();
            for (Phase phase : List.of(Phase.PREINIT, Phase.INIT, Phase.DEFAULT)) {
                MixinEnvironment.getEnvironment(phase).setSide(Side.CLIENT);
            }
            Mixins.addConfiguration(args == null || args.isBlank() ? DEFAULT_CONFIG : args.trim());
            StandInMixinService.phaseHook.accept(Phase.INIT);
            StandInMixinService.phaseHook.accept(Phase.DEFAULT);
            transformer = StandInMixinService.transformerFactory.createTransformer();
            synthetics = transformer.getExtensions().getSyntheticClassRegistry();

            // Mixin-generated classes have no class file: define them in the loader that asks for them.
            inst.redefineModule(Object.class.getModule(), Set.of(), Map.of(),
                    Map.of("java.lang", Set.of(MixinAgent.class.getModule())), Set.of(), Map.of());
            defineClass = ClassLoader.class.getDeclaredMethod("defineClass",
                    String.class, byte[].class, int.class, int.class, ProtectionDomain.class);
            defineClass.setAccessible(true);

            inst.addTransformer(new Transformer());
        } catch (Throwable t) {
            fail("start Mixin", t);
        }
    }

    private static final class Transformer implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                                byte[] bytes) {
            if (loader == null || name == null || redefined != null) return null;
            for (String prefix : SKIPPED) {
                if (name.startsWith(prefix)) return null;
            }
            try {
                String className = name.replace('/', '.');
                byte[] result = transformer.transformClassBytes(className, className, bytes);
                if (result == null || result == bytes) return null;
                defineSynthetics(loader, result, domain);
                return result;
            } catch (Throwable t) {
                fail("apply mixins to " + name, t);
                return null;
            }
        }
    }

    /** Defines the not yet loaded Mixin-generated classes that a transformed class refers to. */
    private static void defineSynthetics(ClassLoader loader, byte[] classBytes, ProtectionDomain domain)
            throws Exception {
        ClassReader reader = new ClassReader(classBytes);
        char[] buf = new char[reader.getMaxStringLength()];
        for (int i = 1; i < reader.getItemCount(); i++) {
            int offset = reader.getItem(i);
            if (offset == 0 || reader.readByte(offset - 1) != 7) continue; // 7: CONSTANT_Class
            ISyntheticClassInfo info = synthetics.findSyntheticClass(reader.readUTF8(offset, buf));
            if (info == null || info.isLoaded() || !DEFINED.add(info.getClassName())) continue;
            byte[] generated = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), info.getClassName());
            defineClass.invoke(loader, info.getClassName(), generated, 0, generated.length, domain);
        }
    }

    private static void fail(String what, Throwable t) {
        ERR.println("[mixin agent] FAILED to " + what + ": " + t);
        t.printStackTrace(ERR);
        ERR.flush();
        Runtime.getRuntime().halt(1);
    }
}
