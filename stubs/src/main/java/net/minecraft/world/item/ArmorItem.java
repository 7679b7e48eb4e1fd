// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item {
    private final Type type;

    public ArmorItem(ArmorMaterial material, Type type, Properties properties) {
        super(properties.m_41503_(material.m_266425_(type)));
        this.type = type;
    }

    public Type getType() { return type; }

    // Right-click puts the piece on when that armour slot is empty.
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        EquipmentSlot slot = switch (type) {
            case HELMET -> EquipmentSlot.HEAD;
            case CHESTPLATE -> EquipmentSlot.CHEST;
            case LEGGINGS -> EquipmentSlot.LEGS;
            case BOOTS -> EquipmentSlot.FEET;
        };
        // The game swaps a worn piece with the one in hand; here an occupied slot leaves both
        // where they are.
        if (!player.getItemBySlot(slot).m_41619_()) return InteractionResultHolder.m_19098_(stack);
        player.m_8061_(slot, stack);
        player.setItemInHand(hand, ItemStack.f_41583_);
        return InteractionResultHolder.m_19090_(ItemStack.f_41583_);
    }

    public enum Type { HELMET, CHESTPLATE, LEGGINGS, BOOTS }
}
