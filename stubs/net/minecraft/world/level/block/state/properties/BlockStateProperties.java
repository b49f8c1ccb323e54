// Stand-in for Minecraft's BlockStateProperties (the game is not available here): the shared vanilla block-state properties.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/**
 * This stub holds only nine of the shared properties, while Minecraft's class defines many more,
 * such as waterlogged.
 */
public final class BlockStateProperties {
    public static final BooleanProperty f_61446_ = BooleanProperty.m_61465_("open");
    public static final BooleanProperty f_61447_ = BooleanProperty.m_61465_("persistent");
    public static final BooleanProperty f_61443_ = BooleanProperty.m_61465_("lit");
    public static final BooleanProperty f_61448_ = BooleanProperty.m_61465_("powered");
    public static final DirectionProperty f_61374_ = DirectionProperty.m_156003_("facing", d -> d.m_122434_().m_122479_());
    public static final EnumProperty<Direction.Axis> f_61365_ = EnumProperty.m_61587_("axis", Direction.Axis.class);
    public static final IntegerProperty f_61414_ = IntegerProperty.m_61631_("distance", 1, 7);
    public static final IntegerProperty f_61407_ = IntegerProperty.m_61631_("age", 0, 3);
    public static final IntegerProperty f_61423_ = IntegerProperty.m_61631_("stage", 0, 1);

    private BlockStateProperties() {}
}
