// Stand-in written for running this mod here; not the real game code.
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.simple.SimpleChannel;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;

// The game: one integrated server with a flat overworld and one local player, and the client that
// draws it. Each tick runs a server tick, then a client tick and a frame.
public final class Game {
    public static final GameProfile PROFILE = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes()), "Player");
    public static MinecraftServer server;
    public static ServerLevel level;
    public static ServerPlayer player;
    // What the last frame drew: the overlays, the open screen, the camera angles and fog colour.
    public static GuiGraphics hud = new GuiGraphics();
    public static GuiGraphics screen = new GuiGraphics();
    public static Screen drawnScreen;
    public static float[] angles = new float[3];
    public static float[] fog = new float[3];
    // The player's data as saved at logout (the world's playerdata), loaded again at login.
    private static CompoundTag savedPlayer;
    // Why the server dropped the local player; the console prints it once.
    public static Component disconnected;
    private static final Map<EntityType<?>, EntityRenderer<?>> RENDERERS = new HashMap<>();

    private Game() {
    }

    // Flat terrain: bedrock at -64, stone, dirt, grass at 63, air above.
    public static BlockState flat(BlockPos pos) {
        int y = pos.m_123342_();
        if (y > 63 || y < -64) return Blocks.f_50016_.m_49966_();
        if (y == 63) return Blocks.GRASS_BLOCK.m_49966_();
        if (y >= 60) return Blocks.DIRT.m_49966_();
        return y == -64 ? Blocks.f_50752_.m_49966_() : Blocks.STONE.m_49966_();
    }

    // Creates a new world and logs the local player in at the spawn point.
    public static void join() {
        ModLoader.load();
        // Leaving the world the player is still in comes first, as the game does.
        if (player != null && Minecraft.m_91087_().f_91074_ == player) logout();
        server = new MinecraftServer(PROFILE);
        level = server.m_129783_();
        level.baseTerrain = Game::flat;
        savedPlayer = null;
        login();
    }

    public static void login() {
        spawnPlayer();
        if (savedPlayer != null) player.load(savedPlayer);
        // Entering the world closes the title screen (or the intro over it).
        Minecraft.m_91087_().m_91152_(null);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    // A new player entity at the spawn point, in the level and seen by the client.
    public static void spawnPlayer() {
        player = new ServerPlayer(server, level, PROFILE);
        player.m_6034_(0.5D, 64.0D, 0.5D);
        SimpleChannel.localPlayer = () -> player;
        server.m_6846_().m_11314_().add(player);
        level.m_7967_(player);
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.f_91074_ = player;
        minecraft.f_91073_ = level;
    }

    public static void logout() {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savedPlayer = player.saveWithoutId(new CompoundTag());
        server.m_6846_().m_11314_().remove(player);
        player.m_142687_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.f_91074_ = null;
        minecraft.f_91073_ = null;
    }

    // The server disconnected the local player: logged out, and the client leaves for the title screen.
    public static void dropIfDisconnected() {
        if (player == null || !player.f_8906_.isDisconnected()) return;
        disconnected = player.f_8906_.disconnectReason();
        logout();
        player = null;
        Minecraft.m_91087_().m_91152_(new TitleScreen());
    }

    public static void tick() {
        dropIfDisconnected();
        if (level != null && player != null) serverTick();
        clientTick();
    }

    private static void serverTick() {
        server.tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
        level.tickTime();
        for (Entity entity : level.m_8583_()) {
            // A passenger is moved by its vehicle and ticks through its ride tick instead.
            if (!entity.m_213877_()) {
                if (entity.m_20159_()) entity.m_6083_();
                else entity.m_8119_();
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
    }

    private static void clientTick() {
        Minecraft minecraft = Minecraft.m_91087_();
        NetworkEvent.runClientWork();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        frame(minecraft);
    }

    // One frame: camera and fog, each entity's renderer and animations, the overlays, the screen.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void frame(Minecraft minecraft) {
        if (minecraft.f_91073_ != null && minecraft.f_91074_ != null) {
            ViewportEvent.ComputeCameraAngles camera = new ViewportEvent.ComputeCameraAngles(1.0D, minecraft.f_91074_.m_146908_(), minecraft.f_91074_.m_146909_(), 0.0F);
            MinecraftForge.EVENT_BUS.post(camera);
            angles = new float[] {camera.getYaw(), camera.getPitch(), camera.getRoll()};
            // Fog always starts from this fixed colour before listeners change it, while the real
            // game derives it from sky, biome and weather.
            ViewportEvent.ComputeFogColor fogColor = new ViewportEvent.ComputeFogColor(1.0D, 0.75F, 0.85F, 1.0F);
            MinecraftForge.EVENT_BUS.post(fogColor);
            fog = new float[] {fogColor.getRed(), fogColor.getGreen(), fogColor.getBlue()};
            for (Entity entity : level.m_8583_()) {
                EntityRenderer renderer = renderer(entity.m_6095_());
                if (renderer == null) continue;
                animate(entity);
                // Partial tick 1, full-bright light 0xF000F0 and a null buffer source are fixed
                // here, while the real game passes the frame's partial tick, the entity's own
                // packed light and a live buffer source.
                renderer.m_7392_(entity, entity.m_146908_(), 1.0F, new PoseStack(), null, 0xF000F0);
            }
            hud = new GuiGraphics();
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(minecraft.m_91268_(), hud, 1.0F));
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(minecraft.m_91268_(), hud, 1.0F));
        }
        drawScreen();
    }

    // Draws the open screen (the screen part of a frame); remembers which screen it drew.
    public static void drawScreen() {
        Minecraft minecraft = Minecraft.m_91087_();
        screen = new GuiGraphics();
        drawnScreen = minecraft.f_91080_;
        // The mouse is always at 0,0 and partial tick is 1 here, while the real game passes the
        // cursor position and the frame's partial tick.
        if (drawnScreen != null) drawnScreen.m_88315_(screen, 0, 0, 1.0F);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void animate(Entity entity) {
        if (!(entity instanceof GeoEntity geo)) return;
        boolean moving = entity.m_20184_().m_165925_() > 1.0E-6D;
        for (Object controller : new ArrayList<>(geo.getAnimatableInstanceCache().getManager().getAnimationControllers().values())) {
            ((AnimationController) controller).handle(new AnimationState(geo, 1.0F, moving));
        }
    }

    public static EntityRenderer<?> renderer(EntityType<?> type) {
        EntityRendererProvider<?> provider = ModLoader.renderers.get(type);
        if (provider == null) return null;
        return RENDERERS.computeIfAbsent(type, key -> provider.create(new EntityRendererProvider.Context()));
    }

    public static List<Entity> entities() {
        List<Entity> list = new ArrayList<>();
        if (level != null) level.m_8583_().forEach(list::add);
        return list;
    }
}
