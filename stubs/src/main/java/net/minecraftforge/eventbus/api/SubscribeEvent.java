// Stand-in written for running this mod here; not the real game code.
package net.minecraftforge.eventbus.api;

/**
 * Lacks Forge's priority and receiveCanceled.
 */
@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME) @java.lang.annotation.Target(java.lang.annotation.ElementType.METHOD) public @interface SubscribeEvent {
    }
