// Stand-in for the game's Minecraft (not available here): only what this project calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The client: a plain object holding the client's parts. The last one constructed is the current
 * instance. Level, player and hit result are plain fields the host sets.
 */
public class Minecraft {
    private static Minecraft instance;

    /** smartCull */
    public boolean f_90980_ = true;
    /** levelRenderer */
    public final LevelRenderer f_91060_;
    /** particleEngine */
    public final ParticleEngine f_91061_;
    /** font */
    public final Font f_91062_;
    /** gameRenderer */
    public final GameRenderer f_91063_;
    /** gui */
    public final Gui f_91065_;
    /** options */
    public final Options f_91066_;
    /** level */
    public ClientLevel f_91073_;
    /** player */
    public LocalPlayer f_91074_;
    /** hitResult */
    public HitResult f_91077_;
    /** screen */
    public Screen f_91080_;

    private final Window window;
    private final RenderBuffers renderBuffers;
    private final EntityModelSet entityModels;
    private final BlockRenderDispatcher blockRenderer;
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final SoundManager soundManager;
    private final ProfilerFiller profiler = new ProfilerFiller();
    private Entity cameraEntity;
    private float partialTick;

    public Minecraft() {
        this(854, 480);
    }

    public Minecraft(int windowWidth, int windowHeight) {
        instance = this;
        this.f_91066_ = new Options();
        this.window = new Window(windowWidth, windowHeight);
        this.f_91062_ = new Font();
        this.renderBuffers = new RenderBuffers();
        this.entityModels = new EntityModelSet();
        this.blockRenderer = new BlockRenderDispatcher();
        this.entityRenderDispatcher = new EntityRenderDispatcher(this, f_91062_, entityModels);
        this.soundManager = new SoundManager();
        this.f_91061_ = new ParticleEngine(this);
        this.f_91063_ = new GameRenderer(this);
        this.f_91060_ = new LevelRenderer(this);
        this.f_91065_ = new ForgeGui(this);
    }

    /**
     * tick: one client tick. Posts the START client tick event; unless paused, ticks the level
     * (and so its entities), the HUD, the camera, the particles and the sounds; then posts END.
     */
    public void m_91398_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        boolean paused = m_91104_();
        f_91065_.tick(paused);
        if (f_91073_ != null && !paused) {
            f_91073_.m_104726_(() -> true);
            f_91063_.m_109153_().tick();
            f_91061_.m_107388_();
            soundManager.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** getInstance: the last constructed client, null before any. */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** renderNames: names are drawn unless the GUI is hidden. */
    public static boolean m_91404_() {
        return instance != null && !instance.f_91066_.f_92062_;
    }

    public float getPartialTick() {
        return partialTick;
    }

    /** The frame driver sets the partial tick of the frame being drawn. */
    public void setPartialTick(float partialTick) {
        this.partialTick = partialTick;
    }

    /** isPaused: a pausing screen is open. */
    public boolean m_91104_() {
        return f_91080_ != null && f_91080_.m_7043_();
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** setCameraEntity */
    public void m_91118_(Entity entity) {
        this.cameraEntity = entity;
    }

    /** getCameraEntity: the entity set as camera, else the local player the camera starts on. */
    public Entity m_91288_() {
        return cameraEntity != null ? cameraEntity : f_91074_;
    }

    /** setScreen */
    public void m_91152_(Screen screen) {
        this.f_91080_ = screen;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** renderBuffers */
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** getBlockRenderer */
    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** getProfiler */
    public ProfilerFiller m_91307_() {
        return profiler;
    }

    /** getEntityModels */
    public EntityModelSet m_167973_() {
        return entityModels;
    }
}
