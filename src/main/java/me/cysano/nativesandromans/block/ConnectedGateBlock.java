/*
 * A gate block whose adjacent sections act as one gate. A breadth-first search collects the
 * sections in the vertical plane across the facing that share the same OPEN value, and those
 * sections are toggled or powered together. Eight CONNECT_* flags record which in-plane neighbours
 * match, and withConnections recomputes them whenever a section or a nearby block changes. A
 * player interaction flips OPEN for the whole group. A neighbour update sets OPEN and POWERED for
 * the whole group only when its combined m_276867_ result differs from its stored POWERED flags.
 * Open sections have no collision and count as pathable.
 */
package me.cysano.nativesandromans.block;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import me.cysano.nativesandromans.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ConnectedGateBlock extends HorizontalDirectionalBlock {
    public static final BooleanProperty OPEN = BlockStateProperties.f_61446_;
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;
    /**
     * One flag per in-plane neighbour: up, down, left, right and the four diagonals, with left and
     * right lying along the gate's plane. Each flag is true when that neighbour is this block with
     * the same OPEN value.
     */
    public static final BooleanProperty CONNECT_UP = BooleanProperty.m_61465_("connect_up");
    public static final BooleanProperty CONNECT_DOWN = BooleanProperty.m_61465_("connect_down");
    public static final BooleanProperty CONNECT_LEFT = BooleanProperty.m_61465_("connect_left");
    public static final BooleanProperty CONNECT_RIGHT = BooleanProperty.m_61465_("connect_right");
    public static final BooleanProperty CONNECT_UP_LEFT = BooleanProperty.m_61465_("connect_up_left");
    public static final BooleanProperty CONNECT_UP_RIGHT = BooleanProperty.m_61465_("connect_up_right");
    public static final BooleanProperty CONNECT_DOWN_LEFT = BooleanProperty.m_61465_("connect_down_left");
    public static final BooleanProperty CONNECT_DOWN_RIGHT = BooleanProperty.m_61465_("connect_down_right");

    /**
     * Bounds for findConnectedSections: positions farther than 16 from the start by m_123333_ are
     * skipped, and the search collects at most 1024 sections.
     */
    private static final int MAX_CONNECTION_DISTANCE = 16;
    private static final int MAX_CONNECTED_SECTIONS = 1024;

    /**
     * Both shapes are 4-pixel-thick slabs through the centre of the block. The first spans x and
     * is used when the facing lies on the z axis; the second spans z and is used when the facing
     * lies on the x axis.
     */
    private static final VoxelShape NORTH_SOUTH_SHAPE = Block.m_49796_(0.0D, 0.0D, 6.0D, 16.0D, 16.0D, 10.0D);
    private static final VoxelShape EAST_WEST_SHAPE = Block.m_49796_(6.0D, 0.0D, 0.0D, 10.0D, 16.0D, 16.0D);

    public ConnectedGateBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(f_54117_, Direction.NORTH)
                .m_61124_(OPEN, false)
                .m_61124_(POWERED, false)
                .m_61124_(CONNECT_UP, false)
                .m_61124_(CONNECT_DOWN, false)
                .m_61124_(CONNECT_LEFT, false)
                .m_61124_(CONNECT_RIGHT, false)
                .m_61124_(CONNECT_UP_LEFT, false)
                .m_61124_(CONNECT_UP_RIGHT, false)
                .m_61124_(CONNECT_DOWN_LEFT, false)
                .m_61124_(CONNECT_DOWN_RIGHT, false));
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // A gate placed where m_276867_ is true starts both open and powered, so the next
        // neighbour update does not see a change.
        boolean powered = context.m_43725_().m_276867_(context.m_8083_());
        BlockState placed = this.m_49966_()
                .m_61124_(f_54117_, context.m_8125_().m_122424_())
                .m_61124_(OPEN, powered)
                .m_61124_(POWERED, powered);
        return withConnections(placed, context.m_43725_(), context.m_8083_());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);
        // Holding an item of any ConnectedGateBlock returns PASS before any toggling, leaving the
        // interaction to the held item.
        if (held.m_41720_() instanceof BlockItem blockItem && blockItem.m_40614_() instanceof ConnectedGateBlock) {
            return InteractionResult.PASS;
        }

        // When f_46443_ is set, this returns SUCCESS without changing anything.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        // The group is searched before anything is written, because findConnectedSections follows
        // only sections whose OPEN matches the clicked one's current value.
        boolean open = !state.m_61143_(OPEN);
        List<BlockPos> sections = findConnectedSections(level, pos, state);
        for (BlockPos sectionPos : sections) {
            BlockState section = level.m_8055_(sectionPos);
            // Each position is re-read and its block rechecked, and sections already in the target
            // state are not written.
            if (section.m_60734_() == this && section.m_61143_(OPEN) != open) {
                level.m_7731_(sectionPos, section.m_61124_(OPEN, open), 2);
            }
        }
        // After OPEN changes, the CONNECT_* flags of the group and of its neighbours no longer
        // match and must be recomputed.
        refreshConnectionStates(level, sections);
        playGateSound(level, pos, open, player);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                        BlockPos neighborPos, boolean movedByPiston) {
        if (level.f_46443_) {
            return;
        }

        // First brings this section's own flags up to date, then uses the refreshed state as the
        // search start. An unchanged state keeps the same instance, so != means a flag really
        // changed.
        BlockState refreshedState = withConnections(state, level, pos);
        if (refreshedState != state) {
            level.m_7731_(pos, refreshedState, 2);
            state = refreshedState;
        }

        List<BlockPos> sections = findConnectedSections(level, pos, state);
        // Compares the whole group: any stored POWERED flag against any current m_276867_ result.
        // Example: three sections, none marked POWERED, one now true gives wasPowered false and
        // isPowered true, so all three become powered and open.
        boolean wasPowered = false;
        boolean isPowered = false;
        for (BlockPos sectionPos : sections) {
            BlockState section = level.m_8055_(sectionPos);
            wasPowered |= section.m_61143_(POWERED);
            isPowered |= level.m_276867_(sectionPos);
        }

        // An update that leaves the group signal as it was returns here. A gate toggled by hand
        // while unpowered therefore keeps its OPEN value.
        if (wasPowered == isPowered) {
            return;
        }

        // The sound depends only on this section's OPEN value. A gate opened by hand and then
        // powered stays open, and no sound plays.
        boolean changedOpenState = state.m_61143_(OPEN) != isPowered;
        for (BlockPos sectionPos : sections) {
            BlockState section = level.m_8055_(sectionPos);
            if (section.m_60734_() != this) {
                continue;
            }
            // OPEN is set to follow the signal, replacing any value set by hand.
            level.m_7731_(sectionPos, section.m_61124_(POWERED, isPowered).m_61124_(OPEN, isPowered), 2);
        }
        refreshConnectionStates(level, sections);

        if (changedOpenState) {
            playGateSound(level, pos, isPowered, null);
        }
    }

    private void playGateSound(Level level, BlockPos pos, boolean open, @Nullable Player player) {
        // The player is null on the neighbour-update path. Pitch is 0.8 plus 0.4 times a random
        // draw from f_46441_.
        level.m_5594_(null,
                pos,
                open ? ModSounds.GATE_OPEN.get() : ModSounds.GATE_CLOSE.get(),
                SoundSource.BLOCKS,
                1.0F,
                0.8F + level.f_46441_.m_188501_() * 0.4F);
        level.m_142346_(player, open ? GameEvent.f_157796_ : GameEvent.f_157793_, pos);
    }

    /**
     * Collects positions holding this block with the origin's OPEN value, moving in the four
     * in-plane directions. Only the origin's facing picks the plane; the facing of the other
     * sections is not checked.
     */
    private List<BlockPos> findConnectedSections(Level level, BlockPos origin, BlockState originState) {
        Direction.Axis facingAxis = originState.m_61143_(f_54117_).m_122434_();
        boolean open = originState.m_61143_(OPEN);
        Direction[] planeDirections = planeDirectionsForAxis(facingAxis);

        ArrayDeque<BlockPos> pending = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        List<BlockPos> result = new ArrayList<>();

        pending.add(origin.m_7949_());
        // The size check runs before each dequeue and adds at most one position per pass, so no
        // more than 1024 are returned.
        while (!pending.isEmpty() && result.size() < MAX_CONNECTED_SECTIONS) {
            BlockPos current = pending.removeFirst();
            // The visited set stops cycles, and positions that are too far away or fail m_46805_
            // are skipped before their state is read.
            if (!visited.add(current) || current.m_123333_(origin) > MAX_CONNECTION_DISTANCE || !level.m_46805_(current)) {
                continue;
            }

            BlockState currentState = level.m_8055_(current);
            if (currentState.m_60734_() != this
                    || currentState.m_61143_(OPEN) != open) {
                continue;
            }

            result.add(current);
            for (Direction direction : planeDirections) {
                // Neighbours are queued even if already visited; they are filtered out when
                // dequeued.
                pending.addLast(current.m_121945_(direction));
            }
        }

        return result;
    }

    private static Direction[] planeDirectionsForAxis(Direction.Axis facingAxis) {
        // A facing on the x axis puts the gate in the plane of y and z, so it extends north and
        // south; otherwise it extends east and west.
        return facingAxis == Direction.Axis.X
                ? new Direction[]{Direction.UP, Direction.DOWN, Direction.NORTH, Direction.SOUTH}
                : new Direction[]{Direction.UP, Direction.DOWN, Direction.EAST, Direction.WEST};
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState,
                              LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return withConnections(state, level, pos);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.m_6807_(state, level, pos, oldState, movedByPiston);
        // Runs only when a different block was replaced, not when this block merely changed state.
        // The state writes made by this class therefore do not trigger another refresh from here.
        if (!level.f_46443_ && oldState.m_60734_() != state.m_60734_()) {
            refreshConnectionStates(level, List.of(pos));
        }
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        if (!level.f_46443_) {
            refreshConnectionStates(level, List.of(pos));
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Needs no f_46443_ check, because it receives a ServerLevel.
        refreshConnectionStates(level, List.of(pos));
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.m_6810_(state, level, pos, newState, movedByPiston);
        if (!level.f_46443_ && newState.m_60734_() != state.m_60734_()) {
            // The removed section's state is gone from the level, so its old facing is used to
            // find the neighbours whose flags pointed at it.
            refreshConnectionStatesNear(level, pos, state.m_61143_(f_54117_));
        }
    }

    private BlockState withConnections(BlockState state, BlockGetter level, BlockPos pos) {
        Direction facing = state.m_61143_(f_54117_);
        // Left and right depend only on the facing's axis: an x-axis facing gives north and south,
        // a z-axis facing gives west and east. Opposite facings therefore share the same sides.
        Direction left = facing.m_122434_() == Direction.Axis.X ? Direction.NORTH : Direction.WEST;
        Direction right = facing.m_122434_() == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;

        return state
                .m_61124_(CONNECT_UP, connectsTo(state, level.m_8055_(pos.m_7494_())))
                .m_61124_(CONNECT_DOWN, connectsTo(state, level.m_8055_(pos.m_7495_())))
                .m_61124_(CONNECT_LEFT, connectsTo(state, level.m_8055_(pos.m_121945_(left))))
                .m_61124_(CONNECT_RIGHT, connectsTo(state, level.m_8055_(pos.m_121945_(right))))
                .m_61124_(CONNECT_UP_LEFT, connectsTo(state, level.m_8055_(pos.m_7494_().m_121945_(left))))
                .m_61124_(CONNECT_UP_RIGHT, connectsTo(state, level.m_8055_(pos.m_7494_().m_121945_(right))))
                .m_61124_(CONNECT_DOWN_LEFT, connectsTo(state, level.m_8055_(pos.m_7495_().m_121945_(left))))
                .m_61124_(CONNECT_DOWN_RIGHT, connectsTo(state, level.m_8055_(pos.m_7495_().m_121945_(right))));
    }

    /**
     * Facing is not compared, so a section at a right angle still connects when its OPEN matches.
     */
    private boolean connectsTo(BlockState state, BlockState other) {
        return other.m_60734_() == this
                && other.m_61143_(OPEN) == state.m_61143_(OPEN);
    }

    private void refreshConnectionStates(Level level, Iterable<BlockPos> changedSections) {
        Set<BlockPos> candidates = new HashSet<>();
        for (BlockPos sectionPos : changedSections) {
            BlockState section = level.m_8055_(sectionPos);
            if (section.m_60734_() != this) {
                continue;
            }

            Direction facing = section.m_61143_(f_54117_);
            Direction left = facing.m_122434_() == Direction.Axis.X ? Direction.NORTH : Direction.WEST;
            Direction right = facing.m_122434_() == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;

            // Takes the section itself plus its eight neighbours in that section's own plane. The
            // set removes repeats when changed sections sit next to each other.
            candidates.add(sectionPos.m_7949_());
            candidates.add(sectionPos.m_7494_());
            candidates.add(sectionPos.m_7495_());
            candidates.add(sectionPos.m_121945_(left));
            candidates.add(sectionPos.m_121945_(right));
            candidates.add(sectionPos.m_7494_().m_121945_(left));
            candidates.add(sectionPos.m_7494_().m_121945_(right));
            candidates.add(sectionPos.m_7495_().m_121945_(left));
            candidates.add(sectionPos.m_7495_().m_121945_(right));
        }

        refreshCandidates(level, candidates);
    }

    private void refreshConnectionStatesNear(Level level, BlockPos removedPos, Direction oldFacing) {
        Direction left = oldFacing.m_122434_() == Direction.Axis.X ? Direction.NORTH : Direction.WEST;
        Direction right = oldFacing.m_122434_() == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
        // Set.of throws on duplicate elements; these eight offsets are always distinct.
        Set<BlockPos> candidates = Set.of(
                removedPos.m_7494_(),
                removedPos.m_7495_(),
                removedPos.m_121945_(left),
                removedPos.m_121945_(right),
                removedPos.m_7494_().m_121945_(left),
                removedPos.m_7494_().m_121945_(right),
                removedPos.m_7495_().m_121945_(left),
                removedPos.m_7495_().m_121945_(right));

        refreshCandidates(level, candidates);
    }

    private void refreshCandidates(Level level, Iterable<BlockPos> candidates) {
        for (BlockPos candidate : candidates) {
            BlockState current = level.m_8055_(candidate);
            if (current.m_60734_() != this) {
                continue;
            }

            BlockState refreshed = withConnections(current, level, candidate);
            // Only states whose flags changed are written, with flag value 2.
            if (refreshed != current) {
                level.m_7731_(candidate, refreshed, 2);
            }
        }
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.m_61143_(f_54117_).m_122434_() == Direction.Axis.X ? EAST_WEST_SHAPE : NORTH_SOUTH_SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An open section keeps its outline shape but has an empty collision shape.
        return state.m_61143_(OPEN) ? Shapes.m_83040_() : this.m_5940_(state, level, pos, context);
    }

    @Override
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.m_83040_();
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // The gate counts as pathable only while it is open, whatever the computation type.
        return state.m_61143_(OPEN);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(f_54117_, rotation.m_55954_(state.m_61143_(f_54117_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(f_54117_)));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // These eleven properties match the ones the constructor sets: the facing, OPEN, POWERED
        // and the eight CONNECT_* flags.
        builder.m_61104_(f_54117_, OPEN, POWERED, CONNECT_UP, CONNECT_DOWN, CONNECT_LEFT, CONNECT_RIGHT,
                CONNECT_UP_LEFT, CONNECT_UP_RIGHT, CONNECT_DOWN_LEFT, CONNECT_DOWN_RIGHT);
    }
}
