// Stand-in written for running this mod here; not the real game code.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

// One server with one overworld; the singleplayer owner is the profile of the local player.
public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final GameProfile singleplayerProfile;
    public int tickCount;

    public MinecraftServer(GameProfile singleplayerProfile) {
        this.singleplayerProfile = singleplayerProfile;
        // Only the overworld exists; the game also creates the nether and the end.
        levels.add(new ServerLevel(this, Level.f_46428_));
    }

    public ServerLevel m_129783_() { return levels.get(0); }
    public Iterable<ServerLevel> m_129785_() { return levels; }
    public PlayerList m_6846_() { return playerList; }
    public ServerAdvancementManager m_129889_() { return advancements; }
    public boolean m_7779_(GameProfile profile) { return singleplayerProfile != null && singleplayerProfile.equals(profile); }
}
