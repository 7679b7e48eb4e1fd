// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    private Level level;
    protected final RandomSource random = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    private double x, y, z;
    public double f_19854_, f_19856_;
    private float yRot, xRot, yHeadRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private EntityDimensions dimensions;
    private Pose pose = Pose.STANDING;
    private AABB bb;
    private boolean onGround, noGravity, invulnerable, invisible, glowingTag, shiftKeyDown;
    public boolean f_19862_, verticalCollision, f_19794_, f_19864_;
    public float f_19789_;
    public int f_19797_;
    public int invulnerableTime;
    private float maxUpStep = 0.6F;
    private RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = UUID.randomUUID();
        this.dimensions = type.getDimensions();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0.0D, 0.0D, 0.0D);
    }

    protected void m_8097_() {}
    protected void m_7378_(CompoundTag tag) {}
    protected void m_7380_(CompoundTag tag) {}
    public void m_7350_(EntityDataAccessor<?> accessor) {}

    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public RandomSource getRandom() { return random; }
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }

    // Position and rotation
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; this.bb = dimensions.makeBoundingBox(x, y, z); }
    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z); f_19854_ = x; f_19856_ = z;
        m_146922_(yRot); setXRot(xRot); yRotO = yRot; xRotO = xRot;
    }
    public void m_6027_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    public void m_20219_(Vec3 pos) { m_6027_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public float m_146908_() { return yRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public float m_146909_() { return xRot; }
    /**
     * Clamps pitch to -90..90 here, unlike Minecraft's setXRot, which stores any finite value as
     * given.
     */
    public void setXRot(float xRot) { this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot)); }
    public float m_6080_() { return yHeadRot; }
    public void m_5616_(float yHeadRot) { this.yHeadRot = yHeadRot; }
    public Vec3 m_20154_() { return viewVector(xRot, yRot); }
    public Vec3 m_20252_(float partialTick) {
        return viewVector(xRotO + (xRot - xRotO) * partialTick, yRotO + (yRot - yRotO) * partialTick);
    }
    protected static Vec3 viewVector(float xRot, float yRot) {
        double f = Math.toRadians(xRot), g = Math.toRadians(-yRot);
        return new Vec3(Math.sin(g) * Math.cos(f), -Math.sin(f), Math.cos(g) * Math.cos(f));
    }
    public double m_20188_() { return y + getEyeHeight(); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public float getEyeHeight() { return dimensions.height() * 0.85F; }
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // Motion, size, flags
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public void push(double x, double y, double z) { m_20256_(deltaMovement.m_82520_(x, y, z)); f_19864_ = true; }
    public AABB m_20191_() { return bb; }
    public EntityDimensions getDimensions() { return dimensions; }
    public EntityDimensions m_6972_(Pose pose) { return type.getDimensions(); }
    public void m_6210_() { dimensions = m_6972_(pose); m_6034_(x, y, z); }
    public float m_20206_() { return dimensions.height(); }
    public float getBbWidth() { return dimensions.width(); }
    public void setPose(Pose pose) { this.pose = pose; m_6210_(); }
    public boolean m_20096_() { return onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    public void m_146915_(boolean glowing) { this.glowingTag = glowing; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    /**
     * Ignored here, unlike Minecraft, which records sprinting in the entity's shared flags.
     */
    public void m_6858_(boolean sprinting) { }
    public boolean m_5833_() { return false; }
    public float maxUpStep() { return maxUpStep; }
    public void m_274367_(float step) { this.maxUpStep = step; }
    /**
     * Any non-empty fluid at the entity's block position counts here, unlike Minecraft, where only
     * water touching the bounding box counts.
     */
    public boolean m_20072_() { return level != null && !level.m_6425_(m_20183_()).m_76178_(); }
    public boolean m_6087_() { return false; }
    public boolean m_6094_() { return false; }

    // Removal
    public boolean m_6084_() { return !m_213877_(); }
    public boolean m_213877_() { return removalReason != null; }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        for (Entity passenger : List.copyOf(passengers)) passenger.m_8127_();
        m_8127_();
    }

    // Riding
    public boolean m_20159_() { return vehicle != null; }
    public Entity m_20202_() { return vehicle; }
    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    /**
     * Ignores force and checks neither canRide nor the vehicle's room for passengers, unlike
     * Minecraft, which requires both unless force is set.
     */
    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle == this.vehicle || vehicle.m_213877_()) return false;
        for (Entity v = vehicle.vehicle; v != null; v = v.vehicle) if (v == this) return false;
        m_8127_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }
    public void m_8127_() {
        if (vehicle == null) return;
        vehicle.passengers.remove(this);
        vehicle = null;
    }
    public void m_6083_() {
        m_20256_(Vec3.f_82478_);
        m_8119_();
        if (vehicle != null) vehicle.positionRider(this);
    }
    protected void positionRider(Entity passenger) { passenger.m_6034_(x, y + dimensions.height() * 0.75D, z); }

    // Ticking and movement
    public void m_8119_() { baseTick(); }
    /**
     * Only saves the previous position and rotation and counts timers here; Minecraft's baseTick
     * also handles fire, fluids, portals and falling out of the world.
     */
    public void baseTick() {
        f_19854_ = x; f_19856_ = z; yRotO = yRot; xRotO = xRot;
        f_19797_++;
        if (invulnerableTime > 0) invulnerableTime--;
    }
    // Moves by delta, stopped per axis by solid blocks unless noPhysics; steps up to maxUpStep on ground.
    public void move(Vec3 delta) {
        if (f_19794_ || level == null) { m_6034_(x + delta.f_82479_, y + delta.f_82480_, z + delta.f_82481_); f_19862_ = false; return; }
        // Always resolves Y, then X, then Z, unlike Minecraft, which takes the larger of the X and
        // Z moves before the smaller.
        double dy = clampAxis(1, delta.f_82480_);
        bb = bb.m_82386_(0, dy, 0);
        double dx = clampAxis(0, delta.f_82479_);
        bb = bb.m_82386_(dx, 0, 0);
        double dz = clampAxis(2, delta.f_82481_);
        bb = bb.m_82386_(0, 0, dz);
        boolean blocked = dx != delta.f_82479_ || dz != delta.f_82481_;
        boolean grounded = delta.f_82480_ < 0 && dy != delta.f_82480_;
        if (blocked && (onGround || grounded) && maxUpStep > 0) {
            AABB raised = bb.m_82386_(-dx, maxUpStep, -dz);
            if (level.m_45756_(this, raised) && level.m_45756_(this, raised.m_82386_(delta.f_82479_, 0, delta.f_82481_))) {
                bb = raised.m_82386_(delta.f_82479_, 0, delta.f_82481_);
                dx = delta.f_82479_; dz = delta.f_82481_;
                double down = clampAxis(1, -maxUpStep);
                bb = bb.m_82386_(0, down, 0);
                dy += maxUpStep + down;
                blocked = false;
            }
        }
        f_19862_ = blocked;
        verticalCollision = dy != delta.f_82480_;
        onGround = grounded || (verticalCollision && delta.f_82480_ < 0);
        m_6034_(x + dx, y + dy, z + dz);
        // Landing just zeroes the fall distance here, unlike Minecraft, which first applies fall
        // damage from it.
        if (onGround) f_19789_ = 0.0F; else if (dy < 0) f_19789_ -= (float) dy;
        // Only vertical motion is zeroed on collision here; Minecraft also zeroes X or Z motion on
        // a blocked horizontal axis.
        if (verticalCollision) deltaMovement = new Vec3(deltaMovement.f_82479_, 0.0D, deltaMovement.f_82481_);
    }
    /**
     * Ten halvings between 0 and d leave the move short of the block by up to |d|/1024, unlike
     * Minecraft, which computes the exact distance to collision shapes.
     */
    private double clampAxis(int axis, double d) {
        if (d == 0 || level.m_45756_(this, shifted(axis, d))) return d;
        double free = 0, hit = d;
        for (int i = 0; i < 10; i++) {
            double mid = (free + hit) / 2;
            if (level.m_45756_(this, shifted(axis, mid))) free = mid; else hit = mid;
        }
        return free;
    }
    private AABB shifted(int axis, double d) { return bb.m_82386_(axis == 0 ? d : 0, axis == 1 ? d : 0, axis == 2 ? d : 0); }

    public void m_7334_(Entity other) {
        if (other.vehicle == this || vehicle == other) return;
        double dx = other.x - x, dz = other.z - z, d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01D) return;
        d = Math.sqrt(d);
        double scale = Math.min(1.0D, 1.0D / d) * 0.05D / d;
        if (!m_20159_() && m_6094_()) push(-dx * scale, 0.0D, -dz * scale);
        if (!other.m_20159_() && other.m_6094_()) other.push(dx * scale, 0.0D, dz * scale);
    }
    public void m_6123_(Player player) {}
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }
    // Heard by the players of this level within 16 blocks per unit of volume (at least 16).
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (sound == null || !(level instanceof ServerLevel serverLevel)) return;
        double range = 16.0D * Math.max(1.0F, volume);
        for (ServerPlayer player : serverLevel.m_6907_())
            if (player.m_20280_(this) <= range * range) player.m_6330_(sound, getSoundSource(), volume, pitch);
    }

    // NBT: base fields, then the entity's own addAdditionalSaveData / readAdditionalSaveData
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Stores position, motion and rotation as separate double keys, unlike Minecraft's Pos,
        // Motion and Rotation lists, so the two layouts can't read each other.
        tag.m_128347_("PosX", x); tag.m_128347_("PosY", y); tag.m_128347_("PosZ", z);
        tag.m_128347_("MotionX", deltaMovement.f_82479_); tag.m_128347_("MotionY", deltaMovement.f_82480_); tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128347_("YRot", yRot); tag.m_128347_("XRot", xRot);
        tag.m_128347_("FallDistance", f_19789_);
        tag.m_128379_("OnGround", onGround); tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128379_("NoGravity", noGravity); tag.m_128379_("Glowing", glowingTag); tag.m_128379_("Invisible", invisible);
        tag.m_128362_("UUID", uuid);
        tag.m_128365_("ForgeData", getPersistentData());
        m_7380_(tag);
        return tag;
    }
    public void load(CompoundTag tag) {
        m_7678_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"), (float) tag.m_128459_("YRot"), (float) tag.m_128459_("XRot"));
        deltaMovement = new Vec3(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        f_19789_ = (float) tag.m_128459_("FallDistance");
        onGround = tag.m_128471_("OnGround"); invulnerable = tag.m_128471_("Invulnerable");
        noGravity = tag.m_128471_("NoGravity"); glowingTag = tag.m_128471_("Glowing"); invisible = tag.m_128471_("Invisible");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        m_7378_(tag);
    }

    @Override public String toString() {
        return String.format("%s['%s'/%d, x=%.2f, y=%.2f, z=%.2f]", getClass().getSimpleName(), type, id, x, y, z);
    }
}
