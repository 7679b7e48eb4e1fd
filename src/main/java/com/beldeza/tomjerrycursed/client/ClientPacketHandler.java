/*
 * Client-side endpoints for network packets. Each static method forwards a packet's data to a
 * screen, a HUD overlay or an effect class. The screen openers replace whatever screen is showing
 * with a new one built from the entity id or flags they receive.
 */
package com.beldeza.tomjerrycursed.client;

import com.beldeza.tomjerrycursed.network.JerryStatsPacket;
import com.beldeza.tomjerrycursed.network.MissionProgressPacket;
import com.beldeza.tomjerrycursed.network.MissionTrackerPacket;

import net.minecraft.client.Minecraft;

public final class ClientPacketHandler {
    private ClientPacketHandler() {
    }

    public static void openTrapRescueScreen(int trapEntityId) {
        Minecraft.m_91087_().m_91152_(new TrapRescueScreen(trapEntityId));
    }

    public static void openJerryTaskScreen(int jerryEntityId, boolean finalOrderOnly) {
        Minecraft.m_91087_().m_91152_(new JerryTaskScreen(jerryEntityId, finalOrderOnly));
    }

    public static void openSpikeCommandScreen(int spikeEntityId, int currentMode) {
        Minecraft.m_91087_().m_91152_(new SpikeCommandScreen(spikeEntityId, currentMode));
    }

    public static void updateMissionTracker(MissionTrackerPacket packet) {
        JerryMissionOverlay.update(packet);
    }

    /**
     * One progress packet drives two overlays: it switches the Jerry HUD on or off and refreshes
     * the mission list.
     */
    public static void updateMissionProgress(MissionProgressPacket packet) {
        JerryHudOverlay.setActive(packet.active());
        MissionListOverlay.update(packet);
    }

    public static void completeMission(int missionId) {
        MissionListOverlay.completeMission(missionId);
    }

    public static void updateJerryStats(JerryStatsPacket packet) {
        JerryHudOverlay.updateStats(packet.active(), packet.health(), packet.maxHealth(), packet.hunger(), packet.fatigue(), packet.tuffyActive(), packet.tuffyHealth(), packet.tuffyMaxHealth(), packet.spikeActive(), packet.spikeHealth(), packet.spikeMaxHealth());
    }

    public static void openJerryDefeatScreen(int livesRemaining, boolean canRevive) {
        Minecraft.m_91087_().m_91152_(new JerryDefeatScreen(livesRemaining, canRevive));
    }

    /**
     * Closes the screen only when the defeat screen is the one currently shown, so a packet that
     * arrives after the player has moved to another screen leaves that screen open.
     */
    public static void closeJerryDefeatScreen() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ instanceof JerryDefeatScreen) {
            minecraft.m_91152_(null);
        }
    }

    public static void startCameraShake(int ticks, float strength) {
        ClientCameraShake.start(ticks, strength);
    }

    public static void startHorrorAtmosphere(int ticks, float darkness) {
        ClientHorrorAtmosphere.start(ticks, darkness);
    }
}
