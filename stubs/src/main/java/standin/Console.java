// Stand-in written for running this mod here; not the real game code.
package standin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.util.RandomSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import org.lwjgl.glfw.GLFW;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animation.AnimationController;

// The start: loads the mod, opens the title screen, then runs one command a line from standard
// input and prints what the player sees and hears.
public final class Console {
    /**
     * Drives the game from text. main sets up the mod, the language and the title screen, then
     * passes each input line to run, which dispatches word commands itself and hands slash
     * commands to command. After every line, whether it failed or not, report prints what reached
     * the player. It keeps PACKETS, shownScreen and soundsHeard between calls, so each delivered
     * message, sound, screen change and packet count is printed once. PACKETS counts network
     * messages by simple class name.
     */
    private static final Map<String, Integer> PACKETS = new LinkedHashMap<>();
    /**
     * The screen the last report announced; report compares the open screen against it to print
     * closed and opened lines once per change.
     */
    private static Screen shownScreen;
    /**
     * Index into the client's played-sound list: report prints from here to the end and then
     * advances it, so each entry prints once while the list only grows.
     */
    private static int soundsHeard;
    // The game's own texts on the host's screens (the game has them in its language files).
    private static final Map<String, Map<String, String>> GAME_TEXT = Map.of(
        "en_us", Map.of("narrator.screen.title", "Title Screen", "chat.link.confirmTrusted", "Open this link?",
            "chat.link.confirm", "Open this untrusted link?", "gui.yes", "Yes", "gui.no", "No"),
        "es_es", Map.of("narrator.screen.title", "Pantalla de título", "chat.link.confirmTrusted", "¿Abrir este enlace?",
            "chat.link.confirm", "¿Abrir este enlace no fiable?", "gui.yes", "Sí", "gui.no", "No"));

    private Console() {
    }

    /**
     * After setup, each trimmed, non-blank input line is echoed with "> " and run, then a report
     * follows. This repeats until input ends or the line is quit.
     */
    public static void main(String[] args) throws Exception {
        ModLoader.load();
        lang("en_us");
        // Repeated messages of one type add to a single count, which the next full report prints
        // and then clears.
        SimpleChannel.packetListener = (toClient, message) -> PACKETS.merge(message.getClass().getSimpleName(), 1, Integer::sum);
        Minecraft.m_91087_().m_91152_(new TitleScreen());
        // shownScreen starts as null, so this first report announces the title screen.
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines get no echo and no report.
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            // quit ends the loop before anything is run or reported.
            if (line.equals("quit")) break;
            // Missing argument words (ArrayIndexOutOfBoundsException), unparsable numbers and the
            // lookup errors thrown below all arrive here as RuntimeExceptions. They are printed as
            // an error line, and the loop goes on.
            try {
                run(line);
                // Runs only after a command that completed; a command that threw skips it.
                Game.dropIfDisconnected();
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            report();
        }
    }

    /**
     * A line starting with "/" goes to command without the slash. Other lines are split on
     * whitespace and dispatched on the first word, with arguments read by position.
     */
    public static void run(String line) {
        if (line.startsWith("/")) {
            command(line.substring(1));
            return;
        }
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "join" -> Game.join();
            // "tick" alone runs one tick; "tick 5" runs five, with reports between them.
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "look" -> look(w);
            // Writes the number straight into the inventory's selected index.
            case "select" -> player().m_150109_().selected = Integer.parseInt(w[1]);
            case "sneak" -> player().setShiftKeyDown(w[1].equals("on"));
            // "use" with no number holds for 0 ticks, so an item that starts being used is
            // released at once.
            case "use" -> use(w.length > 1 ? Integer.parseInt(w[1]) : 0);
            case "useon" -> useOn(entity(w[1]));
            // Deals 1.0 damage from a player-attack source made for the current player.
            case "attack" -> entity(w[1]).m_6469_(Game.level.m_269111_().playerAttack(player()), 1.0F);
            case "place" -> place(new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])));
            case "drop" -> drop();
            case "screen" -> screen();
            case "click" -> click(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
            case "key" -> key(w[1]);
            case "hud" -> print("hud", Game.hud);
            case "view" -> System.out.println("camera yaw " + Game.angles[0] + " pitch " + Game.angles[1] + " roll " + Game.angles[2] + "; fog " + Arrays.toString(Game.fog));
            case "render" -> render();
            case "entities" -> entities();
            case "inv" -> inventory();
            case "lang" -> lang(w[1]);
            // Float.MAX_VALUE damage is used so that no health value can exceed it.
            case "die" -> player().m_6469_(Game.level.m_269111_().m_269064_(), Float.MAX_VALUE);
            case "respawn" -> respawn();
            case "logout" -> Game.logout();
            case "login" -> Game.login();
            case "reload" -> reload();
            case "title" -> Minecraft.m_91087_().m_91152_(new TitleScreen());
            default -> System.out.println("unknown command: " + line);
        }
    }

    // The host's own commands first, then the mod's through the dispatcher.
    private static void command(String line) {
        String[] w = line.split("\\s+");
        // player() is called before the switch, so every slash command, including the mod's, fails
        // with "type join" until a world is joined.
        Player player = player();
        switch (w[0]) {
            case "time" -> {
                // day maps to 1000 and night to 13000, and any other word is parsed as a number.
                // "add" adds to the value m_46468_ returns, and any other first word sets the
                // value outright. For example, at 5000, "/time add night" sets 18000.
                long value = w[2].equals("day") ? 1000 : w[2].equals("night") ? 13000 : Long.parseLong(w[2]);
                Game.level.m_8615_(w[1].equals("add") ? Game.level.m_46468_() + value : value);
            }
            case "give" -> {
                // The count defaults to 1 when only the item is named; an unknown item throws
                // before any stack is made.
                ItemStack stack = new ItemStack(item(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 1);
                if (!player.m_150109_().m_36054_(stack) && !stack.m_41619_()) player.m_36176_(stack, false);
            }
            case "summon" -> {
                // Bare names get the minecraft namespace through id, so mod entities must be given
                // as namespace:name.
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id(w[1]));
                Entity entity = type == null ? null : type.m_20615_(Game.level);
                // An unregistered type and a type whose factory returns null give the same error.
                if (entity == null) throw new IllegalArgumentException("no such entity: " + w[1]);
                // Coordinates are used only when all three words are present. Otherwise the entity
                // is placed two blocks along x from the player, at the player's height.
                if (w.length > 4) entity.m_6034_(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                else entity.m_6034_(player.m_20185_() + 2, player.m_20186_(), player.m_20189_());
                // The number printed after # is the id that look, useon, attack and entity()
                // accept.
                System.out.println(Game.level.m_7967_(entity) ? "summoned " + type + " #" + entity.m_19879_() : "the world refused " + type);
            }
            // Words 1 to 3 are the position and word 4 the block; flag 3 is used for every block
            // set in this class.
            case "setblock" -> Game.level.m_7731_(pos(w, 1), block(w[4]), 3);
            case "fill" -> {
                // Corners may come in any order: each axis runs inclusively from the smaller to
                // the larger coordinate. So 0 0 0 to 2 0 1 sets 3 × 1 × 2 = 6 blocks.
                BlockPos a = pos(w, 1), b = pos(w, 4);
                BlockState state = block(w[7]);
                for (int x = Math.min(a.m_123341_(), b.m_123341_()); x <= Math.max(a.m_123341_(), b.m_123341_()); x++)
                    for (int y = Math.min(a.m_123342_(), b.m_123342_()); y <= Math.max(a.m_123342_(), b.m_123342_()); y++)
                        for (int z = Math.min(a.m_123343_(), b.m_123343_()); z <= Math.max(a.m_123343_(), b.m_123343_()); z++)
                            Game.level.m_7731_(new BlockPos(x, y, z), state, 3);
            }
            case "tp" -> player.m_6034_(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            case "place" -> {
                @SuppressWarnings("unchecked")
                Feature<NoneFeatureConfiguration> feature = (Feature<NoneFeatureConfiguration>) ForgeRegistries.FEATURES.getValue(id(w[2]));
                boolean placed = feature.m_142674_(new FeaturePlaceContext<>(Game.level, RandomSource.m_216327_(), pos(w, 3), NoneFeatureConfiguration.f_67816_));
                // A false return from the feature is reported as finding no spot at that position.
                System.out.println(placed ? "placed " + w[2] : "nothing placed: " + w[2] + " found no spot there");
            }
            default -> {
                // Anything else goes to the mod's dispatcher, with the player and level as the
                // source and 4 as the permission argument.
                CommandSourceStack source = new CommandSourceStack(player, Game.level, Game.server, 4);
                try {
                    ModLoader.COMMANDS.execute(line, source);
                } catch (Exception e) {
                    System.out.println("command failed: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Each tick except the last is followed by a report without packets. Packet counts from all n
     * ticks therefore add up and are printed once by main's report after the command.
     */
    static void tick(int n) {
        for (int i = 0; i < n; i++) {
            Game.tick();
            if (i < n - 1) report(false);
        }
    }

    /**
     * Yaw is atan2(-dx, dz) in degrees: a target one block toward +x (dx 1, dz 0) gives -90, and
     * one toward +z gives 0. Pitch is minus the elevation angle, so a target above the player
     * gives a negative pitch. Both heights are read with m_20188_.
     */
    private static void look(String[] w) {
        Player player = player();
        double x, y, z;
        // Three words after look are coordinates; a single word is an entity id.
        if (w.length > 3) {
            x = Double.parseDouble(w[1]); y = Double.parseDouble(w[2]); z = Double.parseDouble(w[3]);
        } else {
            Entity target = entity(w[1]);
            x = target.m_20185_(); y = target.m_20188_(); z = target.m_20189_();
        }
        double dx = x - player.m_20185_(), dy = y - player.m_20188_(), dz = z - player.m_20189_();
        player.m_146922_((float) Math.toDegrees(Math.atan2(-dx, dz)));
        player.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        player.m_5616_(player.m_146908_());
    }

    // Use the held item; one with a use duration is held for the given ticks and then released.
    private static void use(int ticks) {
        Player player = player();
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        if (player.m_36335_().isOnCooldown(held.m_41720_())) { System.out.println("use " + held + ": on cooldown"); return; }
        System.out.println("use " + held + ": " + held.m_41720_().m_7203_(Game.level, player, InteractionHand.MAIN_HAND).getResult());
        // Holding starts only if the call left the player using an item; otherwise that one call
        // was the whole use.
        if (!player.m_6117_()) return;
        // tick(1) prints no report of its own, so everything during the hold comes out in main's
        // report afterwards. The loop stops early once the use ends by itself.
        for (int i = 0; i < ticks && player.m_6117_(); i++) tick(1);
        // An item still in use after the given ticks is released; one whose use already ended is
        // not released again.
        if (player.m_6117_()) player.releaseUsingItem();
    }

    // Right-click on an entity: the entity's interaction first, then the held item's.
    private static void useOn(Entity target) {
        Player player = player();
        // Only Mob targets get the entity's own interaction; any other target starts at PASS.
        InteractionResult result = target instanceof Mob mob ? mob.m_6071_(player, InteractionHand.MAIN_HAND) : InteractionResult.PASS;
        // The held item's interaction runs only when the first result does not consume the action
        // and the target is a LivingEntity. A target that is neither prints PASS.
        if (!result.consumesAction() && target instanceof LivingEntity living) {
            ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
            result = held.m_41720_().m_6880_(held, player, living, InteractionHand.MAIN_HAND);
        }
        System.out.println("useon #" + target.m_19879_() + ": " + result);
    }

    /**
     * Places the block's default state regardless of the clicked face or reach, then lets Forge
     * listeners veto the placement.
     */
    private static void place(BlockPos pos) {
        Player player = player();
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        if (!(held.m_41720_() instanceof BlockItem item)) {
            System.out.println("not holding a block");
            return;
        }
        BlockState before = Game.level.m_8055_(pos);
        BlockState state = item.getBlock().m_49966_();
        // The block is set before the event is posted, so listeners reading the level at pos find
        // the new block. The earlier state is kept to undo the placement if the event is
        // cancelled.
        Game.level.m_7731_(pos, state, 3);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(Game.level, pos, state, player))) {
            Game.level.m_7731_(pos, before, 3);
            System.out.println("placing was cancelled");
        } else {
            // The held stack shrinks by one only when the placement stands.
            held.m_41774_(1);
        }
    }

    /**
     * Clears the selected slot first and then drops the whole stack, not a single item; an empty
     * slot drops nothing.
     */
    private static void drop() {
        Player player = player();
        int slot = player.m_150109_().selected;
        ItemStack held = player.m_150109_().m_8020_(slot);
        player.m_150109_().setItem(slot, ItemStack.f_41583_);
        if (!held.m_41619_()) player.m_36176_(held, false);
    }

    private static void screen() {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen == null) {
            System.out.println("no screen open");
            return;
        }
        // A screen opened since the last frame is drawn now, as the next frame would.
        if (Game.drawnScreen != screen) Game.drawScreen();
        System.out.println("screen " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
        for (AbstractWidget widget : screen.children()) {
            System.out.println("  widget \"" + widget.getMessage().getString() + "\" at " + widget.getX() + "," + widget.getY() + " " + widget.getWidth() + "x" + widget.getHeight());
        }
        // Then lists the draw calls recorded for the last frame of the screen.
        print("drawn", Game.screen);
    }

    private static void click(double x, double y) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen == null) System.out.println("no screen open");
        else screen.m_6375_(x, y, 0);
    }

    /**
     * Only these four names map to GLFW key codes; any other name throws, and main prints it as an
     * error. The code is sent to the open screen with both other arguments set to 0.
     */
    private static void key(String name) {
        int code = switch (name) {
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "space" -> GLFW.GLFW_KEY_SPACE;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            case "kp_enter" -> GLFW.GLFW_KEY_KP_ENTER;
            default -> throw new IllegalArgumentException("unknown key " + name);
        };
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen == null) System.out.println("no screen open");
        else screen.m_7933_(code, 0, 0);
    }

    /**
     * Entities whose type has no renderer are skipped without a line.
     */
    private static void render() {
        for (Entity entity : Game.entities()) {
            EntityRenderer<?> renderer = Game.renderer(entity.m_6095_());
            if (renderer == null) continue;
            List<EntityRenderer.Rendered> rendered = renderer.getRendered();
            // reduce((a, b) -> b) keeps the last match, so if the list holds r1 and then r2 for
            // this entity, only r2 is printed.
            String last = rendered.stream().filter(r -> r.entity() == entity).reduce((a, b) -> b).map(Object::toString).orElse("not rendered yet");
            System.out.println("#" + entity.m_19879_() + " " + entity.m_6095_() + ": " + last);
            if (entity instanceof GeoEntity geo) {
                for (Object value : geo.getAnimatableInstanceCache().getManager().getAnimationControllers().values()) {
                    // Every value in the controller map is cast to AnimationController. A
                    // controller shows null when its handler last returned STOP.
                    AnimationController<?> controller = (AnimationController<?>) value;
                    System.out.println("  controller " + controller.getName() + ": " + controller.getCurrentAnimation() + (controller.getTriggeredAnimation() != null ? ", triggered " + controller.getTriggeredAnimation() : ""));
                }
            }
        }
    }

    private static void entities() {
        for (Entity entity : Game.entities()) {
            StringBuilder line = new StringBuilder(String.format("#%d %s at %.1f %.1f %.1f", entity.m_19879_(), entity.m_6095_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_()));
            if (entity instanceof LivingEntity living) line.append(String.format(" health %.1f/%.1f", living.m_21223_(), living.m_21233_()));
            if (entity.m_20202_() != null) line.append(" riding #").append(entity.m_20202_().m_19879_());
            // The mod's own state getters (isX / getX with no arguments) on its entity classes.
            if (entity.getClass().getName().startsWith(ModLoader.MOD_PACKAGE)) {
                for (java.lang.reflect.Method method : entity.getClass().getDeclaredMethods()) {
                    // Takes only public, no-argument, non-void methods that the entity's own class
                    // declares, named is, get or has followed by a capital letter. Inherited
                    // getters are not listed. Their order follows getDeclaredMethods, which Java
                    // leaves unspecified.
                    if (method.getParameterCount() == 0 && java.lang.reflect.Modifier.isPublic(method.getModifiers()) && method.getName().matches("(is|get|has)[A-Z].*") && method.getReturnType() != void.class && !method.getName().equals("getAnimatableInstanceCache")) {
                        try {
                            line.append(' ').append(method.getName()).append('=').append(method.invoke(entity));
                        } catch (ReflectiveOperationException ignored) {
                            // A getter that fails is left out.
                        }
                    }
                }
            }
            System.out.println(line);
        }
    }

    /**
     * Lists non-empty slots with count and display name, marking the selected one, then health and
     * each active effect.
     */
    private static void inventory() {
        Player player = player();
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (!stack.m_41619_()) System.out.println("slot " + slot + (slot == player.m_150109_().selected ? " (held)" : "") + ": " + stack.m_41613_() + " x " + stack.m_41786_().getString());
        }
        System.out.println(String.format("health %.1f/%.1f", player.m_21223_(), player.m_21233_()));
        for (MobEffectInstance effect : player.getActiveEffects()) System.out.println("effect " + effect);
    }

    // Loads the mod's assets/tomjerrycursed/lang/<code>.json and the game texts above, over en_us as the fallback.
    public static void lang(String code) {
        // Later puts win, in this order: game English, mod English, game text for the code, then
        // mod text for the code. A key missing from es_es therefore keeps its English text, and
        // the mod's files override the built-in texts. An unknown code leaves the table English
        // but still prints its name.
        Map<String, String> table = new LinkedHashMap<>();
        table.putAll(GAME_TEXT.get("en_us"));
        readLang("en_us", table);
        if (!code.equals("en_us")) {
            table.putAll(GAME_TEXT.getOrDefault(code, Map.of()));
            readLang(code, table);
        }
        Language.set(table);
        System.out.println("language " + code);
    }

    private static void readLang(String code, Map<String, String> into) {
        // A missing file is skipped. The text is scanned with a regex instead of a JSON parser:
        // every quoted string followed by a colon and another quoted string becomes a pair, with
        // escapes still inside until unescape.
        InputStream in = Console.class.getClassLoader().getResourceAsStream("assets/" + "tomjerrycursed" + "/lang/" + code + ".json");
        if (in == null) return;
        try (in) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
            while (m.find()) into.put(unescape(m.group(1)), unescape(m.group(2)));
        } catch (java.io.IOException e) {
            // A read failure is rethrown unchecked; when lang runs from a command, main prints it
            // as an error.
            throw new IllegalStateException(e);
        }
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') { out.append(c); continue; }
            char n = s.charAt(++i);
            switch (n) {
                case 'n' -> out.append('\n');
                case 't' -> out.append('\t');
                case 'u' -> { out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
                default -> out.append(n);
            }
        }
        return out.toString();
    }

    /**
     * The old player is removed and taken out of the server's list before a new one is spawned.
     * The Clone event then gets both the new and the old player, followed by the respawn event.
     */
    private static void respawn() {
        Player old = player();
        old.m_142687_(Entity.RemovalReason.KILLED);
        Game.server.m_6846_().m_11314_().remove(old);
        Game.spawnPlayer();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(Game.player, old));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(Game.player));
    }

    // Saves every entity and the players through their NBT code and loads them back, as a reload.
    private static void reload() {
        for (Entity entity : Game.entities()) {
            CompoundTag tag = entity.saveWithoutId(new CompoundTag());
            // The player is reloaded in place from its own tag. Each other entity is replaced by a
            // fresh instance of its type loaded from the tag, and the old one is removed as
            // UNLOADED_TO_CHUNK.
            if (entity == Game.player) {
                Game.player.load(tag);
                continue;
            }
            Entity copy = entity.m_6095_().m_20615_(Game.level);
            // A type whose factory returns null keeps its original entity.
            if (copy == null) continue;
            entity.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
            copy.load(tag);
            Game.level.m_7967_(copy);
        }
        System.out.println("reloaded " + Game.entities().size() + " entities");
    }

    // Prints what reached the player since the last report: chat, sounds, screens, packets.
    static void report() {
        report(true);
    }

    /**
     * With packets false, PACKETS is left alone so counts keep adding until a full report; tick
     * uses this between ticks.
     */
    static void report(boolean packets) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            // Messages are polled off the queue, so each prints once, tagged as chat or action
            // bar.
            for (Object delivered; (delivered = player.delivered.poll()) != null; ) {
                if (delivered instanceof Player.ChatLine chat) System.out.println((chat.actionBar() ? "[action bar] " : "[chat] ") + chat.text().getString());
                else if (delivered instanceof Player.HeardSound sound) System.out.println("[sound] " + sound.sound().m_11660_());
            }
        }
        if (Game.disconnected != null) System.out.println("[disconnected] " + Game.disconnected.getString());
        // Cleared after printing so that one disconnect prints once.
        Game.disconnected = null;
        List<SoundInstance> played = Minecraft.m_91087_().m_91106_().getPlayed();
        for (; soundsHeard < played.size(); soundsHeard++) System.out.println("[client sound] " + played.get(soundsHeard).getLocation());
        Screen screen = Minecraft.m_91087_().f_91080_;
        // Screens are compared by identity, so a new instance of the same screen class prints a
        // closed line and then an opened line.
        if (screen != shownScreen) {
            if (shownScreen != null) System.out.println("[screen closed] " + shownScreen.getClass().getSimpleName());
            if (screen != null) System.out.println("[screen opened] " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
            shownScreen = screen;
        }
        if (packets && !PACKETS.isEmpty()) {
            // Entries print in first-seen order, with xN only for counts above 1. For example, A
            // twice and B once give "A x2, B".
            System.out.println("[packets] " + PACKETS.entrySet().stream().map(e -> e.getKey() + (e.getValue() > 1 ? " x" + e.getValue() : "")).reduce((a, b) -> a + ", " + b).orElse(""));
            PACKETS.clear();
        }
    }

    private static void print(String what, GuiGraphics graphics) {
        // An empty record prints one "nothing drawn" line; otherwise each draw call gets its own
        // indented line.
        if (graphics.drawn().isEmpty()) System.out.println(what + ": nothing drawn");
        for (GuiGraphics.Drawn drawn : graphics.drawn()) System.out.println("  " + drawn);
    }

    private static Player player() {
        // Every command that needs the player goes through here, so before join they all fail with
        // this message, printed by main.
        if (Game.player == null) throw new IllegalStateException("not in a world: type join");
        return Game.player;
    }

    private static Entity entity(String id) {
        // Accepts "5" or "#5", since the # is stripped before parsing. With no level, or with an
        // unknown id, it throws the same error.
        Entity entity = Game.level == null ? null : Game.level.m_6815_(Integer.parseInt(id.replace("#", "")));
        if (entity == null) throw new IllegalArgumentException("no entity with id " + id);
        return entity;
    }

    private static ResourceLocation id(String name) {
        // Names without a colon get the minecraft namespace: "stone" becomes minecraft:stone,
        // while "mod:thing" is kept as given.
        return name.contains(":") ? new ResourceLocation(name) : new ResourceLocation("minecraft", name);
    }

    private static Item item(String name) {
        // An unknown id throws here rather than passing null on; block() below does the same for
        // blocks.
        Item item = ForgeRegistries.ITEMS.getValue(id(name));
        if (item == null) throw new IllegalArgumentException("no such item: " + name);
        return item;
    }

    private static BlockState block(String name) {
        Block block = ForgeRegistries.BLOCKS.getValue(id(name));
        if (block == null) throw new IllegalArgumentException("no such block: " + name);
        return block.m_49966_();
    }

    private static BlockPos pos(String[] w, int from) {
        // Reads three integer words starting at index from, so pos(w, 4) takes w[4], w[5] and
        // w[6].
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }
}
