// Stand-in written for running this mod here; not the real game code.
package net.minecraftforge.common.world;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

// Keeping chunks loaded for a mod: the stand-in's world keeps every chunk loaded, so a ticket changes nothing.
public final class ForgeChunkManager {
    private ForgeChunkManager() {
    }

    public static void forceChunk(ServerLevel level, String modId, Entity owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
    }
}
