package me.cysano.nativesandromans.manager;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import me.cysano.nativesandromans.data.FormationPreferences;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Lays recruits out in formation shapes, for players' orders and for battle armies, and keeps each
 * formed unit on its slot. A formation is kept under a key; its units keep their slot order and are
 * re-packed when some of them die. Headings are Minecraft yaws in degrees: forward is
 * (-sin h, 0, cos h).
 */
public final class FormationController {

    /** Order matters: it is ModSounds.FORMATION_NAMES' order and goes on the wire as the ordinal. */
    public enum Shape {
        MARCH,
        LINE,
        SQUARE,
        TRIANGLE,
        RING,
        CIRCLE,
        HOLLOW_SQUARE,
        VEE,
        BUBBLE
    }

    /** Gap between neighbouring slots at spacing 1. */
    private static final double GAP = 1.6D;
    /** A unit further than this from its slot is walked back to it. */
    private static final double SLOT_TOLERANCE_SQ = 1.0D;
    private static final double MOVE_SPEED = 1.0D;

    private static final class Formation {
        Shape shape;
        Vec3 center;
        double spacing;
        boolean hold;
        float heading;
        int ranks;
        boolean outward;
        final List<AbstractRecruitEntity> units = new ArrayList<>();
        final Map<UUID, Double> advanced = new HashMap<>();
        final Map<UUID, Vec3> slots = new HashMap<>();
    }

    private static final Map<UUID, Formation> FORMATIONS = new HashMap<>();
    private static final Map<UUID, Shape> GROUP_SHAPES = new HashMap<>();

    private FormationController() {}

    /**
     * A player's order: the units form the shape around target, facing the player's heading. LINE
     * takes the player's line-ranks preference as its depth.
     */
    public static void layout(Shape shape, ServerPlayer player, List<AbstractRecruitEntity> units, Vec3 target, double spacing, boolean hold) {
        if (units.isEmpty()) return;
        UUID group = units.get(0).getGroup();
        layout(shape, player, units, target, spacing, hold, group != null ? group : player.m_20148_());
    }

    public static void layout(Shape shape, ServerPlayer player, List<AbstractRecruitEntity> units, Vec3 target, double scale, boolean hold, UUID key) {
        if (units.isEmpty()) return;
        int ranks = shape == Shape.LINE ? FormationPreferences.getLineRanks(player) : 2;
        place(shape, units, target, scale, hold, key, player.m_146908_(), ranks, shape == Shape.BUBBLE);
        RecruitOrderSounds.playFormation(player, shape.name().toLowerCase(Locale.ROOT));
    }

    /** A battle army's cohort; ranks is the depth of the shape. */
    public static void layoutAi(Shape shape, List<AbstractRecruitEntity> units, Vec3 center, double spacing, boolean hold,
            UUID formationKey, float heading, int ranks) {
        if (units.isEmpty()) return;
        place(shape, units, center, spacing, hold, formationKey, heading, ranks, false);
    }

    private static void place(Shape shape, List<AbstractRecruitEntity> units, Vec3 center, double spacing, boolean hold,
            UUID key, float heading, int ranks, boolean outward) {
        Formation formation = FORMATIONS.computeIfAbsent(key, k -> new Formation());
        // Units already in the formation keep their order; newcomers follow them.
        formation.units.removeIf(unit -> !units.contains(unit));
        for (AbstractRecruitEntity unit : units) {
            if (!formation.units.contains(unit)) formation.units.add(unit);
        }
        formation.shape = shape;
        formation.center = center;
        formation.spacing = spacing;
        formation.hold = hold;
        formation.heading = heading;
        formation.ranks = Math.max(1, ranks);
        formation.outward = outward;
        for (AbstractRecruitEntity unit : formation.units) {
            if (unit.getGroup() != null) GROUP_SHAPES.put(unit.getGroup(), shape);
        }
        pack(formation);
    }

    /** Computes every unit's slot and places the unit on it. */
    private static void pack(Formation formation) {
        List<double[]> offsets = offsets(formation.shape, formation.units.size(), formation.ranks);
        double meanSide = 0, meanDepth = 0;
        for (double[] offset : offsets) {
            meanSide += offset[0];
            meanDepth += offset[1];
        }
        meanSide /= offsets.size();
        meanDepth /= offsets.size();
        double gap = GAP * formation.spacing;
        double rad = Math.toRadians(formation.heading);
        Vec3 forward = new Vec3(-Math.sin(rad), 0, Math.cos(rad));
        Vec3 right = new Vec3(-Math.cos(rad), 0, -Math.sin(rad));
        formation.slots.clear();
        for (int i = 0; i < formation.units.size(); i++) {
            AbstractRecruitEntity unit = formation.units.get(i);
            double side = (offsets.get(i)[0] - meanSide) * gap;
            double depth = (offsets.get(i)[1] - meanDepth) * gap + formation.advanced.getOrDefault(unit.m_20148_(), 0.0D);
            double x = formation.center.f_82479_ + right.f_82479_ * side + forward.f_82479_ * depth;
            double z = formation.center.f_82481_ + right.f_82481_ * side + forward.f_82481_ * depth;
            BlockPos ground = unit.m_9236_().m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    BlockPos.m_274561_(x, formation.center.f_82480_, z));
            Vec3 slot = new Vec3(x, ground.m_123342_(), z);
            formation.slots.put(unit.m_20148_(), slot);
            unit.setHoldPos(slot);
            unit.setFollowState(3);
            unit.isInFormation = true;
            unit.holdFormation = formation.hold;
            // A bubble faces outward from its centre, shields first.
            unit.ownerRot = formation.outward
                    ? (float) Math.toDegrees(Math.atan2(-(x - formation.center.f_82479_), z - formation.center.f_82481_))
                    : formation.heading;
        }
    }

    /**
     * Slot offsets in gap units: {sideways, forward}. Rows are stepped back along -forward; the
     * caller centres the shape on its destination.
     */
    private static List<double[]> offsets(Shape shape, int count, int ranks) {
        List<double[]> out = new ArrayList<>(count);
        switch (shape) {
            case LINE, MARCH -> {
                // A MARCH column is ranks wide; a LINE is ranks deep.
                int width = shape == Shape.MARCH ? ranks : (int) Math.ceil(count / (double) ranks);
                for (int i = 0; i < count; i++) {
                    int row = i / width;
                    int inRow = Math.min(width, count - row * width);
                    out.add(new double[] {i % width - (inRow - 1) / 2.0D, -row});
                }
            }
            case SQUARE -> {
                int side = (int) Math.ceil(Math.sqrt(count));
                for (int i = 0; i < count; i++) {
                    out.add(new double[] {i % side, -(i / side)});
                }
            }
            case HOLLOW_SQUARE -> {
                // The smallest square whose edge holds everyone, walked round its perimeter.
                int side = Math.max(2, (int) Math.ceil(count / 4.0D) + 1);
                double perimeter = 4.0D * (side - 1);
                for (int i = 0; i < count; i++) {
                    double along = perimeter * i / count;
                    int edge = (int) (along / (side - 1));
                    double t = along - edge * (side - 1);
                    double[] p = switch (edge) {
                        case 0 -> new double[] {t, 0};
                        case 1 -> new double[] {side - 1, -t};
                        case 2 -> new double[] {side - 1 - t, -(side - 1)};
                        default -> new double[] {0, -(side - 1 - t)};
                    };
                    out.add(p);
                }
            }
            case TRIANGLE -> {
                // A wedge: its point is the front row, and each row behind is wider.
                int rows = Math.max(2, ranks);
                int total = rows * (rows + 1) / 2;
                int placed = 0;
                for (int row = 0; row < rows && placed < count; row++) {
                    int inRow = row == rows - 1 ? count - placed
                            : Math.max(1, Math.min(count - placed, Math.round(count * (row + 1) / (float) total)));
                    for (int k = 0; k < inRow; k++) {
                        out.add(new double[] {k - (inRow - 1) / 2.0D, -row});
                    }
                    placed += inRow;
                }
            }
            case VEE -> {
                // The point is at the rear and the two arms reach forward; ranks thicken the arms.
                int perLayer = (int) Math.ceil(count / (double) ranks);
                for (int i = 0; i < count; i++) {
                    int layer = i / perLayer;
                    int j = i % perLayer;
                    int step = (j + 1) / 2;
                    double sideSign = j % 2 == 1 ? 1 : -1;
                    out.add(new double[] {sideSign * step, step - layer});
                }
            }
            case RING, BUBBLE -> {
                double radius = Math.max(2.0D, count / (2.0D * Math.PI));
                for (int i = 0; i < count; i++) {
                    double angle = 2.0D * Math.PI * i / count;
                    out.add(new double[] {Math.sin(angle) * radius, Math.cos(angle) * radius});
                }
            }
            case CIRCLE -> {
                // Rings around a centre unit, each ring as full as its circumference allows.
                int placed = 0;
                for (int ring = 0; placed < count; ring++) {
                    int capacity = ring == 0 ? 1 : (int) Math.floor(2.0D * Math.PI * ring);
                    int inRing = Math.min(capacity, count - placed);
                    for (int k = 0; k < inRing; k++) {
                        double angle = 2.0D * Math.PI * k / inRing;
                        out.add(new double[] {Math.sin(angle) * ring, Math.cos(angle) * ring});
                    }
                    placed += inRing;
                }
            }
        }
        return out;
    }

    /** The group's last ordered shape; MARCH when it has none. */
    public static Shape getShape(UUID group) {
        Shape shape = group == null ? null : GROUP_SHAPES.get(group);
        return shape != null ? shape : Shape.MARCH;
    }

    /** Frees the player's units of that group from formation control so they can engage. */
    public static void releaseForAttack(MinecraftServer server, UUID group, UUID playerUuid) {
        if (group == null) return;
        FORMATIONS.values().removeIf(formation -> {
            formation.units.removeIf(unit -> {
                if (!group.equals(unit.getGroup()) || playerUuid != null && !playerUuid.equals(unit.getOwnerUUID())) return false;
                unit.isInFormation = false;
                unit.holdFormation = false;
                formation.slots.remove(unit.m_20148_());
                return true;
            });
            return formation.units.isEmpty();
        });
    }

    /** Forgets a formation; its units are no longer kept on their slots. */
    public static void clearFormation(UUID formationKey) {
        FORMATIONS.remove(formationKey);
    }

    /** Moves the slots of the named units forward along the formation's heading. */
    public static void advanceBattleSection(UUID formationKey, Set<UUID> unitIds, double distance) {
        Formation formation = FORMATIONS.get(formationKey);
        if (formation == null) return;
        for (AbstractRecruitEntity unit : formation.units) {
            if (unitIds.contains(unit.m_20148_())) formation.advanced.merge(unit.m_20148_(), distance, Double::sum);
        }
        pack(formation);
    }

    /**
     * One strike when the target is in reach and the unit's attack cooldown is over; the cooldown
     * then follows the unit's attack speed.
     */
    public static boolean tryManagedMeleeAttack(AbstractRecruitEntity unit, LivingEntity target) {
        if (unit.attackCooldown > 0 || !target.m_6084_()) return false;
        double reach = 2.0D + (unit.m_20205_() + target.m_20205_()) / 2.0D;
        if (unit.m_20280_(target) > reach * reach) return false;
        unit.m_7327_(target);
        unit.m_6674_(InteractionHand.MAIN_HAND);
        double speed = unit.m_21051_(Attributes.f_22283_) != null ? unit.m_21133_(Attributes.f_22283_) : 4.0D;
        unit.attackCooldown = (int) Math.round(20.0D / Math.max(0.5D, speed)) + 7;
        return true;
    }

    /** Drops the dead and units taken out of formation, re-packs, and walks strays back to their slots. */
    public static void tick(MinecraftServer server) {
        FORMATIONS.values().removeIf(formation -> {
            int before = formation.units.size();
            formation.units.removeIf(unit -> !unit.m_6084_() || unit.m_213877_() || !unit.isInFormation);
            if (formation.units.isEmpty()) return true;
            if (formation.units.size() != before) pack(formation);
            for (AbstractRecruitEntity unit : formation.units) {
                Vec3 slot = formation.slots.get(unit.m_20148_());
                Mob mover = unit.m_20202_() instanceof Mob mount ? mount : unit;
                if (slot != null && unit.m_20238_(slot) > SLOT_TOLERANCE_SQ && mover.m_21573_().m_26571_()) {
                    mover.m_21573_().m_26519_(slot.f_82479_, slot.f_82480_, slot.f_82481_, MOVE_SPEED);
                }
            }
            return false;
        });
    }

    public static void clearRuntimeState() {
        FORMATIONS.clear();
        GROUP_SHAPES.clear();
    }
}
