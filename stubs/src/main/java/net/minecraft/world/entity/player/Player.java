// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayDeque;
import java.util.Deque;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    // What reaches the player's screen and ears, in order: ChatLine and HeardSound; the host drains it.
    public record ChatLine(Component text, boolean actionBar) { }
    public record HeardSound(SoundEvent sound, SoundSource source, float volume, float pitch) { }
    /**
     * Lines and sounds only queue here for the host to read; in the game a server player sends
     * them on to its client.
     */
    public final Deque<Object> delivered = new ArrayDeque<>();

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = gameProfile;
        m_20084_(gameProfile.getId());
    }

    public GameProfile m_36316_() { return gameProfile; }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public ItemCooldowns m_36335_() { return cooldowns; }

    public abstract boolean m_7500_();
    public abstract boolean m_5833_();

    public void m_5661_(Component message, boolean actionBar) { delivered.add(new ChatLine(message, actionBar)); }
    public void m_213846_(Component message) { delivered.add(new ChatLine(message, false)); }
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) { delivered.add(new HeardSound(sound, source, volume, pitch)); }

    // Hands and armour live in the inventory: main hand is the selected hotbar slot.
    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET -> inventory.f_35975_.get(0);
            case LEGS -> inventory.f_35975_.get(1);
            case CHEST -> inventory.f_35975_.get(2);
            case HEAD -> inventory.f_35975_.get(3);
        };
    }
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET -> inventory.f_35975_.set(0, stack);
            case LEGS -> inventory.f_35975_.set(1, stack);
            case CHEST -> inventory.f_35975_.set(2, stack);
            case HEAD -> inventory.f_35975_.set(3, stack);
        }
    }

    // Throws the stack from eye height; null when there is nothing to drop.
    public ItemEntity m_36176_(ItemStack stack, boolean throwRandomly) {
        // throwRandomly is ignored and the item keeps the small random push ItemEntity gives it;
        // the game throws it along the look direction, or in a random direction when asked.
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3D, m_20189_(), stack);
        item.m_32010_(40);
        if (!m_9236_().m_5776_()) m_9236_().m_7967_(item);
        return item;
    }

    @Override public void m_8119_() {
        super.m_8119_();
        cooldowns.tick();
        // A living, non-spectating player touches what lies within a block around him (half a block up and down).
        if (m_6084_() && !m_5833_()) {
            for (Entity e : m_9236_().m_6443_(Entity.class, m_20191_().m_82377_(1.0D, 0.5D, 1.0D), e -> e != this)) {
                if (!e.m_213877_()) e.m_6123_(this);
            }
        }
    }

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.save(new CompoundTag()));
        // The game keeps this flag as instabuild inside an abilities compound, not at the top of
        // the tag.
        tag.m_128379_("Instabuild", abilities.f_35937_);
    }

    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.load(tag.m_128469_("Inventory"));
        abilities.f_35937_ = tag.m_128471_("Instabuild");
    }
}
