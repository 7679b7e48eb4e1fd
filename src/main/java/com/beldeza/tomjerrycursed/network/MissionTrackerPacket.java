/*
 * Tells the client where its mission tracker points, whether a countdown runs, and which kind of
 * tracker it is. The factories build two fixed shapes, a gray-friend target and a cleared tracker.
 * The four-argument constructor serves the rescue kind. handle forwards the decoded record to
 * ClientPacketHandler.updateMissionTracker on the client.
 */
package com.beldeza.tomjerrycursed.network;

import com.beldeza.tomjerrycursed.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record MissionTrackerPacket(boolean active, BlockPos target, boolean countdownActive, int remainingTicks, int trackerKind) {
    /**
     * Kind codes travel as plain ints, and decode does not check a received value against these
     * two.
     */
    public static final int KIND_JERRY_RESCUE = 0;
    public static final int KIND_GRAY_FRIEND  = 1;

    /**
     * Defaults trackerKind to KIND_JERRY_RESCUE, so rescue callers pass only four values.
     */
    public MissionTrackerPacket(boolean active, BlockPos target,
                                boolean countdownActive, int remainingTicks) {
        this(active, target, countdownActive, remainingTicks, KIND_JERRY_RESCUE);
    }

    /**
     * Gray-friend trackers are active but carry no countdown, so remainingTicks is 0.
     */
    public static MissionTrackerPacket grayFriend(BlockPos target) {
        return new MissionTrackerPacket(true, target, false, 0, KIND_GRAY_FRIEND);
    }

    /**
     * A cleared tracker is inactive, but target still needs a value because encode writes it
     * unconditionally.
     */
    public static MissionTrackerPacket cleared() {
        return new MissionTrackerPacket(false, BlockPos.f_121853_, false, 0, KIND_JERRY_RESCUE);
    }

    public static void encode(MissionTrackerPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.active);
        buffer.m_130064_(packet.target);
        buffer.writeBoolean(packet.countdownActive);
        // Negative tick counts go out as 0. For example, -20 is sent as 0, so the decoded record
        // never holds a negative remainder.
        buffer.m_130130_(Math.max(0, packet.remainingTicks));
        buffer.m_130130_(packet.trackerKind);
    }

    public static MissionTrackerPacket decode(FriendlyByteBuf buffer) {
        return new MissionTrackerPacket(buffer.readBoolean(), buffer.m_130135_(),
                                        buffer.readBoolean(), buffer.m_130242_(),
                                        buffer.m_130242_());
    }

    public static void handle(MissionTrackerPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork moves the update off the network thread onto the main thread. The supplier
        // of a supplier keeps ClientPacketHandler from being loaded on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.updateMissionTracker(packet)));
        context.setPacketHandled(true);
    }
}
