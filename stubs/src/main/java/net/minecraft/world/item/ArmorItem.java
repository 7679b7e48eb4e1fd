// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    private final ArmorMaterial material;
    private final Type type;

    public ArmorItem(ArmorMaterial material, Type type, Properties properties) {
        super(properties.m_41503_(material.m_266425_(type)));
        this.material = material;
        this.type = type;
    }

    public ArmorMaterial getMaterial() { return material; }
    public Type getType() { return type; }

    // Right-click puts the piece on when that armour slot is empty.
    @Override
    public net.minecraft.world.InteractionResultHolder<ItemStack> m_7203_(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        net.minecraft.world.entity.EquipmentSlot slot = switch (type) {
            case HELMET -> net.minecraft.world.entity.EquipmentSlot.HEAD;
            case CHESTPLATE -> net.minecraft.world.entity.EquipmentSlot.CHEST;
            case LEGGINGS -> net.minecraft.world.entity.EquipmentSlot.LEGS;
            case BOOTS -> net.minecraft.world.entity.EquipmentSlot.FEET;
        };
        if (!player.getItemBySlot(slot).m_41619_()) return net.minecraft.world.InteractionResultHolder.m_19098_(stack);
        player.m_8061_(slot, stack);
        player.setItemInHand(hand, ItemStack.f_41583_);
        return net.minecraft.world.InteractionResultHolder.m_19090_(ItemStack.f_41583_);
    }

    public enum Type { HELMET, CHESTPLATE, LEGGINGS, BOOTS }
}
