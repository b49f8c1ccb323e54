// Stand-in for the Workers mod's courier (the mod is not available here): a plain worker.
package com.talhanation.workers.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class CourierEntity extends AbstractWorkerEntity {
    public CourierEntity(EntityType<? extends AbstractWorkerEntity> type, Level level) {
        super(type, level);
    }
}
