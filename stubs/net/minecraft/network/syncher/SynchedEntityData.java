// Stand-in for Minecraft's SynchedEntityData (the game is not available here): an entity's data slots, keyed by accessor id.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

/**
 * Slot values live in a plain map keyed by accessor id, with nothing queued for sending.
 */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** Ids follow on from the highest id of the nearest superclass that defined any, as in the game. */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        synchronized (LAST_ID) {
            int id;
            if (LAST_ID.containsKey(owner)) {
                id = LAST_ID.get(owner) + 1;
            } else {
                int base = -1;
                for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                    if (LAST_ID.containsKey(c)) {
                        base = LAST_ID.get(c);
                        break;
                    }
                }
                id = base + 1;
            }
            if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
            LAST_ID.put(owner, id);
            return new EntityDataAccessor<>(id, serializer);
        }
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        int id = key.m_135015_();
        if (values.containsKey(id)) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
        values.put(id, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        int id = key.m_135015_();
        if (!values.containsKey(id)) throw new IllegalArgumentException("Unknown data value id " + id + " for " + entity.getClass().getSimpleName());
        return (T) values.get(id);
    }

    /**
     * Unlike the game, a changed value here neither calls the entity's onSyncedDataUpdated nor
     * marks the data dirty.
     */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        int id = key.m_135015_();
        if (!values.containsKey(id)) throw new IllegalArgumentException("Unknown data value id " + id + " for " + entity.getClass().getSimpleName());
        Object old = values.get(id);
        if (old == null ? value != null : !old.equals(value) || old instanceof net.minecraft.world.item.ItemStack) {
            values.put(id, key.m_135016_().m_7020_(value));
        }
    }
}
