package com.talmetix.acmorph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talmetix.acmorph.mixin.LivingEntityAccessor;
import com.talmetix.acmorph.mixin.MobAccessor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.MagmaCube;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * The test JVM runs the stand-in loader's mixin agent (stubs, -javaagent in mod/pom.xml), which applies
 * acmorph.mixins.json as Forge's loader does. Not in the mixin package: Mixin refuses to load other
 * classes from there.
 */
class MixinsAppliedTest {

    @Test
    void everyMixinOfTheConfigIsApplied() throws Exception {
        // Loads every target class not loaded yet; the agent halts the JVM if an apply fails.
        MixinEnvironment.getCurrentEnvironment().audit();

        JsonObject config;
        try (Reader in = new InputStreamReader(
                getClass().getResourceAsStream("/acmorph.mixins.json"), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(in).getAsJsonObject();
        }
        String pkg = config.get("package").getAsString();
        List<String> all = new ArrayList<>();
        List<String> notApplied = new ArrayList<>();
        for (String list : List.of("mixins", "client")) {
            for (JsonElement name : config.getAsJsonArray(list)) {
                String mixin = pkg + "." + name.getAsString();
                all.add(mixin);
                // Mixin records an applied mixin on the mixin's own class info.
                if (Mixins.getMixinsForClass(mixin).isEmpty()) notApplied.add(mixin);
            }
        }
        assertEquals(45, all.size());
        assertEquals(List.of(), notApplied);
        assertEquals(0, Mixins.getUnvisitedCount());
    }

    @Test
    void accessorCastsWork() {
        ServerLevel level = new ServerLevel(new MinecraftServer());
        MagmaCube cube = new MagmaCube(EntityType.f_20468_, level);

        assertNotNull(((MobAccessor) cube).acmorph$getGoalSelector());
        assertNotNull(((MobAccessor) cube).acmorph$getTargetSelector());

        LivingEntityAccessor living = (LivingEntityAccessor) cube;
        living.acmorph$setSwimAmount(0.5f);
        assertEquals(0.5f, living.acmorph$getSwimAmount());
        assertFalse(living.acmorph$isJumping());
    }
}
