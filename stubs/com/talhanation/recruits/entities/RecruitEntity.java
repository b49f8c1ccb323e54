// Stand-in for the Recruits mod's recruit unit (the mod is not available here): a plain recruit.
package com.talhanation.recruits.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class RecruitEntity extends AbstractRecruitEntity {
    public RecruitEntity(EntityType<? extends AbstractRecruitEntity> type, Level level) {
        super(type, level);
    }
}
