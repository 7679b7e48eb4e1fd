// Stand-in written for running this mod here; not the real game code.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

// Who runs a command: feedback goes to the entity when it is a player, else to standard output.
public class CommandSourceStack {
    private final Entity entity;
    private final ServerLevel level;
    private final int permissionLevel;
    // Where the messages of a source that is not a player go (the server console).
    private final Consumer<Component> output;

    public CommandSourceStack(Entity entity, ServerLevel level, MinecraftServer server, int permissionLevel) {
        this(entity, level, server, permissionLevel, message -> System.out.println(message.getString()));
    }

    public CommandSourceStack(Entity entity, ServerLevel level, MinecraftServer server, int permissionLevel, Consumer<Component> output) {
        this.entity = entity; this.level = level; this.permissionLevel = permissionLevel; this.output = output;
    }

    public Entity getEntity() { return entity; }
    public ServerLevel getLevel() { return level; }
    public boolean hasPermission(int level) { return permissionLevel >= level; }

    /**
     * broadcastToAdmins is ignored in this stub. When it is set, the game also sends the message
     * to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { deliver(message.get()); }

    public void sendFailure(Component message) {
        deliver(message instanceof MutableComponent m ? m.m_130940_(ChatFormatting.RED) : message);
    }

    private void deliver(Component message) {
        if (entity instanceof Player player) player.m_213846_(message);
        else output.accept(message);
    }
}
