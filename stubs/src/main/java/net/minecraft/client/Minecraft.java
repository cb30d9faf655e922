// Stand-in for the game's Minecraft (not available here): only what this project calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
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
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.InputEvent;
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
     * tick: one client tick. Posts the START client tick event; ticks the HUD; finds what the
     * crosshair is on and, with no screen open, handles the attack and use clicks; unless paused,
     * ticks the level (and so its entities), the camera, the particles and the sounds; then posts END.
     */
    public void m_91398_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        boolean paused = m_91104_();
        f_91065_.tick(paused);
        if (f_91073_ != null && f_91074_ != null) {
            f_91063_.pick(1.0F);
            if (f_91080_ == null) {
                handleKeybinds();
            }
        }
        if (f_91073_ != null && !paused) {
            f_91073_.m_104726_(() -> true);
            f_91063_.m_109153_().m_90565_();
            f_91061_.m_107388_();
            soundManager.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * handleKeybinds: each click of the perspective key moves the camera on to the next view, of
     * the inventory key opens the inventory screen; each queued click of the attack key attacks,
     * each of the use key uses.
     */
    private void handleKeybinds() {
        while (f_91066_.f_92103_.m_90859_()) {
            CameraType[] views = CameraType.values();
            f_91066_.m_92157_(views[(f_91066_.m_92176_().ordinal() + 1) % views.length]);
        }
        while (f_91066_.f_92092_.m_90859_()) {
            m_91152_(new InventoryScreen(f_91074_));
        }
        while (f_91066_.f_92096_.m_90859_()) {
            startAttack();
        }
        while (f_91066_.f_92095_.m_90859_()) {
            startUseItem();
        }
    }

    /**
     * startAttack: a left click. Forge's InteractionKeyMappingTriggered comes first; canceled, the
     * hand only swings if the event asks. Otherwise an entity under the crosshair is attacked (the
     * server is told, as the game's MultiPlayerGameMode does) and the hand swings. Breaking blocks
     * is not modelled. True when an entity was attacked.
     */
    public boolean startAttack() {
        LocalPlayer player = f_91074_;
        if (player == null || f_91077_ == null) {
            return false;
        }
        InputEvent.InteractionKeyMappingTriggered event =
                new InputEvent.InteractionKeyMappingTriggered(0, f_91066_.f_92096_, InteractionHand.MAIN_HAND);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            if (event.shouldSwingHand()) {
                player.m_21190_(InteractionHand.MAIN_HAND);
            }
            return false;
        }
        boolean attacked = false;
        if (f_91077_ instanceof EntityHitResult hit) {
            player.f_108617_.m_104955_(ServerboundInteractPacket.createAttackPacket(hit.m_82443_(), player.m_6144_()));
            player.m_5706_(hit.m_82443_());
            attacked = true;
        }
        player.m_21190_(InteractionHand.MAIN_HAND);
        return attacked;
    }

    /**
     * startUseItem: a right click, for each hand in turn. Forge's InteractionKeyMappingTriggered
     * comes first; canceled, the hand only swings if the event asks. Otherwise the hand is used on
     * the entity or block under the crosshair, then (holding something) on its own, on the client
     * and on the server alike; the first use that takes effect ends it.
     */
    public void startUseItem() {
        LocalPlayer player = f_91074_;
        if (player == null) {
            return;
        }
        for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered event =
                    new InputEvent.InteractionKeyMappingTriggered(1, f_91066_.f_92095_, hand);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                if (event.shouldSwingHand()) {
                    player.m_21190_(hand);
                }
                return;
            }
            ItemStack stack = player.m_21120_(hand);
            if (f_91077_ instanceof EntityHitResult hit) {
                player.f_108617_.m_104955_(ServerboundInteractPacket.createInteractionPacket(hit.m_82443_(),
                        player.m_6144_(), hand));
                if (used(player, hand, player.interactOn(hit.m_82443_(), hand), event)) {
                    return;
                }
            } else if (f_91077_ instanceof BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK) {
                InteractionResult result = player.useItemOn(hand, hit);
                player.f_108617_.m_104955_(new ServerboundUseItemOnPacket(hand, hit));
                if (used(player, hand, result, event)) {
                    return;
                }
            }
            if (!stack.m_41619_()) {
                player.f_108617_.m_104955_(new ServerboundUseItemPacket(hand));
                if (used(player, hand, player.useItem(hand), event)) {
                    return;
                }
            }
        }
    }

    /** A use took effect (SUCCESS swings the hand) or not. */
    private static boolean used(LocalPlayer player, InteractionHand hand, InteractionResult result,
                                InputEvent.InteractionKeyMappingTriggered event) {
        if (result == InteractionResult.PASS || result == InteractionResult.FAIL) {
            return false;
        }
        if (result == InteractionResult.SUCCESS && event.shouldSwingHand()) {
            player.m_21190_(hand);
        }
        return true;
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

    /** shouldEntityAppearGlowing: drawn with the glowing outline. */
    public boolean m_91314_(Entity entity) {
        return entity.m_142038_();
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
