// Stand-in for the Workers mod's animal farmer (the mod is not available here): a plain worker.
package com.talhanation.workers.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class AnimalFarmerEntity extends AbstractWorkerEntity {
    public AnimalFarmerEntity(EntityType<? extends AbstractWorkerEntity> type, Level level) {
        super(type, level);
    }
}
