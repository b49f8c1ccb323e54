/*
 * Writes a fixed shield design for a nation into a shield ItemStack, but only for items whose
 * registry key passes a namespace and path check. apply filters the stack, asks designFor for the
 * nation's colors and charge pattern, then uses layer to build a tag with a base color and two
 * pattern layers. It stores that tag under BlockEntityTag on the same stack. designFor is a pure
 * lookup table with a default design, and Design holds one row of it. No state is kept between
 * calls.
 */
package me.cysano.nativesandromans.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class NationShieldHeraldry {

    private static final String BLOCK_ENTITY_TAG = "BlockEntityTag";

    /**
     * field fills the base and rim colors the first pattern layer. charge colors the second layer,
     * whose pattern code is held in pattern.
     */
    private record Design(DyeColor field, DyeColor rim, DyeColor charge, String pattern) {}

    private NationShieldHeraldry() {}

    public static ItemStack apply(String nationId, ItemStack shield) {
        // A null stack is returned as null, and a stack for which m_41619_ is true comes back
        // untouched.
        if (shield == null || shield.m_41619_()) {
            return shield;
        }

        // Only items whose key has an m_135827_ equal to the fixed namespace string and an
        // m_135815_ containing "shield" get heraldry. Any other item, or one with no registry key,
        // is returned unchanged.
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(shield.m_41720_());
        if (itemId == null || !itemId.m_135827_().equals("magistuarmory")
                || !itemId.m_135815_().contains("shield")) {
            return shield;
        }

        Design design = designFor(nationId);
        CompoundTag heraldry = new CompoundTag();
        // Base stores the m_41060_ value of the field color, not the enum name.
        heraldry.m_128405_("Base", design.field().m_41060_());

        // Layers are written in list order: first the "bo" layer in the rim color, then the
        // nation's pattern in its charge color, so the charge entry always follows the rim entry.
        ListTag patterns = new ListTag();
        patterns.add(layer("bo", design.rim()));
        patterns.add(layer(design.pattern(), design.charge()));
        heraldry.m_128365_("Patterns", patterns);
        shield.m_41784_().m_128365_(BLOCK_ENTITY_TAG, heraldry);
        // Returns the same stack instance that was passed in, now carrying the design.
        return shield;
    }

    /**
     * Builds one Patterns entry, with the pattern code under Pattern and the color's m_41060_
     * value under Color.
     */
    private static CompoundTag layer(String pattern, DyeColor color) {
        CompoundTag layer = new CompoundTag();
        layer.m_128359_("Pattern", pattern);
        layer.m_128405_("Color", color.m_41060_());
        return layer;
    }

    /**
     * Switching on a null id throws NullPointerException. Ids without a case, including italia and
     * every native nation other than teotihuacan, get the default brown field, black rim and white
     * swords. Different ids may share a design: gallia_narbonensis and moesia_inferior both get a
     * red field, yellow rim and yellow horse.
     */
    private static Design designFor(String nationId) {
        return switch (nationId) {
            case "sicilia" -> d(DyeColor.YELLOW, DyeColor.RED, DyeColor.RED, "sun");
            case "corsica_et_sardinia" -> d(DyeColor.BROWN, DyeColor.WHITE, DyeColor.WHITE, "snake");
            case "macedonia" -> d(DyeColor.RED, DyeColor.YELLOW, DyeColor.YELLOW, "sun");
            case "epirus" -> d(DyeColor.GREEN, DyeColor.YELLOW, DyeColor.YELLOW, "bull");
            case "achaea" -> d(DyeColor.BLUE, DyeColor.WHITE, DyeColor.YELLOW, "sun");
            case "britannia" -> d(DyeColor.BLUE, DyeColor.WHITE, DyeColor.WHITE, "horse");
            case "caledonia" -> d(DyeColor.GREEN, DyeColor.WHITE, DyeColor.WHITE, "tree");
            case "hispania_tarraconensis" -> d(DyeColor.YELLOW, DyeColor.RED, DyeColor.RED, "horse");
            case "hispania_baetica" -> d(DyeColor.RED, DyeColor.YELLOW, DyeColor.YELLOW, "bull");
            case "hispania_lusitania" -> d(DyeColor.BLACK, DyeColor.RED, DyeColor.WHITE, "swords");
            case "gallia_aquitania" -> d(DyeColor.BLUE, DyeColor.YELLOW, DyeColor.YELLOW, "horse");
            case "gallia_narbonensis" -> d(DyeColor.RED, DyeColor.YELLOW, DyeColor.YELLOW, "horse");
            case "gallia_lugdunensis" -> d(DyeColor.BLUE, DyeColor.WHITE, DyeColor.YELLOW, "tree");
            case "gallia_belgica" -> d(DyeColor.RED, DyeColor.WHITE, DyeColor.YELLOW, "bull");
            case "germania_superior" -> d(DyeColor.BLACK, DyeColor.RED, DyeColor.WHITE, "dragon");
            case "germania_inferior" -> d(DyeColor.BLACK, DyeColor.WHITE, DyeColor.WHITE, "eagle");
            case "dacia" -> d(DyeColor.BLUE, DyeColor.YELLOW, DyeColor.YELLOW, "dragon");
            case "pannonia_superior" -> d(DyeColor.BLACK, DyeColor.RED, DyeColor.YELLOW, "horse");
            case "pannonia_inferior" -> d(DyeColor.RED, DyeColor.WHITE, DyeColor.WHITE, "swords");
            case "moesia_superior" -> d(DyeColor.BLUE, DyeColor.YELLOW, DyeColor.YELLOW, "eagle");
            case "moesia_inferior" -> d(DyeColor.RED, DyeColor.YELLOW, DyeColor.YELLOW, "horse");
            case "dalmatia" -> d(DyeColor.RED, DyeColor.WHITE, DyeColor.WHITE, "tower");
            case "noricum" -> d(DyeColor.GREEN, DyeColor.BLACK, DyeColor.WHITE, "swords");
            case "raetia" -> d(DyeColor.WHITE, DyeColor.RED, DyeColor.RED, "bull");
            case "thracia" -> d(DyeColor.PURPLE, DyeColor.YELLOW, DyeColor.YELLOW, "horse");
            case "asia" -> d(DyeColor.PURPLE, DyeColor.YELLOW, DyeColor.YELLOW, "lion1");
            case "galatia" -> d(DyeColor.RED, DyeColor.YELLOW, DyeColor.YELLOW, "swords");
            case "bithynia_et_pontus" -> d(DyeColor.RED, DyeColor.YELLOW, DyeColor.YELLOW, "bull");
            case "cilicia" -> d(DyeColor.RED, DyeColor.BLACK, DyeColor.YELLOW, "tower");
            case "lycia_et_pamphylia" -> d(DyeColor.LIGHT_BLUE, DyeColor.WHITE, DyeColor.YELLOW, "sun");
            case "cyprus" -> d(DyeColor.CYAN, DyeColor.YELLOW, DyeColor.YELLOW, "sun");
            case "syria" -> d(DyeColor.RED, DyeColor.YELLOW, DyeColor.YELLOW, "tower");
            case "judaea" -> d(DyeColor.BLUE, DyeColor.WHITE, DyeColor.WHITE, "tree");
            case "arabia_petraea" -> d(DyeColor.GREEN, DyeColor.WHITE, DyeColor.YELLOW, "sun");
            case "mesopotamia" -> d(DyeColor.PURPLE, DyeColor.BLACK, DyeColor.YELLOW, "two-headed_eagle");
            case "assyria" -> d(DyeColor.BLUE, DyeColor.YELLOW, DyeColor.YELLOW, "lion2");
            case "armenia" -> d(DyeColor.RED, DyeColor.ORANGE, DyeColor.YELLOW, "two-headed_eagle");
            case "cappadocia" -> d(DyeColor.ORANGE, DyeColor.BLACK, DyeColor.BLACK, "horse");
            case "aegyptus" -> d(DyeColor.BLACK, DyeColor.BLUE, DyeColor.YELLOW, "sun");
            case "creta_et_cyrenaica" -> d(DyeColor.RED, DyeColor.WHITE, DyeColor.WHITE, "bull");
            case "mauretania_tingitana" -> d(DyeColor.GREEN, DyeColor.WHITE, DyeColor.YELLOW, "sun");
            case "mauretania_caesariensis" -> d(DyeColor.GREEN, DyeColor.YELLOW, DyeColor.YELLOW, "lion2");
            case "africa_proconsularis" -> d(DyeColor.RED, DyeColor.YELLOW, DyeColor.YELLOW, "lion1");
            case "numidia" -> d(DyeColor.BLUE, DyeColor.YELLOW, DyeColor.YELLOW, "horse");
            case "maeatae" -> d(DyeColor.PURPLE, DyeColor.YELLOW, DyeColor.YELLOW, "sun");
            case "jutes" -> d(DyeColor.BLUE, DyeColor.WHITE, DyeColor.WHITE, "dragon");
            case "teotihuacan" -> d(DyeColor.RED, DyeColor.BLACK, DyeColor.YELLOW, "sun");
            default -> d(DyeColor.BROWN, DyeColor.BLACK, DyeColor.WHITE, "swords");
        };
    }

    /**
     * Short factory that keeps each table row on one line; the argument order is field, rim,
     * charge, pattern.
     */
    private static Design d(DyeColor field, DyeColor rim, DyeColor charge, String pattern) {
        return new Design(field, rim, charge, pattern);
    }
}
