// Stand-in for the game's LocalPlayer (not available here): only what this project calls.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerAbilitiesPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.world.entity.PlayerRideableJumping;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * The client's own player: each tick it reads its input (from the key mappings when the
 * Minecraft instance has options), lets Forge's MovementInputUpdateEvent change it, and walks.
 */
public class LocalPlayer extends AbstractClientPlayer {
    private static final float SNEAK_FACTOR = 0.3F;

    /** input */
    public Input f_108618_;
    /** connection */
    public final ClientPacketListener f_108617_;
    private final Minecraft minecraft;
    private boolean wasShiftKeyDown;
    private boolean wasSprinting;
    /** Ticks the jump key has been held while riding something that jumps. */
    private int jumpRidingTicks;
    private boolean wasFlying;
    private boolean wasJumping;
    /** jumpTriggerTime: ticks left in which a second jump press toggles flight. */
    private int jumpTriggerTime;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, UUID uuid, String name) {
        super(level, uuid, name);
        this.minecraft = minecraft;
        this.f_108617_ = connection;
        this.f_108618_ = minecraft != null && minecraft.f_91066_ != null
                ? new KeyboardInput(minecraft.f_91066_) : new Input();
    }

    @Override
    public void m_8107_() {
        this.f_108618_.m_214106_(this.m_6047_(), SNEAK_FACTOR);
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, this.f_108618_));
        this.f_20900_ = this.f_108618_.f_108566_;
        this.f_20902_ = this.f_108618_.f_108567_;
        this.f_20899_ = this.f_108618_.f_108572_;
        this.m_20260_(this.f_108618_.f_108573_);
        // Riding something that jumps: holding jump charges its jump (full after ten ticks), letting go starts it.
        if (this.m_20202_() instanceof PlayerRideableJumping jumpable && jumpable.m_7132_()) {
            if (this.f_108618_.f_108572_) {
                this.jumpRidingTicks++;
            } else if (this.jumpRidingTicks > 0) {
                this.f_108617_.m_104955_(new ServerboundPlayerCommandPacket(
                        ServerboundPlayerCommandPacket.Action.START_RIDING_JUMP, Math.min(this.jumpRidingTicks * 10, 100)));
                this.jumpRidingTicks = 0;
            }
        } else {
            this.jumpRidingTicks = 0;
        }
        // The sprint key starts a sprint while going forward; it lasts until the player stops going forward.
        boolean forward = this.f_108618_.f_108567_ > 1.0E-5F;
        if (!this.m_20142_() && forward && !this.m_6144_() && this.minecraft != null
                && this.minecraft.f_91066_ != null && this.minecraft.f_91066_.f_92091_.m_90857_()) {
            this.m_6858_(true);
        } else if (this.m_20142_() && !forward) {
            this.m_6858_(false);
        }
        // A player who may fly starts or stops flying with two jump presses within 7 ticks.
        boolean jumpPressed = this.f_108618_.f_108572_ && !this.wasJumping;
        this.wasJumping = this.f_108618_.f_108572_;
        if (this.jumpTriggerTime > 0) {
            this.jumpTriggerTime--;
        }
        if (jumpPressed && this.m_150110_().f_35936_) {
            if (this.jumpTriggerTime == 0) {
                this.jumpTriggerTime = 7;
            } else {
                this.m_150110_().f_35935_ = !this.m_150110_().f_35935_;
                this.jumpTriggerTime = 0;
            }
        }
        if (this.m_150110_().f_35935_) {
            int vertical = (this.f_108618_.f_108572_ ? 1 : 0) - (this.f_108618_.f_108573_ ? 1 : 0);
            if (vertical != 0) {
                this.m_20256_(this.m_20184_().m_82520_(0.0, vertical * this.m_150110_().m_35942_() * 3.0F, 0.0));
            }
        }
        super.m_8107_();
    }

    /** The client moves its own player, so a push moves it here. */
    @Override
    protected void pushedBy(double x, double z) {
        if (this.m_6094_()) {
            this.m_5997_(x, 0.0, z);
        }
    }

    /** tick: the player's own tick, then what the server must know of it (see {@link #sendPosition}). */
    @Override
    public void m_8119_() {
        super.m_8119_();
        this.sendPosition();
    }

    /**
     * sendPosition: as in the game the client moves its own player; the server is told of sneaking,
     * sprinting and flying when they changed, then of the place and rotations (a riding player
     * sends its rotations and its movement input instead).
     */
    public void sendPosition() {
        if (this.m_6144_() != this.wasShiftKeyDown) {
            this.wasShiftKeyDown = this.m_6144_();
            this.f_108617_.m_104955_(new ServerboundPlayerCommandPacket(this.wasShiftKeyDown
                    ? ServerboundPlayerCommandPacket.Action.PRESS_SHIFT_KEY
                    : ServerboundPlayerCommandPacket.Action.RELEASE_SHIFT_KEY));
        }
        if (this.m_20142_() != this.wasSprinting) {
            this.wasSprinting = this.m_20142_();
            this.f_108617_.m_104955_(new ServerboundPlayerCommandPacket(this.wasSprinting
                    ? ServerboundPlayerCommandPacket.Action.START_SPRINTING
                    : ServerboundPlayerCommandPacket.Action.STOP_SPRINTING));
        }
        if (this.m_150110_().f_35935_ != this.wasFlying) {
            this.wasFlying = this.m_150110_().f_35935_;
            this.f_108617_.m_104955_(new ServerboundPlayerAbilitiesPacket(this.wasFlying));
        }
        if (this.m_20159_()) {
            this.f_108617_.m_104955_(new ServerboundMovePlayerPacket.Rot(this.m_146908_(), this.m_146909_(), this.m_20096_()));
            this.f_108617_.m_104955_(new ServerboundPlayerInputPacket(this.f_20900_, this.f_20902_,
                    this.f_108618_.f_108572_, this.f_108618_.f_108573_));
        } else {
            this.f_108617_.m_104955_(new ServerboundMovePlayerPacket.PosRot(this.m_20185_(), this.m_20186_(),
                    this.m_20189_(), this.m_146908_(), this.m_146909_(), this.m_20096_()));
        }
    }

    /** displayClientMessage: the action bar line also becomes the HUD's overlay message. */
    @Override
    public void m_5661_(Component message, boolean overlay) {
        super.m_5661_(message, overlay);
        if (overlay && this.minecraft != null) {
            this.minecraft.f_91065_.m_93063_(message, false);
        }
    }
}
