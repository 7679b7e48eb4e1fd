// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    public int deathTime, hurtTime;
    private float lastHurt;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTime;
    public float f_20883_, f_20884_;
    public float xxa, yya, zza;
    private float speed;
    protected boolean jumping;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        if (supplier == null) supplier = m_21183_().m_22265_();
        for (Attribute attribute : supplier.baseValues().keySet()) attributes.put(attribute, supplier.createInstance(attribute));
        this.health = m_21233_();
        this.f_20883_ = this.f_20884_ = m_146908_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        // This basic living set has no armor toughness, unlike the game's, which also gets Forge's
        // extra attributes.
        return new AttributeSupplier.Builder().add(Attributes.f_22276_).add(Attributes.f_22278_).add(Attributes.f_22279_).add(Attributes.f_22284_);
    }

    // Attributes and health
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }
    public double getAttributeValue(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance != null ? instance.getValue() : attribute.getDefaultValue();
    }
    public float m_21223_() { return health; }
    public float m_21233_() { return (float) getAttributeValue(Attributes.f_22276_); }
    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(m_21233_(), health)); }
    /**
     * No LivingHealEvent is posted here, unlike Forge, whose heal lets listeners change or cancel
     * the amount.
     */
    public void m_5634_(float amount) { if (health > 0.0F) m_21153_(health + amount); }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0.0F; }
    @Override public boolean m_6087_() { return !m_213877_(); }
    @Override public boolean m_6094_() { return m_6084_() && !m_5833_(); }

    // Effects
    public boolean m_7292_(MobEffectInstance effect) { activeEffects.put(effect.getEffect(), effect); return true; }
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }

    // Equipment
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack m_21205_() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack m_21120_(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }

    // Using an item (use, a count-down, then releaseUsing)
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        useItem = stack;
        useItemRemaining = stack.m_41720_().m_8105_(stack);
    }
    public boolean m_6117_() { return !useItem.m_41619_(); }
    public ItemStack m_21211_() { return useItem; }
    public int m_21252_() { return m_6117_() ? useItem.m_41720_().m_8105_(useItem) - useItemRemaining : 0; }
    public void releaseUsingItem() {
        if (m_6117_()) useItem.m_41720_().m_5551_(useItem, m_9236_(), this, useItemRemaining);
        stopUsingItem();
    }
    public void stopUsingItem() { useItem = ItemStack.f_41583_; useItemRemaining = 0; }

    // Damage and death: invulnerability ticks, LivingHurtEvent (cancelable), health, then die at 0.
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Unlike the game, this stub posts no LivingAttackEvent or LivingDamageEvent, applies no
        // armor reduction and gives the target no knockback from the hit.
        if (m_20147_() || m_9236_().m_5776_() || m_213877_() || health <= 0.0F) return false;
        if (invulnerableTime > 10 && amount <= lastHurt) return false;
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        amount = event.getAmount();
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            m_21153_(health - (amount - lastHurt));
        } else {
            invulnerableTime = 20;
            hurtTime = 10;
            m_21153_(health - amount);
        }
        lastHurt = amount;
        if (source.m_7639_() instanceof LivingEntity attacker) { lastHurtByMob = attacker; lastHurtByMobTime = f_19797_; }
        if (health <= 0.0F) {
            m_5496_(m_5592_(), m_6121_(), m_6100_());
            m_6667_(source);
        } else {
            m_5496_(m_7975_(source), m_6121_(), m_6100_());
        }
        return true;
    }
    public void m_6667_(DamageSource source) {
        // The game's death also drops loot and experience and credits the killer; this stub only
        // marks the entity dead and sets the pose.
        if (m_213877_() || dead) return;
        LivingDeathEvent event = new LivingDeathEvent(this, source);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        dead = true;
        setPose(Pose.DYING);
    }
    // The last living attacker, for 100 ticks after its hit.
    public LivingEntity getLastHurtByMob() { return f_19797_ - lastHurtByMobTime > 100 ? null : lastHurtByMob; }
    public void m_147240_(double strength, double x, double z) {
        strength *= 1.0D - getAttributeValue(Attributes.f_22278_);
        if (strength <= 0.0D) return;
        f_19864_ = true;
        Vec3 motion = m_20184_();
        double length = Math.sqrt(x * x + z * z);
        // A near-zero direction returns here with motion unchanged, where the game still halves
        // horizontal motion; no LivingKnockBackEvent is posted either, unlike Forge.
        if (length < 1.0E-4D) return;
        double kx = x / length * strength, kz = z / length * strength;
        m_20334_(motion.f_82479_ / 2.0D - kx, m_20096_() ? Math.min(0.4D, motion.f_82480_ / 2.0D + strength) : motion.f_82480_, motion.f_82481_ / 2.0D - kz);
    }
    public boolean m_6779_(LivingEntity target) {
        return target.m_6084_() && !target.m_5833_() && !(target instanceof Player player && player.m_7500_());
    }
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = m_146892_(), to = other.m_146892_();
        if (from.m_82557_(to) > 128.0D * 128.0D) return false;
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    // Sounds
    protected SoundEvent m_7975_(DamageSource source) { return null; }
    protected SoundEvent m_5592_() { return null; }
    protected float m_6121_() { return 1.0F; }
    public float m_6100_() { return 1.0F + (random.m_188503_(100) - random.m_188503_(100)) * 0.002F; }

    // Movement input (set by the move control or the player) and speed
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public void setJumping(boolean jumping) { this.jumping = jumping; }

    // Ticking: effects, hurt timers, item use, dying; then the AI step (Mob) and travel.
    @Override
    public void m_8119_() {
        super.m_8119_();
        for (Iterator<MobEffectInstance> it = activeEffects.values().iterator(); it.hasNext(); ) if (!it.next().tick()) it.remove();
        if (hurtTime > 0) hurtTime--;
        if (m_6117_() && --useItemRemaining <= 0) releaseUsingItem();
        if (health <= 0.0F) {
            if (++deathTime >= 20 && !m_213877_()) m_142687_(RemovalReason.KILLED);
            return;
        }
        aiStep();
    }
    protected void aiStep() {
        if (!m_9236_().m_5776_()) serverAiStep();
        travel(new Vec3(xxa, yya, zza));
    }
    protected void serverAiStep() {}
    // Walks along yRot at getSpeed() per tick; jumping, gravity and drag; collisions via move().
    public void travel(Vec3 input) {
        Vec3 motion = m_20184_();
        double mx = motion.f_82479_, my = motion.f_82480_, mz = motion.f_82481_;
        if (jumping && m_20072_()) my += 0.04D;
        else if (jumping && m_20096_()) { my = 0.42D; f_19864_ = true; }
        if (input.f_82481_ != 0.0D || input.f_82479_ != 0.0D) {
            double yaw = Math.toRadians(m_146908_()), sin = Math.sin(yaw), cos = Math.cos(yaw);
            double s = speed * (m_20096_() ? 1.0D : 0.4D);
            mx = (input.f_82479_ * cos - input.f_82481_ * sin) * s + (m_20096_() ? 0.0D : mx * 0.6D);
            mz = (input.f_82481_ * cos + input.f_82479_ * sin) * s + (m_20096_() ? 0.0D : mz * 0.6D);
        }
        move(new Vec3(mx, my, mz));
        // Ground friction is fixed here, where the game uses the friction of the block underfoot.
        double friction = m_20096_() ? 0.546D : 0.91D;
        my = m_20184_().f_82480_;
        if (!isNoGravity()) my -= m_20072_() ? 0.02D : 0.08D;
        m_20334_(mx * friction, my * (m_20072_() ? 0.8D : 0.98D), mz * friction);
        f_20884_ = f_20883_;
        if (input.f_82481_ != 0.0D || input.f_82479_ != 0.0D) f_20883_ = m_146908_();
    }

    // NBT
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128347_("Health", health);
        tag.m_128405_("DeathTime", deathTime);
        CompoundTag attributeTag = new CompoundTag();
        // Attributes are written as a compound keyed by description id, not as the game's list of
        // registry names with modifiers.
        attributes.forEach((attribute, instance) -> attributeTag.m_128347_(attribute.getDescriptionId(), instance.getBaseValue()));
        tag.m_128365_("Attributes", attributeTag);
        CompoundTag equipmentTag = new CompoundTag();
        // Equipment goes under Equipment by slot name; the game's Mob writes ArmorItems and
        // HandItems lists instead.
        equipment.forEach((slot, stack) -> { if (!stack.m_41619_()) equipmentTag.m_128365_(slot.name(), stack.m_41739_(new CompoundTag())); });
        tag.m_128365_("Equipment", equipmentTag);
        // Active effects are not written: MobEffect has no id to write here yet.
    }
    @Override
    protected void m_7378_(CompoundTag tag) {
        CompoundTag attributeTag = tag.m_128469_("Attributes");
        attributes.forEach((attribute, instance) -> {
            if (attributeTag.m_128441_(attribute.getDescriptionId())) instance.m_22100_(attributeTag.m_128459_(attribute.getDescriptionId()));
        });
        if (tag.m_128441_("Health")) health = (float) tag.m_128459_("Health");
        deathTime = tag.m_128451_("DeathTime");
        CompoundTag equipmentTag = tag.m_128469_("Equipment");
        for (EquipmentSlot slot : EquipmentSlot.values())
            if (equipmentTag.m_128441_(slot.name())) equipment.put(slot, ItemStack.m_41712_(equipmentTag.m_128469_(slot.name())));
    }
}
