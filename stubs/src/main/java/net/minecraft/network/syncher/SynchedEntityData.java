// Stand-in written for running this mod here; not the real game code.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    // Highest id handed out per entity class; a subclass continues after its nearest superclass.
    private static final Map<Class<?>, Integer> LAST_IDS = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> type, EntityDataSerializer<T> serializer) {
        synchronized (LAST_IDS) {
            int last = -1;
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                if (LAST_IDS.containsKey(c)) { last = LAST_IDS.get(c); break; }
            }
            // No upper bound here; the game throws once an id would pass 254.
            LAST_IDS.put(type, last + 1);
            return new EntityDataAccessor<>(last + 1, serializer);
        }
    }

    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        if (values.containsKey(accessor.m_135015_())) throw new IllegalArgumentException("Duplicate id value for " + accessor.m_135015_() + "!");
        values.put(accessor.m_135015_(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.m_135015_())) throw new IllegalArgumentException("Unknown synched data " + accessor + " in " + entity);
        return (T) values.get(accessor.m_135015_());
    }

    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        if (!Objects.equals(m_135370_(accessor), value)) {
            // Marks nothing for sending, unlike the game, which also flags the value dirty so it
            // syncs to clients.
            values.put(accessor.m_135015_(), value);
            entity.m_7350_(accessor);
        }
    }
}
