// Stand-in for the Workers mod's cook (the mod is not available here): a plain worker.
package com.talhanation.workers.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class CookEntity extends AbstractWorkerEntity {
    public CookEntity(EntityType<? extends AbstractWorkerEntity> type, Level level) {
        super(type, level);
    }
}
