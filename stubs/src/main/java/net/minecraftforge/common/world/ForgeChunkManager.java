// Stand-in written for running this mod here; not the real game code.
package net.minecraftforge.common.world;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

// Keeps the chunks mods ask to keep loaded, one ticket per (level, mod, owner, chunk, ticking).
public final class ForgeChunkManager {
    public record Ticket(ServerLevel level, String modId, UUID owner, int chunkX, int chunkZ, boolean ticking) { }

    public static final Set<Ticket> FORCED = new LinkedHashSet<>();

    private ForgeChunkManager() {
    }

    // Returns whether the set of tickets changed.
    public static boolean forceChunk(ServerLevel level, String modId, Entity owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        Ticket t = new Ticket(level, modId, owner.m_20148_(), chunkX, chunkZ, ticking);
        return add ? FORCED.add(t) : FORCED.remove(t);
    }
}
