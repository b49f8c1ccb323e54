// Stand-in for Minecraft's DamageSource (the game is not available here): a damage type with the causing and the direct entity.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    @Nullable
    private final Entity causingEntity;
    @Nullable
    private final Entity directEntity;

    public DamageSource(DamageType type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(DamageType type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    @Nullable
    public Entity m_7639_() { return causingEntity; }

    @Nullable
    public Entity m_7640_() { return directEntity; }

    /**
     * Membership comes from the DamageType's fixed set, not from tags the game loads from data
     * packs.
     */
    public boolean m_269533_(TagKey<DamageType> tag) { return type.tags().contains(tag); }

    @Override
    public String toString() { return "DamageSource (" + type.f_268677_() + ")"; }
}
