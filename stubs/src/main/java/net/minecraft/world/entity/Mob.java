// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    private LivingEntity target;
    private boolean persistenceRequired, noAi, aggressive;
    private int ambientSoundTime;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = m_6037_(level);
        if (level != null && !level.m_5776_()) m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0D).add(Attributes.f_22282_);
    }

    protected void m_8099_() {}
    protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this, level); }
    public PathNavigation m_21573_() { return navigation; }
    public LookControl m_21563_() { return lookControl; }
    public MoveControl m_21566_() { return moveControl; }
    public JumpControl m_21569_() { return jumpControl; }
    public LivingEntity m_5448_() { return target; }
    public void m_6710_(LivingEntity target) { this.target = target; }
    public boolean m_21660_() { return aggressive; }
    public void m_21561_(boolean aggressive) { this.aggressive = aggressive; }
    public void m_21530_() { this.persistenceRequired = true; }
    public boolean m_6785_(double distanceToClosestPlayer) { return true; }
    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    // Path costs: straight-line navigation weighs no block type.
    public void m_21441_(BlockPathTypes type, float malus) { }
    public InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    protected void m_8024_() {}

    public boolean m_7327_(Entity target) {
        float damage = (float) getAttributeValue(Attributes.f_22281_);
        double knockback = getAttributeValue(Attributes.f_22282_);
        // No enchantment damage, fire aspect or shield disabling is applied here, unlike the
        // game's attack.
        boolean hurt = target.m_6469_(m_9236_().m_269111_().m_269333_(this), damage);
        if (hurt && knockback > 0.0D && target instanceof LivingEntity living) {
            double yaw = Math.toRadians(m_146908_());
            living.m_147240_(knockback * 0.5D, Math.sin(yaw), -Math.cos(yaw));
            m_20256_(m_20184_().m_82542_(0.6D, 1.0D, 0.6D));
        }
        return hurt;
    }

    protected SoundEvent m_7515_() { return null; }
    public int m_8100_() { return 80; }
    @Override public SoundSource getSoundSource() { return this instanceof Enemy ? SoundSource.HOSTILE : SoundSource.NEUTRAL; }

    @Override
    public void baseTick() {
        super.baseTick();
        if (m_6084_() && random.m_188503_(1000) < ambientSoundTime++) {
            ambientSoundTime = -m_8100_();
            m_5496_(m_7515_(), m_6121_(), m_6100_());
        }
    }

    @Override
    protected void aiStep() {
        if (noAi) return;
        super.aiStep();
    }

    // Goals (targets, then the rest), navigation, the mob's own server step, then the controls.
    @Override
    protected void serverAiStep() {
        // Both selectors run fully each tick here; the game re-evaluates goals only every other
        // tick and in between just ticks the running ones.
        targetSelector.tick();
        f_21345_.tick();
        navigation.tick();
        m_8024_();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        tag.m_128379_("NoAI", noAi);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        noAi = tag.m_128471_("NoAI");
    }
}
