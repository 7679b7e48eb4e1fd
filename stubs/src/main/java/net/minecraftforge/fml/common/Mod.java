// Stand-in written for running this mod here; not the real game code.
package net.minecraftforge.fml.common;

import net.minecraftforge.api.distmarker.Dist;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME) @java.lang.annotation.Target(java.lang.annotation.ElementType.TYPE) public @interface Mod {
    /**
     * Bus has no bus() method here, unlike Forge's, which supplies each bus.
     */
    String value(); @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME) @java.lang.annotation.Target(java.lang.annotation.ElementType.TYPE) @interface EventBusSubscriber { String modid() default ""; Bus bus() default Bus.FORGE; Dist[] value() default { Dist.CLIENT, Dist.DEDICATED_SERVER }; enum Bus { FORGE, MOD } } }
