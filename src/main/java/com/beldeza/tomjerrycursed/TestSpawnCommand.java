/*
 * Builds one Brigadier tree and registers it at the end of register. Every executes callback goes
 * through asPlayer, which turns a non-player source into a failure and a player action's boolean
 * into the command result 1 or 0. succeed and fail send the localized message and return true or
 * false, so an action can end as action.run(player) || fail(...). The summon and event literals
 * are generated from the two static maps. The subcommands that act on entities share nearest for
 * lookup and horizontalLook for placement, and ownedJerry falls back to create for new entities.
 */
package com.beldeza.tomjerrycursed;

import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;
import com.beldeza.tomjerrycursed.entity.ModEntities;
import com.beldeza.tomjerrycursed.entity.SpikeGuardianEntity;
import com.beldeza.tomjerrycursed.entity.TomMalditoEntity;
import com.beldeza.tomjerrycursed.entity.TrampaQuesoEntity;
import com.beldeza.tomjerrycursed.item.ModItems;
import com.beldeza.tomjerrycursed.localization.LocalizedComponents;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * The "/tomjerry" test command (permission level 2): gives test items, summons the mod's
 * entities, starts story events and campaign phases, and previews animations. Every message is
 * Spanish source text turned into a translation through LocalizedComponents.
 */
public final class TestSpawnCommand {
    /**
     * Keys are the literals under "invocar" and values the labels used in its messages; summon
     * reads the label back by key. Insertion order fixes the order the literals are registered in.
     * Keys that create's switch does not list, "jerry" and "raton_gris", fall to its default case,
     * and "spike" never reaches create.
     */
    private static final Map<String, String> SUMMON_NAMES = new LinkedHashMap<>();
    /**
     * Each action returns false when its event cannot start, which the "evento" branch turns into
     * a failure message; only the "spike" key gets its own wording.
     */
    private static final Map<String, PlayerAction> EVENTS = new LinkedHashMap<>();

    static {
        SUMMON_NAMES.put("tom", "Tom Maldito");
        SUMMON_NAMES.put("sombra", "Gato Sombra");
        SUMMON_NAMES.put("oxido", "Gato Óxido");
        SUMMON_NAMES.put("jerry", "Jerry Amigo");
        SUMMON_NAMES.put("jerry_armadura", "Jerry con Armadura de Queso");
        SUMMON_NAMES.put("spike", "Spike Guardián");
        SUMMON_NAMES.put("ratonera", "Ratonera de queso");
        SUMMON_NAMES.put("raton_gris", "Ratoncito gris");

        // Keys are literal words, so these run as "/tomjerry evento 1", "/tomjerry evento 11" and
        // so on.
        EVENTS.put("1", GameEvents::startEventOne);
        EVENTS.put("2", GameEvents::startEventTwo);
        EVENTS.put("3", GameEvents::startEventThree);
        EVENTS.put("11", GameEvents::startFinalBattleChapterForTest);
        EVENTS.put("12", GameEvents::startGatedSpikeEntranceForTest);
        EVENTS.put("13", GameEvents::startGatedCorruptedTomReturnForTest);
        EVENTS.put("tuffy", GameEvents::startGrayMouseEntranceForTest);
        EVENTS.put("gritador", GameEvents::startDayScreamerForTest);
        EVENTS.put("destruccion", GameEvents::startDayTwoDestructionForTest);
        EVENTS.put("acecho", GameEvents::startDayThreeStalkingForTest);
        EVENTS.put("gritador3", GameEvents::startDayThreeScreamerForTest);
        EVENTS.put("trio", GameEvents::startDayThreeDestructionForTest);
        EVENTS.put("tom_corrupto", GameEvents::startCorruptedTomReturnForTest);
        EVENTS.put("spike", GameEvents::startSpikeEntranceForTest);
    }

    private TestSpawnCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root, so it gates every subcommand added below.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("tomjerry").requires(source -> source.hasPermission(2));
        // The item commands never fail: give always ends in succeed.
        root.then(Commands.literal("queso").executes(ctx -> asPlayer(ctx, (source, player) ->
                give(source, player, new ItemStack(ModItems.QUESO.get(), 16), "Recibiste 16 quesos de prueba."))));
        root.then(Commands.literal("silbato").executes(ctx -> asPlayer(ctx, (source, player) ->
                give(source, player, new ItemStack(ModItems.SPIKE_WHISTLE.get()), "Recibiste el Silbato de Spike."))));
        root.then(Commands.literal("huesos").executes(ctx -> asPlayer(ctx, (source, player) ->
                give(source, player, new ItemStack(ModItems.GUARDIAN_BONE.get(), 3), "Recibiste 3 Huesos de Rescate de Spike."))));

        LiteralArgumentBuilder<CommandSourceStack> summon = Commands.literal("invocar");
        // Each iteration's name is a fresh variable, so every literal's lambda captures its own
        // key.
        for (String name : SUMMON_NAMES.keySet()) {
            summon.then(Commands.literal(name).executes(ctx -> asPlayer(ctx, (source, player) -> summon(source, player, name))));
        }
        root.then(summon);

        LiteralArgumentBuilder<CommandSourceStack> event = Commands.literal("evento");
        // fail runs only when the action returns false, and since it returns false too, asPlayer
        // reports 0 in that case.
        EVENTS.forEach((name, action) -> event.then(Commands.literal(name).executes(ctx -> asPlayer(ctx, (source, player) ->
                action.run(player) || fail(source, name.equals("spike") ? "No se pudo iniciar la entrada de Spike." : "No se pudo iniciar el evento " + name + ".")))));
        root.then(event);

        // A false result from resetEvents is reported with the same message as a failed event 1.
        root.then(Commands.literal("reiniciar").executes(ctx -> asPlayer(ctx, (source, player) ->
                GameEvents.resetEvents(player) || fail(source, "No se pudo iniciar el evento 1."))));

        // The integer argument accepts only 1 to 3, so Brigadier rejects "campana 4 dia" before
        // any callback runs; "campana 2 noche" calls campaign(source, player, 2, true).
        root.then(Commands.literal("campana").then(Commands.argument("dia", IntegerArgumentType.integer(1, 3))
                .then(Commands.literal("dia").executes(ctx -> asPlayer(ctx, (source, player) -> campaign(source, player, IntegerArgumentType.getInteger(ctx, "dia"), false))))
                .then(Commands.literal("noche").executes(ctx -> asPlayer(ctx, (source, player) -> campaign(source, player, IntegerArgumentType.getInteger(ctx, "dia"), true))))));

        LiteralArgumentBuilder<CommandSourceStack> animation = Commands.literal("animacion");
        // Each target pairs a literal with the entity class searched within 64 blocks and the
        // message shown when none is found.
        animation.then(animationTarget("tom", "Tom", TomMalditoEntity.class, "No hay un Tom Maldito a menos de 64 bloques."));
        animation.then(animationTarget("jerry", "Jerry", JerryAmigoEntity.class, "No hay un Jerry Amigo a menos de 64 bloques."));
        animation.then(animationTarget("spike", "Spike", SpikeGuardianEntity.class, "No hay un Spike Guardián a menos de 64 bloques."));
        root.then(animation);

        root.then(Commands.literal("tom")
                .then(Commands.literal("sarten").executes(ctx -> asPlayer(ctx, (source, player) -> {
                    // The always-true filter accepts any living Tom within range.
                    TomMalditoEntity tom = nearest(player, TomMalditoEntity.class, 64.0D, candidate -> true);
                    if (tom == null) return fail(source, "No hay un Tom Maldito a menos de 64 bloques.");
                    tom.previewPanSmash();
                    return succeed(source, "Tom prepara su sartén de la noche 2.");
                })))
                .then(Commands.literal("aplastar").executes(ctx -> asPlayer(ctx, (source, player) -> {
                    TomMalditoEntity tom = nearest(player, TomMalditoEntity.class, 64.0D, candidate -> true);
                    if (tom == null) return fail(source, "No hay un Tom Maldito a menos de 64 bloques.");
                    // 1200 ticks at 20 ticks per second gives the 60 seconds in the message.
                    tom.cartoonSquash(1200, true);
                    return succeed(source, "Tom quedo aplastado durante 60 segundos para probar el efecto caricaturesco.");
                }))));

        root.then(Commands.literal("jerry")
                .then(Commands.literal("espada").executes(ctx -> asPlayer(ctx, (source, player) -> {
                    // Gray mice are excluded, so this only picks a Jerry for which isGrayMouse is
                    // false.
                    JerryAmigoEntity jerry = nearest(player, JerryAmigoEntity.class, 64.0D, candidate -> !candidate.isGrayMouse());
                    if (jerry == null) return fail(source, "No hay un Jerry Amigo a menos de 64 bloques.");
                    jerry.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.LEGENDARY_CHEESE_SWORD.get()));
                    return succeed(source, "Jerry sostiene la Espada Legendaria de Queso.");
                })))
                .then(Commands.literal("vista").executes(ctx -> asPlayer(ctx, (source, player) -> {
                    // ownedJerry may build a new Jerry; null means even that failed.
                    JerryAmigoEntity jerry = ownedJerry(player);
                    if (jerry == null) return fail(source, "No se pudo crear la vista previa de Jerry.");
                    Vec3 forward = horizontalLook(player);
                    // Two blocks to the player's side, facing the player's way, so it is seen in profile.
                    jerry.m_7678_(player.m_20185_() - forward.f_82481_ * 2.0D, player.m_20186_(), player.m_20189_() + forward.f_82479_ * 2.0D, player.m_146908_(), 0.0F);
                    jerry.m_5616_(player.m_146908_());
                    jerry.playTestAnimation("sitting");
                    return succeed(source, "Vista lateral de Jerry sentado preparada.");
                })))
                .then(Commands.literal("caminar").executes(ctx -> asPlayer(ctx, (source, player) -> {
                    JerryAmigoEntity jerry = ownedJerry(player);
                    if (jerry == null) return fail(source, "No se pudo crear la prueba de caminata de Jerry.");
                    Vec3 forward = horizontalLook(player);
                    jerry.m_21839_(false);
                    // Placed ten blocks ahead along the horizontal look, with yaw turned 180
                    // degrees. Looking along (0, 0, 1), Jerry lands at z + 10.
                    jerry.m_7678_(player.m_20185_() + forward.f_82479_ * 10.0D, player.m_20186_(), player.m_20189_() + forward.f_82481_ * 10.0D, player.m_146908_() + 180.0F, 0.0F);
                    // A false result from m_5624_ toward the player is reported as a failure.
                    if (!jerry.m_21573_().m_5624_(player, 1.0D)) return fail(source, "No se pudo crear la prueba de caminata de Jerry.");
                    return succeed(source, "Jerry caminará y correrá hacia ti para probar su ciclo.");
                }))));

        root.then(Commands.literal("ratonera").executes(ctx -> asPlayer(ctx, (source, player) -> {
            // Only traps within 10 blocks for which isClosed holds are considered.
            TrampaQuesoEntity trap = nearest(player, TrampaQuesoEntity.class, 10.0D, TrampaQuesoEntity::isClosed);
            if (trap == null) return fail(source, "No hay una ratonera cerrada cerca.");
            trap.openRescueScreen(player);
            // No success message is sent; opening the screen is the only feedback.
            return true;
        })));

        dispatcher.register(root);
    }

    /**
     * Adds "<literal> <animacion>" where the animation is one word passed on unchecked. The
     * instanceof checks pick the matching playTestAnimation; a target of another type gets no
     * animation but still reports success. name prefixes the message, for example "Tom: animación
     * idle.".
     */
    private static LiteralArgumentBuilder<CommandSourceStack> animationTarget(String literal, String name, Class<? extends LivingEntity> type, String missing) {
        return Commands.literal(literal).then(Commands.argument("animacion", StringArgumentType.word()).executes(ctx -> asPlayer(ctx, (source, player) -> {
            LivingEntity target = nearest(player, type, 64.0D, candidate -> true);
            if (target == null) return fail(source, missing);
            String animation = StringArgumentType.getString(ctx, "animacion");
            if (target instanceof TomMalditoEntity tom) tom.playTestAnimation(animation);
            if (target instanceof JerryAmigoEntity jerry) jerry.playTestAnimation(animation);
            if (target instanceof SpikeGuardianEntity spike) spike.playTestAnimation(animation);
            return succeed(source, name + ": animación " + animation + ".");
        })));
    }

    /**
     * Reports success with the message in every case, including when part of the stack was
     * dropped.
     */
    private static boolean give(CommandSourceStack source, ServerPlayer player, ItemStack stack, String message) {
        // What does not fit the inventory is dropped at the player's feet.
        if (!player.m_150109_().m_36054_(stack) && !stack.m_41619_()) {
            player.m_36176_(stack, false);
        }
        return succeed(source, message);
    }

    /**
     * "spike" is recalled through GameEvents.recallSpike instead of being built by create; a null
     * entity from either path becomes a failure naming the label.
     */
    private static boolean summon(CommandSourceStack source, ServerPlayer player, String name) {
        String label = SUMMON_NAMES.get(name);
        Entity entity = name.equals("spike") ? GameEvents.recallSpike(player, true) : create(player, name);
        return entity != null ? succeed(source, label + " invocado.") : fail(source, "No se pudo crear a " + label);
    }

    /**
     * All three of "tom", "sombra" and "oxido" build a TOM_MALDITO and differ only in the variant
     * set below; "jerry" and "raton_gris" take the default JERRY_AMIGO. A raton_gris only gets
     * setGrayMouse(true), while other Jerry instances are tied to the player's m_20148_ value. The
     * entity is placed two blocks ahead facing back toward the player, and null is returned when
     * the factory or m_7967_ fails.
     */
    private static Entity create(ServerPlayer player, String name) {
        ServerLevel level = player.m_284548_();
        Entity entity = switch (name) {
            case "tom", "sombra", "oxido" -> ModEntities.TOM_MALDITO.get().m_20615_(level);
            case "jerry_armadura" -> ModEntities.JERRY_ARMADURA.get().m_20615_(level);
            case "ratonera" -> ModEntities.TRAMPA_QUESO.get().m_20615_(level);
            default -> ModEntities.JERRY_AMIGO.get().m_20615_(level);
        };
        if (entity == null) return null;
        if (entity instanceof TomMalditoEntity tom) tom.setCatVariant(name.equals("sombra") ? TomMalditoEntity.VARIANT_SOMBRA : name.equals("oxido") ? TomMalditoEntity.VARIANT_OXIDO : TomMalditoEntity.VARIANT_TOM);
        if (entity instanceof JerryAmigoEntity jerry && name.equals("raton_gris")) jerry.setGrayMouse(true);
        else if (entity instanceof JerryAmigoEntity jerry) {
            jerry.m_7105_(true);
            jerry.m_21816_(player.m_20148_());
        }
        if (entity instanceof TrampaQuesoEntity trap) trap.setOwnerId(player.m_20148_());
        Vec3 forward = horizontalLook(player);
        entity.m_7678_(player.m_20185_() + forward.f_82479_ * 2.0D, player.m_20186_(), player.m_20189_() + forward.f_82481_ * 2.0D, player.m_146908_() + 180.0F, 0.0F);
        return level.m_7967_(entity) ? entity : null;
    }

    /**
     * The player's own living Jerry, or a new one created beside the player.
     */
    private static JerryAmigoEntity ownedJerry(ServerPlayer player) {
        // Searches up to 256 blocks for a living Jerry for which m_21830_(player) holds and
        // isGrayMouse does not. The cast holds because create with "jerry" builds a JERRY_AMIGO,
        // and a null from create passes straight to the caller.
        JerryAmigoEntity jerry = nearest(player, JerryAmigoEntity.class, 256.0D, candidate -> candidate.m_21830_(player) && !candidate.isGrayMouse());
        return jerry != null ? jerry : (JerryAmigoEntity) create(player, "jerry");
    }

    private static boolean campaign(CommandSourceStack source, ServerPlayer player, int day, boolean night) {
        // A false from startCampaignPhase is reported with a Jerry creation message, not a
        // campaign one.
        if (!GameEvents.startCampaignPhase(player, day, night)) return fail(source, "No se pudo crear a Jerry Amigo");
        return succeed(source, "Campaña colocada en " + (night ? "noche " : "día ") + day + ".");
    }

    /**
     * The level query also requires m_6084_ and the caller's filter. The stream then keeps
     * candidates whose m_20280_ value to the player is at most range * range, 4096 for 64, and
     * returns the one with the smallest value, or null when none remain.
     */
    private static <T extends LivingEntity> T nearest(ServerPlayer player, Class<T> type, double range, Predicate<T> filter) {
        return player.m_284548_().m_6443_(type, player.m_20191_().m_82400_(range), candidate -> candidate.m_6084_() && filter.test(candidate)).stream()
                .filter(candidate -> candidate.m_20280_(player) <= range * range)
                .min(Comparator.comparingDouble(candidate -> candidate.m_20280_(player))).orElse(null);
    }

    private static Vec3 horizontalLook(ServerPlayer player) {
        // The look vector is multiplied by (1, 0, 1), dropping y. When what remains has an
        // m_82556_ value under 0.001, as with (0, -1, 0), the fixed (0, 0, 1) is used instead of
        // m_82541_ on a near-zero vector.
        Vec3 forward = player.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        return forward.m_82556_() < 0.001D ? new Vec3(0.0D, 0.0D, 1.0D) : forward.m_82541_();
    }

    private static int asPlayer(CommandContext<CommandSourceStack> ctx, PlayerAction.WithSource action) {
        CommandSourceStack source = ctx.getSource();
        // Console or command-block sources get the failure message and result 0 without running
        // the action.
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            fail(source, "Este comando debe ejecutarlo un jugador.");
            return 0;
        }
        return action.run(source, player) ? 1 : 0;
    }

    private static boolean succeed(CommandSourceStack source, String message) {
        // The false flag keeps the message from being broadcast to other operators.
        source.sendSuccess(() -> LocalizedComponents.text(message), false);
        return true;
    }

    private static boolean fail(CommandSourceStack source, String message) {
        source.sendFailure(LocalizedComponents.text(message));
        return false;
    }

    /**
     * run(player) matches the GameEvents methods stored in EVENTS. WithSource is the shape
     * asPlayer passes to each command callback.
     */
    @FunctionalInterface
    private interface PlayerAction {
        boolean run(ServerPlayer player);

        @FunctionalInterface
        interface WithSource {
            boolean run(CommandSourceStack source, ServerPlayer player);
        }
    }
}
