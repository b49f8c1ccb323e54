/*
 * Spawns a randomly generated NPC of this item's nation when used on a block. The use handler
 * looks up the nation, then rolls gender, name, skin index and role from one Random. It places the
 * entity in the cell beside the clicked face, runs m_6518_ with SPAWN_EGG, and adds the NPC to the
 * server level.
 */
package me.cysano.nativesandromans.item;

import java.util.Random;

import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.NationSkinProfiles;
import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.manager.NpcSpawner;
import me.cysano.nativesandromans.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class NpcSpawnEggItem extends Item {
    private final String nationId;

    public NpcSpawnEggItem(String nationId, Properties props) {
        super(props);
        this.nationId = nationId;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // When f_46443_ is true it reports SUCCESS without spawning; the ServerLevel cast below
        // depends on this early return.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        ServerLevel serverLevel = (ServerLevel) level;
        BlockPos pos = context.m_8083_();
        Direction face = context.m_43719_();
        // The NPC appears in the cell next to the clicked face, centred on x and z.
        BlockPos spawnPos = pos.m_121945_(face);

        NpcEntity npc = ModEntities.NPC.get().m_20615_(serverLevel);
        // If creating the entity or looking up the nation fails, the method returns FAIL before
        // any item is used.
        if (npc == null) return InteractionResult.FAIL;

        Nation nation = NationRegistry.get(nationId);
        if (nation == null) return InteractionResult.FAIL;

        // A new Random is made for each use; gender is rolled first because both the name and the
        // skin count depend on it.
        Random random = new Random();
        boolean male = random.nextBoolean();

        npc.setNationId(nationId);
        npc.setMale(male);
        npc.setNpcName(nation.getRandomName(random, male));
        // nextInt needs a positive bound, so count must return at least 1 for this nation and
        // gender.
        npc.setSkinIndex(random.nextInt(
                NationSkinProfiles.count(nation, male)));
        NpcSpawner.assignRandomRole(npc, nation, random);

        npc.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5,
                random.nextFloat() * 360f, 0f);
        npc.m_6518_(serverLevel, serverLevel.m_6436_(spawnPos),
                MobSpawnType.SPAWN_EGG, null, null);
        serverLevel.m_7967_(npc);

        // Shrinks the stack by one unless the context player's m_150110_().f_35937_ flag is set.
        if (!context.m_43723_().m_150110_().f_35937_) {
            context.m_43722_().m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }

    public String getNationId() { return nationId; }
}
