/*
 * Holds a deferred register for the "tomjerrycursed" namespace and six entity type entries, each
 * built lazily by a supplier from an entity constructor and a mob category. Five entries use
 * MobCategory.CREATURE. Only the yarn ball uses MobCategory.MISC and adds an m_20717_ call. The
 * RegistryObject fields resolve only after the register has run, so get() on them belongs in later
 * lifecycle code such as ModEntityAttributes.
 */
package com.beldeza.tomjerrycursed.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "tomjerrycursed");

    public static final RegistryObject<EntityType<TomMalditoEntity>> TOM_MALDITO =
            ENTITY_TYPES.register("tom_maldito", () -> EntityType.Builder.m_20704_(TomMalditoEntity::new, MobCategory.CREATURE)
                    .m_20699_(1.05F, 2.85F)
                    .m_20702_(12)
                    .m_20712_("tomjerrycursed:tom_maldito"));

    public static final RegistryObject<EntityType<JerryAmigoEntity>> JERRY_AMIGO =
            ENTITY_TYPES.register("jerry_amigo", () -> EntityType.Builder.m_20704_(JerryAmigoEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.558F, 1.548F)
                    .m_20702_(10)
                    .m_20712_("tomjerrycursed:jerry_amigo"));

    /**
     * JERRY_ARMADURA reuses JerryAmigoEntity::new and the same values as JERRY_AMIGO, so both
     * types build the same class. ArmaduraQuesoItem tells them apart only by comparing an entity's
     * type to this entry.
     */
    public static final RegistryObject<EntityType<JerryAmigoEntity>> JERRY_ARMADURA =
            ENTITY_TYPES.register("jerry_armadura", () -> EntityType.Builder.m_20704_(JerryAmigoEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.558F, 1.548F)
                    .m_20702_(10)
                    .m_20712_("tomjerrycursed:jerry_armadura"));

    public static final RegistryObject<EntityType<SpikeGuardianEntity>> SPIKE_GUARDIAN =
            ENTITY_TYPES.register("spike_guardian", () -> EntityType.Builder.m_20704_(SpikeGuardianEntity::new, MobCategory.CREATURE)
                    .m_20699_(1.05F, 2.15F)
                    .m_20702_(12)
                    .m_20712_("tomjerrycursed:spike_guardian"));

    public static final RegistryObject<EntityType<TrampaQuesoEntity>> TRAMPA_QUESO =
            ENTITY_TYPES.register("trampa_queso", () -> EntityType.Builder.m_20704_(TrampaQuesoEntity::new, MobCategory.CREATURE)
                    .m_20699_(1.80F, 0.65F)
                    .m_20702_(12)
                    .m_20712_("tomjerrycursed:trampa_queso"));

    /**
     * The explicit <YarnBallProjectile> type argument on m_20704_ ties the builder to the
     * projectile class. This is the one entry with MobCategory.MISC and an m_20717_(10) step.
     */
    public static final RegistryObject<EntityType<YarnBallProjectile>> YARN_BALL =
            ENTITY_TYPES.register("yarn_ball", () -> EntityType.Builder.<YarnBallProjectile>m_20704_(YarnBallProjectile::new, MobCategory.MISC)
                    .m_20699_(0.68F, 0.68F)
                    .m_20702_(8)
                    .m_20717_(10)
                    .m_20712_("tomjerrycursed:yarn_ball"));

    /**
     * Holds only static registry fields and is never instantiated.
     */
    private ModEntities() {
    }
}
