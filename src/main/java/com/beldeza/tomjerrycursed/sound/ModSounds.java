/*
 * Declares the mod's sound events on a Forge deferred register under the "tomjerrycursed"
 * namespace, so each SoundEvent is built only when the register runs during registry setup rather
 * than when this class loads. Each public field is a RegistryObject handle that resolves to its
 * event once registration has happened. All fields but one go through the private register helper,
 * and every entry uses the same namespace for its id.
 */
package com.beldeza.tomjerrycursed.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {

    /**
     * Entries must be added before the register fires; here they all are added by this class's
     * static initializers, in field order.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "tomjerrycursed");

    /**
     * Written out in full, but it builds the same namespaced id and SoundEvent that the register
     * helper below would produce for this name.
     */
    public static final RegistryObject<SoundEvent> TOM_NEARBY_THEME = SOUND_EVENTS.register(
            "tom_nearby_theme",
            () -> SoundEvent.m_262824_(new ResourceLocation("tomjerrycursed", "tom_nearby_theme"))
    );
    /**
     * The name is both the registry path and the id path; adding a second entry with an existing
     * name makes the deferred register reject the duplicate.
     */
    public static final RegistryObject<SoundEvent> JERRY_HURT = register("jerry_hurt");
    public static final RegistryObject<SoundEvent> JERRY_DEATH = register("jerry_death");
    public static final RegistryObject<SoundEvent> JERRY_TRAPPED = register("jerry_trapped");
    public static final RegistryObject<SoundEvent> JERRY_DEVOUR_SCREAM = register("jerry_devour_scream");
    public static final RegistryObject<SoundEvent> TOM_HURT = register("tom_hurt");
    public static final RegistryObject<SoundEvent> TOM_DEATH = register("tom_death");
    public static final RegistryObject<SoundEvent> TOM_PLACE_TRAP = register("tom_place_trap");
    public static final RegistryObject<SoundEvent> JERRY_SNIFF = register("jerry_sniff");
    public static final RegistryObject<SoundEvent> TOM_GRAB = register("tom_grab");
    public static final RegistryObject<SoundEvent> TOM_BITE = register("tom_bite");
    public static final RegistryObject<SoundEvent> TOM_SWALLOW = register("tom_swallow");
    public static final RegistryObject<SoundEvent> JERRY_REVIVE = register("jerry_revive");
    public static final RegistryObject<SoundEvent> TOM_BONE_CRACK = register("tom_bone_crack");
    public static final RegistryObject<SoundEvent> TOM_RETALIATION_GROWL = register("tom_retaliation_growl");
    public static final RegistryObject<SoundEvent> CARTOON_BODY_IMPACT = register("cartoon_body_impact");
    public static final RegistryObject<SoundEvent> LEGENDARY_FORGE = register("legendary_forge");
    public static final RegistryObject<SoundEvent> TOM_CREEPY_PURR = register("tom_creepy_purr");
    public static final RegistryObject<SoundEvent> FUSION_CURSED_THEME = register("fusion_cursed_theme");
    public static final RegistryObject<SoundEvent> SPIKE_WHISTLE = register("spike_whistle");
    public static final RegistryObject<SoundEvent> TOM_ORIGINAL_IMPACT = register("tom_original_impact");
    public static final RegistryObject<SoundEvent> TOM_HUNT_STEP = register("tom_hunt_step");
    public static final RegistryObject<SoundEvent> TOM_TELEPORT_STINGER = register("tom_teleport_stinger");
    public static final RegistryObject<SoundEvent> TOM_JAW_SNAP = register("tom_jaw_snap");
    public static final RegistryObject<SoundEvent> TOM_PREDATOR_SCREECH = register("tom_predator_screech");
    public static final RegistryObject<SoundEvent> FUSION_FLAT_SCURRY = register("fusion_flat_scurry");
    public static final RegistryObject<SoundEvent> GUARDIAN_UNLOCK = register("guardian_unlock");

    /**
     * The supplier lambda captures the name and delays creating the SoundEvent until the register
     * calls it, keeping construction inside the registration phase.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("tomjerrycursed", name)));
    }

    /**
     * Private so the class is only a holder of static handles.
     */
    private ModSounds() {
    }
}
