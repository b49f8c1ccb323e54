/*
 * Keeps an insertion-ordered map of settlement controllers, keyed by id, in the overworld's
 * saved-data storage, so every dimension sees one shared copy. get loads or creates it, load
 * rebuilds the map from the "Controllers" compound, and m_7176_ writes each controller back under
 * its id. add and remove mark the data dirty only when the map actually changes; assigning a
 * Controller's public fields does not mark it dirty.
 */
package me.cysano.nativesandromans.data.save;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class SettlementSavedData extends SavedData {
    private static final String DATA_NAME = "nativesandromans_settlements";
    private final Map<String, Controller> controllers = new LinkedHashMap<>();

    public static final class Controller {
        /**
         * A controller is enabled by default; nextSpawn is a plain tick-style long that load and
         * save carry through unchanged.
         */
        public final String id; public String dimension; public BlockPos center; public int radius; public String nationId; public String regionId; public boolean enabled = true; public long nextSpawn;
        /**
         * Stores an immutable copy of center, and turns a null regionId into an empty string so
         * saving never writes null.
         */
        public Controller(String id, String dimension, BlockPos center, int radius, String nationId, String regionId){this.id=id;this.dimension=dimension;this.center=center.m_7949_();this.radius=radius;this.nationId=nationId;this.regionId=regionId==null?"":regionId;}
    }

    /**
     * Always goes through the overworld's data storage, loading from disk on first access or
     * creating an empty instance.
     */
    public static SettlementSavedData get(MinecraftServer server){return server.m_129783_().m_8895_().m_164861_(SettlementSavedData::load, SettlementSavedData::new, DATA_NAME);}
    /**
     * A tag without an "Enabled" key loads as enabled. Other missing keys read back as empty
     * strings or zero, and the packed Center long is unpacked with BlockPos.
     */
    public static SettlementSavedData load(CompoundTag tag){SettlementSavedData d=new SettlementSavedData();CompoundTag c=tag.m_128469_("Controllers");for(String id:c.m_128431_()){CompoundTag t=c.m_128469_(id);Controller ct=new Controller(id,t.m_128461_("Dimension"),BlockPos.m_122022_(t.m_128454_("Center")),t.m_128451_("Radius"),t.m_128461_("Nation"),t.m_128461_("Region"));ct.enabled=!t.m_128441_("Enabled")||t.m_128471_("Enabled");ct.nextSpawn=t.m_128454_("NextSpawn");d.controllers.put(id,ct);}return d;}

    /**
     * Fills the tag that is passed in rather than root, nesting one compound per controller under
     * "Controllers".
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag){CompoundTag root=new CompoundTag();controllers.forEach((id,c)->{CompoundTag t=new CompoundTag();t.m_128359_("Dimension",c.dimension);t.m_128356_("Center",c.center.m_121878_());t.m_128405_("Radius",c.radius);t.m_128359_("Nation",c.nationId);t.m_128359_("Region",c.regionId);t.m_128379_("Enabled",c.enabled);t.m_128356_("NextSpawn",c.nextSpawn);root.m_128365_(id,t);});tag.m_128365_("Controllers",root);return tag;}

    /**
     * all() returns a read-only view of the live map, so it reflects later adds and removes.
     */
    public Controller get(String id){return controllers.get(id);} public Collection<Controller> all(){return Collections.unmodifiableCollection(controllers.values());}
    /**
     * A duplicate id is rejected without replacing the existing controller.
     */
    public boolean add(Controller c){if(controllers.containsKey(c.id))return false;controllers.put(c.id,c);m_77762_();return true;}
    public boolean remove(String id){if(controllers.remove(id)==null)return false;m_77762_();return true;}
}
