// Stand-in for Citadel's LightningRender (not available here): only what this project calls.
package com.github.alexthe666.citadel.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps the live bolts of each owner. update() offers a new bolt, which starts when its owner's spawn
 * rule allows; render() advances time and drops the bolts that have ended. The stand-in draws
 * nothing; it keeps each bolt's jagged segment points.
 */
public class LightningRender {
    private final Map<Object, OwnerBolts> owners = new HashMap<>();
    private final Random random = new Random();
    /** Render time in ticks, moved on by the partial ticks handed to render. */
    private float time;
    private float lastPartialTicks;

    public void update(Object owner, LightningBoltData data, float partialTicks) {
        OwnerBolts bolts = owners.computeIfAbsent(owner, k -> new OwnerBolts());
        if (time >= bolts.nextSpawnTime) {
            bolts.live.add(new Bolt(data, time, segmentPoints(data)));
            bolts.nextSpawnTime = time + data.getSpawnFunction().nextSpawnDelay(data.getLifespan());
        }
    }

    public void render(float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource) {
        // A partial tick lower than the last one means a new tick has begun.
        float step = partialTicks - lastPartialTicks;
        if (step < 0.0F) {
            step += 1.0F;
        }
        time += step;
        lastPartialTicks = partialTicks;
        Iterator<OwnerBolts> it = owners.values().iterator();
        while (it.hasNext()) {
            OwnerBolts bolts = it.next();
            bolts.live.removeIf(bolt -> time - bolt.startTime > bolt.data.getLifespan());
            if (bolts.live.isEmpty() && time >= bolts.nextSpawnTime) {
                it.remove();
            }
        }
    }

    /** Points from start to end, pushed sideways at random by up to the spread. */
    private List<Vec3> segmentPoints(LightningBoltData data) {
        List<Vec3> points = new ArrayList<>();
        int segments = Math.max(1, data.getSegments());
        Vec3 start = data.getStart();
        Vec3 diff = data.getEnd().m_82546_(start);
        float spread = data.getRenderInfo().getSpreadFactor();
        points.add(start);
        for (int i = 1; i < segments; i++) {
            Vec3 onLine = start.m_82549_(diff.m_82490_(i / (double) segments));
            points.add(onLine.m_82520_((random.nextFloat() - 0.5F) * 2.0F * spread,
                    (random.nextFloat() - 0.5F) * 2.0F * spread, (random.nextFloat() - 0.5F) * 2.0F * spread));
        }
        points.add(data.getEnd());
        return points;
    }

    private static final class OwnerBolts {
        private final List<Bolt> live = new ArrayList<>();
        private float nextSpawnTime;
    }

    private static final class Bolt {
        private final LightningBoltData data;
        private final float startTime;
        private final List<Vec3> points;

        private Bolt(LightningBoltData data, float startTime, List<Vec3> points) {
            this.data = data;
            this.startTime = startTime;
            this.points = points;
        }
    }
}
