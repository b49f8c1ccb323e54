// Stand-in for the Recruits mod's horseman unit (the mod is not available here): a plain recruit.
package com.talhanation.recruits.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class HorsemanEntity extends AbstractRecruitEntity {
    public HorsemanEntity(EntityType<? extends AbstractRecruitEntity> type, Level level) {
        super(type, level);
    }
}
