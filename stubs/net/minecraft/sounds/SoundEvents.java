// Stand-in for Minecraft's SoundEvents (the game is not available here): the vanilla sounds the mod names, under their vanilla ids.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Creates one SoundEvent per id in the minecraft namespace when the class loads and registers each
 * with Forge's sound registry; only these few of the game's sounds exist here.
 */
public final class SoundEvents {
    public static final SoundEvent f_11668_ = register("block.anvil.land");
    public static final SoundEvent f_11671_ = register("block.anvil.use");
    public static final SoundEvent f_11672_ = register("item.armor.equip_chain");
    public static final SoundEvent f_11673_ = register("item.armor.equip_diamond");
    public static final SoundEvent f_11676_ = register("item.armor.equip_gold");
    public static final SoundEvent f_11677_ = register("item.armor.equip_iron");
    public static final SoundEvent f_11678_ = register("item.armor.equip_leather");
    public static final SoundEvent f_11687_ = register("entity.arrow.shoot");
    public static final SoundEvent f_11700_ = register("block.bell.resonate");
    public static final SoundEvent f_11713_ = register("item.book.page_turn");
    public static final SoundEvent f_11937_ = register("block.fire.extinguish");
    public static final SoundEvent f_12013_ = register("entity.item_frame.add_item");
    public static final SoundEvent f_12275_ = register("entity.player.levelup");
    public static final SoundEvent f_12308_ = register("entity.pillager.celebrate");
    /**
     * The note-block bell and button-click sounds are wrapped as direct holders, whereas the game
     * hands out registry reference holders for them.
     */
    public static final Holder<SoundEvent> f_12355_ = Holder.m_205709_(register("block.note_block.bell"));
    public static final SoundEvent f_12382_ = register("entity.skeleton.shoot");
    public static final SoundEvent f_12404_ = register("particle.soul_escape");
    public static final Holder<SoundEvent> f_12490_ = Holder.m_205709_(register("ui.button.click"));
    public static final SoundEvent f_12496_ = register("ui.toast.challenge_complete");
    public static final SoundEvent f_12520_ = register("item.trident.throw");
    public static final SoundEvent f_12563_ = register("entity.wither.spawn");
    public static final SoundEvent f_12630_ = register("block.wood.break");
    public static final SoundEvent f_12635_ = register("block.wood.place");
    public static final SoundEvent f_12639_ = register("block.wool.break");
    public static final SoundEvent f_12642_ = register("block.wool.place");
    public static final SoundEvent f_144243_ = register("block.amethyst_block.chime");
    public static final SoundEvent f_215762_ = register("entity.warden.heartbeat");
    public static final SoundEvent f_276532_ = register("entity.sniffer.sniffing");

    private SoundEvents() {}

    private static SoundEvent register(String id) {
        ResourceLocation location = new ResourceLocation("minecraft", id);
        SoundEvent event = SoundEvent.m_262824_(location);
        ForgeRegistries.SOUND_EVENTS.register(location, event);
        return event;
    }
}
