// Stand-in for the game's DamageSources (not available here): only what this project calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Makes the game's damage sources (one instance per level). */
public class DamageSources {

    private static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    private static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    private static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    private static final ResourceKey<DamageType> DROWN = key("drown");
    private static final ResourceKey<DamageType> DRY_OUT = key("dry_out");
    private static final ResourceKey<DamageType> MAGIC = key("magic");
    private static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    private static final ResourceKey<DamageType> FALL = key("fall");
    private static final ResourceKey<DamageType> IN_FIRE = key("in_fire");
    private static final ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt");
    private static final ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile");
    private static final ResourceKey<DamageType> ARROW = key("arrow");

    public DamageSources() {
    }

    private static ResourceKey<DamageType> key(String path) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", path));
    }

    /** playerAttack */
    public DamageSource m_269075_(Player player) {
        return new DamageSource(PLAYER_ATTACK, player);
    }

    /** mobAttack */
    public DamageSource m_269333_(LivingEntity mob) {
        return new DamageSource(MOB_ATTACK, mob);
    }

    /** indirectMagic: dealt by the spell or bolt, caused by its caster (may be null). */
    public DamageSource m_269299_(Entity source, Entity caster) {
        return new DamageSource(INDIRECT_MAGIC, source, caster);
    }

    /** drown */
    public DamageSource m_269063_() {
        return new DamageSource(DROWN);
    }

    /** dryOut */
    public DamageSource m_269483_() {
        return new DamageSource(DRY_OUT);
    }

    /** magic */
    public DamageSource m_269425_() {
        return new DamageSource(MAGIC);
    }

    /** genericKill */
    public DamageSource m_287172_() {
        return new DamageSource(GENERIC_KILL);
    }

    /** fall */
    public DamageSource m_268989_() {
        return new DamageSource(FALL);
    }

    /** inFire */
    public DamageSource m_269387_() {
        return new DamageSource(IN_FIRE);
    }

    /** The game's lightningBolt (readable: only the stand-in's LightningBolt uses it). */
    public DamageSource lightningBolt() {
        return new DamageSource(LIGHTNING_BOLT);
    }

    /** The game's mobProjectile (readable: only the stand-in's projectiles use it). */
    public DamageSource mobProjectile(Entity projectile, LivingEntity owner) {
        return new DamageSource(MOB_PROJECTILE, projectile, owner, DamageTypeTags.f_268524_);
    }

    /** The game's arrow (readable: only the stand-in's arrows use it); a projectile, as the game tags it. */
    public DamageSource arrow(Entity arrow, Entity owner) {
        return new DamageSource(ARROW, arrow, owner, DamageTypeTags.f_268524_);
    }
}
