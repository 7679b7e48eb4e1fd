// Stand-in written for running this mod here; not the real game code.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11668_ = sound("block.anvil.land");
    public static final SoundEvent f_11678_ = sound("item.armor.equip_generic");
    public static final SoundEvent f_11912_ = sound("entity.generic.eat");
    public static final Holder.Reference<SoundEvent> f_12209_ = new Holder.Reference<>(sound("block.note_block.bass"));
    public static final Holder.Reference<SoundEvent> f_12210_ = new Holder.Reference<>(sound("block.note_block.bell"));
    public static final SoundEvent f_12311_ = sound("block.piston.contract");
    public static final SoundEvent f_12312_ = sound("block.piston.extend");
    public static final SoundEvent f_12388_ = sound("entity.ravager.roar");
    public static final SoundEvent f_12473_ = sound("entity.snowball.throw");
    public static final SoundEvent f_12496_ = sound("ui.toast.challenge_complete");
    public static final SoundEvent f_12617_ = sound("entity.wolf.ambient");
    public static final SoundEvent f_12618_ = sound("entity.wolf.death");
    public static final SoundEvent f_12619_ = sound("entity.wolf.growl");
    public static final SoundEvent f_12621_ = sound("entity.wolf.hurt");
    public static final SoundEvent f_12622_ = sound("entity.wolf.pant");
    public static final SoundEvent f_12632_ = sound("block.wooden_button.click_on");
    public static final SoundEvent f_12641_ = sound("block.wool.hit");
    public static final SoundEvent f_12642_ = sound("block.wool.place");

    private SoundEvents() { }

    /**
     * These are never registered, unlike the game's sound events, which go into the sound
     * registry.
     */
    private static SoundEvent sound(String id) { return SoundEvent.m_262824_(new ResourceLocation("minecraft", id)); }
}
