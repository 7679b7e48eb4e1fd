/*
 * Turns hard-coded Spanish strings into keyed components under the "tomjerrycursed." prefix. text
 * first looks up the whole string in EXACT. If that fails, it tries each regex in a fixed order
 * and, on the first full match, builds a component from that pattern's key with the captured
 * pieces as arguments. Captures that name things (night or day, tools, tasks, creatures) go
 * through localizedArgument so they become keyed components too, while numeric captures are passed
 * on as raw strings. Anything still unmatched comes back as literal text, so strings without a
 * mapping still display.
 */
package com.beldeza.tomjerrycursed.localization;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * All state is static, built once when the class initializes, and never changed afterwards; the
 * map and patterns are immutable and shared by every call to text.
 */
public final class LocalizedComponents {
  /**
   * Maps a complete Spanish source string to a key suffix that text prefixes with
   * "tomjerrycursed.". Lookup is on the whole string, so case, accents, punctuation and spacing
   * must be identical: "Seguirme" matches, but "seguirme" or "Seguirme." falls through to the
   * patterns. Map.ofEntries throws IllegalArgumentException if two entries share a source string,
   * so a duplicate stops the class from initializing. EXACT is checked before any pattern, so an
   * exact entry wins over a pattern that would also fit.
   */
  private static final Map<String, String> EXACT = Map.ofEntries(
    entry("Este comando debe ejecutarlo un jugador.", "message.command.player_only"),
    entry("Recibiste 16 quesos de prueba.", "message.command.gave_test_cheese"),
    entry("Recibiste el Silbato de Spike.", "message.command.gave_spike_whistle"),
    entry("Recibiste 3 Huesos de Rescate de Spike.", "message.command.gave_rescue_bones"),
    entry("No se pudo iniciar la entrada de Spike.", "message.command.spike_entry_failed"),
    entry("No se pudo crear la vista previa de Jerry.", "message.command.jerry_preview_failed"),
    entry("Vista lateral de Jerry sentado preparada.", "message.command.jerry_preview_ready"),
    entry("No se pudo crear la prueba de caminata de Jerry.", "message.command.jerry_walk_failed"),
    entry("Jerry caminará y correrá hacia ti para probar su ciclo.", "message.command.jerry_walk_ready"),
    entry("No hay una ratonera cerrada cerca.", "message.command.no_closed_trap"),
    entry("No hay un Jerry Amigo a menos de 64 bloques.", "message.command.no_jerry_nearby"),
    entry("Jerry sostiene la Espada Legendaria de Queso.", "message.command.jerry_holds_sword"),
    entry("No hay un Tom Maldito a menos de 64 bloques.", "message.command.no_tom_nearby"),
    entry("Tom prepara su sartén de la noche 2.", "message.command.tom_pan_ready"),
    entry("Tom quedo aplastado durante 60 segundos para probar el efecto caricaturesco.", "message.command.tom_flattened"),
    entry("No hay un Spike Guardián a menos de 64 bloques.", "message.command.no_spike_nearby"),
    entry("Jerry llegó contigo. Clic derecho: sentar/levantar. Shift + clic derecho: hablar. Golpéalo: hombro. Agáchate: bajarlo.", "message.story.jerry_arrived"),
    entry("Cerraste el mundo después de perder a Jerry. La decisión seguirá pendiente al volver.", "message.story.pending_defeat"),
    entry("Jerry revivió. Entregaste tres corazones y la historia volvió al día 1.", "message.story.jerry_revived"),
    entry("La campaña de Tom y Jerry se reinició. Tus construcciones y objetos se conservaron.", "message.story.campaign_reset"),
    entry("Evento 1: comenzó el día y Jerry apareció a tu lado.", "message.story.event_1"),
    entry("Evento 3: Jerry detectará el queso, caerá en la ratonera y comenzará el rescate de 100 clics.", "message.story.event_3"),
    entry("La cacería ha comenzado. Solo un Tom ronda esta noche buscando a Jerry.", "message.story.hunt_started"),
    entry("¡MISIÓN CUMPLIDA! Jerry sobrevivió las tres noches. La cacería terminó.", "message.story.hunt_completed"),
    entry("Escuchas a Tuffy pidiendo ayuda. Sigue la flecha.", "message.story.tuffy_help"),
    entry("Evento 11 bloqueado: completa las misiones de Jerry primero.", "message.story.event_11_missions"),
    entry("Evento 11 bloqueado: Jerry no está disponible.", "message.story.event_11_no_jerry"),
    entry("Evento 11 bloqueado: Jerry todavía debe regresar con la Espada Legendaria de Queso.", "message.story.event_11_sword"),
    entry("Evento 12 bloqueado: derrota a Tom con Jerry primero.", "message.story.event_12"),
    entry("✦ Nuevo cuidador de Jerry", "message.story.new_guardian"),
    entry("Evento 13 bloqueado: Spike todavía no ha entrado a la historia.", "message.story.event_13"),
    entry("El silbato aún no reconoce a ningún guardián.", "message.spike.whistle_unbound"),
    entry("Spike respondió al silbato.", "message.spike.whistle_answered"),
    entry("Spike todavía no te reconoce como parte de su manada.", "message.spike.not_recognized"),
    entry("No hay ningún gato activo al que Spike pueda interceptar.", "message.spike.no_cat"),
    entry("Spike: seguirme", "message.spike.mode.follow"),
    entry("Spike: proteger este lugar", "message.spike.mode.guard"),
    entry("Spike: encontrar a Jerry", "message.spike.mode.find"),
    entry("Spike: descansar", "message.spike.mode.rest"),
    entry("Spike: proteger a Jerry", "message.spike.mode.protect"),
    entry("Tuffy está atrapado. Sigue la flecha.", "message.trap.tuffy_trapped"),
    entry("Jerry quedó atrapado. Sigue la flecha.", "message.trap.jerry_trapped_arrow"),
    entry("¡Jerry cayó en una ratonera!", "message.trap.jerry_trapped"),
    entry("Tu compañero ya está liberando a Jerry.", "message.trap.already_rescuing"),
    entry("Ahora Jerry tiene un nuevo amigo.", "message.trap.new_friend"),
    entry("¡Liberaste a Jerry! ¡Corran!", "message.trap.jerry_rescued"),
    entry("Tuffy sigue atrapado. Vuelve a intentarlo.", "message.trap.tuffy_retry"),
    entry("Jerry ya está realizando una misión.", "message.jerry.busy"),
    entry("Jerry encendió la antorcha. Te iluminará durante 3 minutos mientras permanezca cerca.", "message.jerry.torch_lit"),
    entry("Jerry está siguiendo el olor del queso y no permite que lo cargues.", "message.jerry.following_cheese"),
    entry("Tom te hirió y derribó a Jerry. No puedes volver a cargarlo durante 30 segundos.", "message.jerry.carrier_injured"),
    entry("La antorcha de Jerry se apagó.", "message.jerry.torch_out"),
    entry("La expedición fue cancelada, pero Jerry recuperó y te devolvió la herramienta.", "message.jerry.task_cancelled"),
    entry("Jerry necesita: espada de hierro, pico de hierro, 10 quesos y 1 diamante.", "message.jerry.forge_requirements"),
    entry("Jerry no responde", "screen.tomjar.defeat"),
    entry("Órdenes de Spike", "screen.tomjar.spike_commands"),
    entry("SPIKE", "ui.tomjar.spike"),
    entry("EL GUARDIÁN DE JERRY", "ui.tomjar.spike_subtitle"),
    entry("Elige una orden", "ui.tomjar.choose_order"),
    entry("Proteger a Jerry", "ui.tomjar.spike.protect"),
    entry("Seguirme", "ui.tomjar.spike.follow"),
    entry("Guardar el refugio", "ui.tomjar.spike.guard"),
    entry("Encontrar a Jerry", "ui.tomjar.spike.find"),
    entry("Descansar", "ui.tomjar.spike.rest"),
    entry("Intercepta a Tom", "ui.tomjar.spike.protect_detail"),
    entry("Permanece a tu lado", "ui.tomjar.spike.follow_detail"),
    entry("Defiende este punto", "ui.tomjar.spike.guard_detail"),
    entry("Rastrea al ratoncito", "ui.tomjar.spike.find_detail"),
    entry("Recupera vida", "ui.tomjar.spike.rest_detail"),
    entry("Hablar con Jerry", "screen.tomjar.jerry_tasks"),
    entry("JERRY", "ui.tomjar.jerry"),
    entry("ORDEN OCULTA", "ui.tomjar.hidden_order"),
    entry("Espada+pico hierro · 10 quesos · 1 diamante", "ui.tomjar.hidden_order_requirements"),
    entry("Se alejara y volvera con tu recompensa", "ui.tomjar.task_explanation"),
    entry("Talar madera", "ui.tomjar.task.wood"),
    entry("Picar piedra", "ui.tomjar.task.stone"),
    entry("Buscar objetos", "ui.tomjar.task.items"),
    entry("Buscar comida", "ui.tomjar.task.food"),
    entry("Iluminarte", "ui.tomjar.task.light"),
    entry("Forjar la espada legendaria", "ui.tomjar.task.forge"),
    entry("ORDEN", "ui.tomjar.order"),
    entry("Haz clic para elegir", "ui.tomjar.click_to_choose"),
    entry("Desatar a Jerry", "screen.tomjar.rescue"),
    entry("¡TUFFY ATRAPADO!", "ui.tomjar.tuffy_trapped"),
    entry("¡JERRY ATRAPADO!", "ui.tomjar.jerry_trapped"),
    entry("Haz 100 clics para liberarlo", "ui.tomjar.rescue_tuffy"),
    entry("Haz 100 clics antes de que llegue Tom", "ui.tomjar.rescue_jerry"),
    entry("CLIC PARA DESATAR", "ui.tomjar.click_to_untie"),
    entry("JERRY NO RESPONDE", "ui.tomjar.jerry_unresponsive"),
    entry("Todavia puedes traerlo de vuelta", "ui.tomjar.can_revive"),
    entry("Ya no quedan regresos", "ui.tomjar.no_revives"),
    entry("VIDAS", "ui.tomjar.lives"),
    entry("Revivir cuesta 3 corazones", "ui.tomjar.revive_cost"),
    entry("La ultima vida de Jerry se perdio", "ui.tomjar.last_life_lost"),
    entry("REVIVIR A JERRY", "ui.tomjar.revive"),
    entry("-3 corazones", "ui.tomjar.minus_hearts"),
    entry("CERRAR EL MUNDO", "ui.tomjar.close_world"),
    entry("Reiniciar campaña", "ui.tomjar.reset_tooltip"),
    entry("REINICIO DE CREADOR", "ui.tomjar.creator_reset"),
    entry("Reinicia a Tom, Jerry, vidas y misiones.", "ui.tomjar.reset_explanation"),
    entry("Tus bloques, cofres y objetos se conservan.", "ui.tomjar.reset_preserves"),
    entry("REINICIAR CAMPAÑA", "ui.tomjar.reset"),
    entry("CANCELAR", "ui.tomjar.cancel"),
    entry("MISIONES DE JERRY", "ui.tomjar.missions"),
    entry("Sobrevive la primera noche", "ui.tomjar.mission.first_night"),
    entry("Dale queso a Jerry", "ui.tomjar.mission.feed"),
    entry("Crea su armadura de queso", "ui.tomjar.mission.armor"),
    entry("Construye un refugio de queso blindado", "ui.tomjar.mission.fort"),
    entry("Derrota a Tom", "ui.tomjar.mission.defeat_tom"),
    entry("✦ Agáchate + clic derecho en Jerry", "ui.tomjar.hidden_order_hint"),
    entry("TUFFY ATRAPADO", "ui.tomjar.tuffy_trapped_tracker"),
    entry("TOM SE ACERCA", "ui.tomjar.tom_approaches")
  );

  /**
   * Accepts a whole number or a decimal written with a dot or a comma; "2,5 segundos" captures
   * "2,5". The number text is forwarded unchanged rather than reparsed, so the translation
   * receives whichever separator the caller used. Signs or spaces inside the number do not match.
   */
  private static final Pattern DECIMAL_SECONDS = Pattern.compile("^([0-9]+(?:[.,][0-9]+)?) segundos$");
  /**
   * The total is fixed at 3 with spaces around the slash: "2 / 3" captures "2", while "2/3" or any
   * other total falls through.
   */
  private static final Pattern LIVES = Pattern.compile("^(\\d+) / 3$");
  /**
   * Only the spaced form with a total of 100 matches, e.g. "47 / 100" captures "47"; the unspaced
   * HUD form is left to HUD_CLICKS.
   */
  private static final Pattern CLICKS = Pattern.compile("^(\\d+) / 100$");
  /**
   * Requires exactly two spaces on each side of the bullet; "47/100 clics  •  12s" yields "47" and
   * "12" as the two arguments, in that order.
   */
  private static final Pattern HUD_CLICKS = Pattern.compile("^(\\d+)/100 clics  •  (\\d+)s$");
  /**
   * Whole metres only: "12 m" captures "12", and "12.5 m" ends up as literal text.
   */
  private static final Pattern DISTANCE = Pattern.compile("^(\\d+) m$");
  /**
   * The forging and whistle countdowns capture only the trailing whole-second count; the rest of
   * the sentence comes from the translation.
   */
  private static final Pattern FORGING = Pattern.compile("^⚒ Sobrevive mientras Jerry forja • (\\d+) s$");
  private static final Pattern WHISTLE = Pattern.compile("^Craftea y toca el silbato de Spike • (\\d+) s$");
  /**
   * The period word is passed through localizedArgument, so "Campaña colocada en noche 2." yields
   * the campaign_position key with the night argument component and "2".
   */
  private static final Pattern CAMPAIGN_POSITION = Pattern.compile("^Campaña colocada en (noche|día) (\\d+)\\.$");
  /**
   * The closing escaped dot is required, so "No se pudo iniciar el evento 5." captures "5"; the
   * event text is passed raw, not through localizedArgument.
   */
  private static final Pattern EVENT_FAILED = Pattern.compile("^No se pudo iniciar el evento (.+)\\.$");
  /**
   * There is no trailing period in the pattern, so any punctuation after the name stays inside the
   * capture, misses every localizedArgument case and is shown literally.
   */
  private static final Pattern SPAWN_FAILED = Pattern.compile("^No se pudo crear a (.+)$");
  /**
   * Matches any string ending in " invocado.", including names with no argument key; those names
   * stay literal inside the translated sentence.
   */
  private static final Pattern SUMMONED = Pattern.compile("^(.+) invocado\\.$");
  /**
   * Only the three listed names are accepted as the first capture, and both captures are passed
   * raw.
   */
  private static final Pattern ANIMATION = Pattern.compile("^(Tom|Jerry|Spike): animación (.+)\\.$");
  /**
   * The total of 3 nights is fixed in the pattern; only the night number becomes an argument.
   */
  private static final Pattern NIGHT_SURVIVED = Pattern.compile("^Jerry sobrevivió la noche (\\d+) de 3\\. Prepárate para el día siguiente\\.$");
  /**
   * GIVE_TOOL, NEED_TOOL and START_TASK capture phrases such as "un pico" or "talar madera", which
   * localizedArgument maps to argument keys.
   */
  private static final Pattern GIVE_TOOL = Pattern.compile("^Jerry: Buena idea\\. Ahora dame (.+) con clic derecho\\.$");
  private static final Pattern NEED_TOOL = Pattern.compile("^Jerry necesita (.+) para esa tarea\\.$");
  private static final Pattern START_TASK = Pattern.compile("^Jerry salió a (.+)\\. Regresará cuando termine\\.$");
  /**
   * Captures the remaining whole seconds, e.g. "Espera 30 segundos." gives "30".
   */
  private static final Pattern CARRY_COOLDOWN = Pattern.compile("^No puedes cargar a Jerry, estás herido\\. Espera (\\d+) segundos\\.$");
  /**
   * Captures the hit count before the fixed "/5" total.
   */
  private static final Pattern ARM_HIT = Pattern.compile("^Tom golpeó tu brazo \\((\\d+)/5\\)\\.$");
  /**
   * Captures the count and the item text on either side of " × "; the item text is passed raw.
   */
  private static final Pattern RETURNED_REWARD = Pattern.compile("^Jerry regresó con (\\d+) × (.+) y te devolvió la herramienta\\.$");

  /**
   * Only static helpers; no instances are made.
   */
  private LocalizedComponents() {
  }

  /**
   * Tries null, then EXACT, then each pattern from top to bottom, returning on the first full
   * match. Where two patterns could both fit a string, the one listed earlier decides the key.
   * matches() needs the whole string to fit, not just a substring. Captured numbers stay strings,
   * so very large values cannot overflow.
   */
  public static MutableComponent text(String source) {
    // Maps built by Map.ofEntries throw NullPointerException on get(null), so null is handled
    // before the lookup.
    if (source == null) {
      return Component.m_237119_();
    }

    final String exactKey = EXACT.get(source);
    if (exactKey != null) {
      return Component.m_237115_("tomjerrycursed." + exactKey);
    }

    // A single variable is reassigned for each attempt, but each Matcher is created fresh from its
    // pattern, so no match state carries between checks.
    Matcher matcher;
    if ((matcher = DECIMAL_SECONDS.matcher(source)).matches()) {
      return translated("ui.tomjar.seconds", matcher.group(1));
    }
    if ((matcher = LIVES.matcher(source)).matches()) {
      return translated("ui.tomjar.lives_count", matcher.group(1));
    }
    if ((matcher = CLICKS.matcher(source)).matches()) {
      return translated("ui.tomjar.rescue_clicks", matcher.group(1));
    }
    if ((matcher = HUD_CLICKS.matcher(source)).matches()) {
      return translated("ui.tomjar.rescue_hud", matcher.group(1), matcher.group(2));
    }
    if ((matcher = DISTANCE.matcher(source)).matches()) {
      return translated("ui.tomjar.distance", matcher.group(1));
    }
    if ((matcher = FORGING.matcher(source)).matches()) {
      return translated("ui.tomjar.forging", matcher.group(1));
    }
    if ((matcher = WHISTLE.matcher(source)).matches()) {
      return translated("message.story.whistle_countdown", matcher.group(1));
    }
    if ((matcher = CAMPAIGN_POSITION.matcher(source)).matches()) {
      return translated("message.command.campaign_position", localizedArgument(matcher.group(1)), matcher.group(2));
    }
    if ((matcher = EVENT_FAILED.matcher(source)).matches()) {
      return translated("message.command.event_failed", matcher.group(1));
    }
    // Creature names such as "Tom Maldito" become argument keys; any other name stays literal.
    if ((matcher = SPAWN_FAILED.matcher(source)).matches()) {
      return translated("message.command.spawn_failed", localizedArgument(matcher.group(1)));
    }
    if ((matcher = SUMMONED.matcher(source)).matches()) {
      return translated("message.command.summoned", localizedArgument(matcher.group(1)));
    }
    if ((matcher = ANIMATION.matcher(source)).matches()) {
      return translated("message.command.animation", matcher.group(1), matcher.group(2));
    }
    if ((matcher = NIGHT_SURVIVED.matcher(source)).matches()) {
      return translated("message.story.night_survived", matcher.group(1));
    }
    if ((matcher = GIVE_TOOL.matcher(source)).matches()) {
      return translated("message.jerry.give_tool", localizedArgument(matcher.group(1)));
    }
    if ((matcher = NEED_TOOL.matcher(source)).matches()) {
      return translated("message.jerry.need_tool", localizedArgument(matcher.group(1)));
    }
    if ((matcher = START_TASK.matcher(source)).matches()) {
      return translated("message.jerry.task_started", localizedArgument(matcher.group(1)));
    }
    if ((matcher = CARRY_COOLDOWN.matcher(source)).matches()) {
      return translated("message.jerry.carry_cooldown", matcher.group(1));
    }
    if ((matcher = ARM_HIT.matcher(source)).matches()) {
      return translated("message.jerry.arm_hit", matcher.group(1));
    }
    if ((matcher = RETURNED_REWARD.matcher(source)).matches()) {
      return translated("message.jerry.task_reward", matcher.group(1), matcher.group(2));
    }

    // Unmatched strings are shown as literal text.
    return Component.m_237113_(source);
  }

  /**
   * The switch is exact and case-sensitive on the captured text. Every group passed here is
   * mandatory in its pattern, so source is never null; a null would make the switch throw. Unknown
   * text such as "un martillo" returns literal text, so the sentence still renders with the
   * Spanish words embedded.
   */
  private static MutableComponent localizedArgument(String source) {
    final String key = switch (source) {
      case "noche" -> "argument.tomjar.night";
      case "día" -> "argument.tomjar.day";
      case "un hacha" -> "argument.tomjar.axe";
      case "un pico" -> "argument.tomjar.pickaxe";
      case "una pala" -> "argument.tomjar.shovel";
      case "una espada" -> "argument.tomjar.sword";
      case "una antorcha" -> "argument.tomjar.torch";
      case "la herramienta correcta" -> "argument.tomjar.correct_tool";
      case "talar madera" -> "argument.tomjar.wood";
      case "picar piedra" -> "argument.tomjar.stone";
      case "buscar objetos" -> "argument.tomjar.items";
      case "buscar comida" -> "argument.tomjar.food";
      case "trabajar" -> "argument.tomjar.work";
      case "Tom Maldito" -> "argument.tomjar.cursed_tom";
      case "Jerry Amigo" -> "argument.tomjar.friendly_jerry";
      case "Jerry con Armadura de Queso" -> "argument.tomjar.armored_jerry";
      case "Spike Guardián" -> "argument.tomjar.guardian_spike";
      case "Ratonera de queso" -> "argument.tomjar.cheese_trap";
      case "Ratoncito gris" -> "argument.tomjar.gray_mouse";
      case "Gato Sombra" -> "argument.tomjar.shadow_cat";
      case "Gato Óxido" -> "argument.tomjar.rust_cat";
      default -> null;
    };
    return key == null ? Component.m_237113_(source) : Component.m_237115_("tomjerrycursed." + key);
  }

  /**
   * Prefixes the key and forwards the arguments in capture order. Each argument is either a
   * captured String or a component from localizedArgument, e.g. two arguments for rescue_hud and
   * task_reward.
   */
  private static MutableComponent translated(String key, Object... arguments) {
    return Component.m_237110_("tomjerrycursed." + key, arguments);
  }

  /**
   * Keeps the EXACT table short; arguments are the source string first, then the key suffix.
   */
  private static Map.Entry<String, String> entry(String source, String key) {
    return Map.entry(source, key);
  }
}
