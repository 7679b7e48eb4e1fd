// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

// Slots as one container: 0-8 hotbar, 9-35 main, 36-39 armor (feet, legs, chest, head), 40 offhand.
public class Inventory {
    public final Player player;
    public final List<ItemStack> items = emptyList(36);
    public final List<ItemStack> f_35975_ = emptyList(4);
    public final List<ItemStack> offhand = emptyList(1);
    public int selected;

    public Inventory(Player player) { this.player = player; }

    private static List<ItemStack> emptyList(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.f_41583_);
        return Arrays.asList(stacks);
    }

    private List<ItemStack> listFor(int slot) { return slot < 36 ? items : slot < 40 ? f_35975_ : offhand; }
    private int indexIn(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }

    public int m_6643_() { return 41; }
    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < 41 ? listFor(slot).get(indexIn(slot)) : ItemStack.f_41583_; }
    public void setItem(int slot, ItemStack stack) { listFor(slot).set(indexIn(slot), stack); }

    public ItemStack getSelected() { return items.get(selected); }

    // Moves the stack into the main slots (merging first, then empty slots); true when all of it fit.
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
            ItemStack have = items.get(i);
            int room = have.m_41741_() - have.m_41613_();
            // Only the item is compared, so stacks with different tags merge here; the game also
            // needs equal tags and tries the selected slot and the offhand before the rest.
            if (!have.m_41619_() && have.m_150930_(stack.m_41720_()) && room > 0) {
                int moved = Math.min(room, stack.m_41613_());
                have.m_41764_(have.m_41613_() + moved);
                stack.m_41774_(moved);
            }
        }
        for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
            if (items.get(i).m_41619_()) {
                ItemStack part = stack.m_41777_();
                part.m_41764_(Math.min(stack.m_41613_(), stack.m_41741_()));
                items.set(i, part);
                stack.m_41774_(part.m_41613_());
            }
        }
        return stack.m_41619_();
    }

    public CompoundTag save(CompoundTag tag) {
        for (int slot = 0; slot < 41; slot++) {
            ItemStack stack = m_8020_(slot);
            // The game writes a list instead, each stack tagged with a slot byte: armour from 100,
            // offhand at 150.
            if (!stack.m_41619_()) tag.m_128365_("Slot" + slot, stack.m_41739_(new CompoundTag()));
        }
        tag.m_128405_("Selected", selected);
        return tag;
    }

    public void load(CompoundTag tag) {
        for (int slot = 0; slot < 41; slot++)
            setItem(slot, tag.m_128441_("Slot" + slot) ? ItemStack.m_41712_(tag.m_128469_("Slot" + slot)) : ItemStack.f_41583_);
        selected = tag.m_128451_("Selected");
    }
}
