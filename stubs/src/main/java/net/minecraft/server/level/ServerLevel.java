// Stand-in written for running this mod here; not the real game code.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer m_7654_() { return server; }

    /**
     * Builds a new list on every call, whereas the game returns its live player list.
     */
    @Override public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof ServerPlayer p) players.add(p);
        return players;
    }

    public Entity m_8791_(UUID id) {
        if (id == null) return null;
        for (Entity e : entities()) if (id.equals(e.m_20148_())) return e;
        return null;
    }

    public Iterable<Entity> m_8583_() { return new ArrayList<>(entities()); }

    public void m_8615_(long dayTime) { this.dayTime = dayTime; }

    // Setting the weather: the stand-in's world has none.
    public void m_8606_(int clearWeatherTime, int rainTime, boolean raining, boolean thundering) { }
}
