// Stand-in for the Workers mod's base worker (the mod is not available here): a recruit that works instead of fighting.
package com.talhanation.workers.entities;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractWorkerEntity extends AbstractRecruitEntity {
    protected AbstractWorkerEntity(EntityType<? extends AbstractWorkerEntity> type, Level level) {
        super(type, level);
    }
}
