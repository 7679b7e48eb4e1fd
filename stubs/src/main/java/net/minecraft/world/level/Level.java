// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.tags.BlockTags;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

// Blocks are the base terrain (set by the host) with the changes made since kept on top; entities
// are kept in a list in the order they joined.
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation("overworld"));
    public Function<BlockPos, BlockState> baseTerrain = pos -> Blocks.f_50016_.m_49966_();
    private final Map<BlockPos, BlockState> changedBlocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final WorldBorder worldBorder = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime, dayTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public boolean m_5776_() { return clientSide; }
    public ResourceKey<Level> m_46472_() { return dimension; }
    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    public WorldBorder m_6857_() { return worldBorder; }
    public DamageSources m_269111_() { return damageSources; }
    /**
     * Every dimension gets the overworld's -64 to 320 here; the game takes these from the
     * dimension type.
     */
    public int m_141937_() { return -64; }
    public int m_151558_() { return 320; }
    public boolean m_46805_(BlockPos pos) { return pos.m_123342_() >= m_141937_() && pos.m_123342_() < m_151558_(); }

    // Advances game time and day time by one tick.
    public void tickTime() { gameTime++; dayTime++; }

    @Override public BlockState m_8055_(BlockPos pos) {
        // The game gives void air here, not plain air.
        if (!m_46805_(pos)) return Blocks.f_50016_.m_49966_();
        BlockState changed = changedBlocks.get(pos);
        return changed != null ? changed : baseTerrain.apply(pos);
    }

    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    /**
     * Flags are ignored: the game's neighbour updates, client syncing and block callbacks do not
     * happen.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (!m_46805_(pos) || m_8055_(pos) == state) return false;
        changedBlocks.put(pos, state);
        return true;
    }

    /**
     * The game leaves any fluid behind; isMoving is ignored here.
     */
    public boolean m_7471_(BlockPos pos, boolean isMoving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }

    // Breaks the block; with drop, its item (if it has one) falls as an item entity.
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        // The game drops by loot table and leaves any fluid; here it drops the block's own item
        // and leaves air.
        Item item = state.m_60734_().m_5456_();
        if (drop && !clientSide && item != null) {
            m_7967_(new ItemEntity(this, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, new ItemStack(item)));
        }
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    // Height of the first block above the highest one counted by the heightmap type.
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            BlockState state = m_8055_(new BlockPos(x, y, z));
            boolean blocksMotion = !state.m_60812_(this, new BlockPos(x, y, z)).m_83281_();
            boolean counted = switch (type) {
                case WORLD_SURFACE, WORLD_SURFACE_WG -> !state.m_60795_();
                case OCEAN_FLOOR, OCEAN_FLOOR_WG -> blocksMotion;
                case MOTION_BLOCKING -> blocksMotion || !state.m_60819_().m_76178_();
                // Leaves are found by tag here; the game leaves out blocks of its leaves class.
                case MOTION_BLOCKING_NO_LEAVES -> (blocksMotion || !state.m_60819_().m_76178_()) && !state.m_204336_(BlockTags.f_13035_);
            };
            if (counted) return y + 1;
        }
        return m_141937_();
    }

    // True when no block collision shape overlaps the box.
    public boolean m_45756_(Entity entity, AABB box) {
        // The entity is ignored and each shape counts as its bounding box; the game also checks
        // entities and the world border.
        int x0 = (int) Math.floor(box.f_82288_), x1 = (int) Math.ceil(box.f_82291_) - 1;
        int y0 = (int) Math.floor(box.f_82289_), y1 = (int) Math.ceil(box.f_82292_) - 1;
        int z0 = (int) Math.floor(box.f_82290_), z1 = (int) Math.ceil(box.f_82293_) - 1;
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            BlockPos pos = new BlockPos(x, y, z);
            AABB shape = m_8055_(pos).m_60812_(this, pos).box();
            if (shape != null && shape.m_82386_(x, y, z).m_82381_(box)) return false;
        }
        return true;
    }

    // Steps block by block along the segment and stops at the first block the context counts.
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from, to = context.to;
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        if (context.stopsAt(this, new BlockPos(x, y, z))) return new BlockHitResult(from, nearest(-dx, -dy, -dz), new BlockPos(x, y, z), true);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tx = boundary(from.f_82479_, x, dx), ty = boundary(from.f_82480_, y, dy), tz = boundary(from.f_82481_, z, dz);
        while (true) {
            double t;
            Direction face;
            if (tx < ty && tx < tz) { t = tx; x += sx; tx += 1.0D / Math.abs(dx); face = sx > 0 ? Direction.WEST : Direction.EAST; }
            else if (ty < tz) { t = ty; y += sy; ty += 1.0D / Math.abs(dy); face = sy > 0 ? Direction.DOWN : Direction.UP; }
            else { t = tz; z += sz; tz += 1.0D / Math.abs(dz); face = sz > 0 ? Direction.NORTH : Direction.SOUTH; }
            if (t > 1.0D) break;
            BlockPos pos = new BlockPos(x, y, z);
            // The hit lands on the cell face; the game clips against the block's actual shape.
            if (context.stopsAt(this, pos)) return new BlockHitResult(new Vec3(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t), face, pos, false);
        }
        // On a miss the game faces the direction nearest to from minus to; this passes the
        // direction of travel.
        return BlockHitResult.m_82426_(to, nearest(dx, dy, dz), BlockPos.m_274446_(to));
    }

    private static double boundary(double start, int cell, double delta) {
        if (delta > 0) return (cell + 1 - start) / delta;
        if (delta < 0) return (cell - start) / delta;
        return Double.POSITIVE_INFINITY;
    }

    private static Direction nearest(double dx, double dy, double dz) {
        double ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
        if (ax >= ay && ax >= az) return dx < 0 ? Direction.WEST : Direction.EAST;
        if (ay >= az) return dy < 0 ? Direction.DOWN : Direction.UP;
        return dz < 0 ? Direction.NORTH : Direction.SOUTH;
    }

    // Entities still in the level (removed ones are dropped here).
    protected List<Entity> entities() {
        entities.removeIf(Entity::m_213877_);
        return entities;
    }

    // Posts EntityJoinLevelEvent; a cancelled entity does not join.
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || entities().contains(entity)) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        return true;
    }

    public Entity m_6815_(int id) {
        for (Entity e : entities()) if (e.m_19879_() == id) return e;
        return null;
    }

    public Player m_46003_(UUID id) {
        for (Entity e : entities()) if (e instanceof Player p && p.m_20148_().equals(id)) return p;
        return null;
    }

    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof Player p) players.add(p);
        return players;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities())) {
            if (type.isInstance(e) && e.m_20191_() != null && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }
}
