package com.midadex.clean_combos.client.fx;

import com.midadex.clean_combos.api.DamageKind;
import com.midadex.clean_combos.client.trail.BladeContact;
import com.midadex.clean_combos.client.trail.ColorLift;
import com.midadex.clean_combos.combat.AttackSession;
import com.midadex.clean_combos.combat.Moveset;
import com.midadex.clean_combos.combat.PlannedSwing;
import com.midadex.clean_combos.combat.WeaponEnchants;
import com.midadex.clean_combos.combat.WeaponTypes;
import com.midadex.clean_combos.config.CleanCombosClientConfig;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxCone;
import dev.solbevan.atlasvfx.FxDensity;
import dev.solbevan.atlasvfx.FxLife;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxShape;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.atlasvfx.Motion;

import java.util.Random;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Impact sparks and glints for a landing hit, drawn into the shared atlasvfx world and keyed to
 * the weapon, the struck material and the weapon's enchantments.
 *
 * <p>The spray axis leans slightly off the contact surface, so the sparks read as a scrape along
 * the stroke rather than a vertical drop.</p>
 */
public final class HitSparks {
    private HitSparks() {}

    // --- Spark spray: thrown in the blade stroke plane ----------------------

    private static final int SPARK_HOT = 0xFFF2D0;
    private static final int SPARK_COOL = 0xFF8A2A;

    /** How far the spray axis leans off the surface, along its normal. */
    private static final double GLANCE = 0.45;

    /** The spray is thrown in the contact plane: tight around the stroke, not off it. */
    private static final float SPARK_CONE = 22;

    private static final float SPARK_SPEED_MIN = 0.32f;
    private static final float SPARK_SPEED_MAX = 0.60f;
    private static final int SPARK_LIFE_MIN = 4;
    private static final int SPARK_LIFE_MAX = 7;
    private static final int SPARKS = 12;

    // --- Glance chips: the off-axis component, flying up off the glancing plane

    private static final float CHIP_CONE = 65;
    private static final float CHIP_SPEED_MIN = 0.15f;
    private static final float CHIP_SPEED_MAX = 0.30f;
    private static final int CHIP_LIFE_MIN = 2;
    private static final int CHIP_LIFE_MAX = 4;
    private static final int CHIPS = 5;

    /** Velocity kept each tick, and downward acceleration — sparks arc and die. */
    private static final double DRAG = 0.88;
    private static final double GRAVITY = 0.04;

    /** How many ticks of motion a spark's streak covers. */
    private static final double STREAK_TICKS = 1.2;

    /** Streak thickness at the start of a spark's life — hairlines, never slabs. */
    private static final float SPARK_WIDTH = 0.03f;

    // --- Glint: the momentary flare at the contact point

    private static final float GLINT_SIZE = 0.45f;
    private static final int GLINT_TICKS = 3;

    /** A critical stroke flares bigger and draws a star-shaped glint of crossed steel. */
    private static final float CRIT_GLINT = 1.6f;
    private static final int CRIT_GLINT_TICKS = 5;

    /** Extra sparks a crit throws off the surface normal. */
    private static final int CRIT_SPARKS = 10;

    /** A crit's extra sparks spread wider than the plain spray. */
    private static final float CRIT_CONE = 85;

    // --- Debris: whole material chunks flying from the contact point

    private static final int DEBRIS = 6;
    private static final float DEBRIS_CONE = 50;
    private static final float DEBRIS_REACH = 0.8f;

    /** Glint size for a scraped face. */
    private static final float SCRAPE_GLINT = 0.25f;

    /** Sparks a scrape throws per unit of its sliver's share — a shower, never a spray. */
    private static final int SCRAPE_SPARKS = 5;

    // --- Enchant flourishes

    /** Knockback: a flat pressure ring spreading outward from the point of impact. */
    private static final int RIM_TICKS = 5;
    private static final int RIM_COLOR = 0xF0EADF;
    private static final float RIM_ALPHA = 0.5f;

    private static final int SMITE_HOT = 0xFFF4C0;
    private static final int SMITE_COOL = 0xE8B84A;
    private static final int BANE_HOT = 0xD8FF9A;
    private static final int BANE_COOL = 0x6FA82A;
    private static final int ENCHANT_SPARKS = 6;

    private static final MoteRecipe EMBER = new MoteRecipe(
            FxSprite.particle("flame"), FxBlend.EMISSIVE, Motion.FALL,
            0xFFFFFF, 0.09f, 22, 1.0f, 0.3f, 0.02f, 0.01f, 0, false, false);
    private static final int EMBERS = 4;

    /** Spark density scale from the client config. */
    private static final FxDensity DENSITY = () -> CleanCombosClientConfig.get().hitSparks;

    /** Crit markers are either on or off. */
    private static final FxDensity CRITS = () -> CleanCombosClientConfig.get().critMarkers
            ? 1 : 0;

    /** Material debris and enchant flourishes are either on or off. */
    private static final FxDensity MATERIALS = () -> CleanCombosClientConfig.get().hitMaterials
            ? 1 : 0;

    private static final FxDensity ENCHANTS = () -> CleanCombosClientConfig.get().enchantEffects
            ? 1 : 0;

    /**
     * Flare a contact.
     *
     * @param attacker the striking entity
     * @param session  the landed hit's attack session
     * @param victim   the struck entity
     * @param critical whether this is a critical hit
     */
    public static void play(LivingEntity attacker, AttackSession session, LivingEntity victim,
                            boolean critical) {
        float density = DENSITY.effective();
        float crits = critical ? CRITS.effective() : 0;
        float materials = MATERIALS.effective();
        float enchants = ENCHANTS.effective();
        if (density <= 0 && crits <= 0 && materials <= 0 && enchants <= 0) return;

        PlannedSwing swing = session.swing();
        Moveset moveset = swing.profile().moveset();
        DamageKind kind = DamageKind.of(WeaponTypes.of(swing.weapon()), moveset);
        // A bare fist throws no sparks — just the blow landing.
        boolean bareFist = moveset.isFist() && kind == DamageKind.BLUDGEONING;

        // Heavier strokes throw more: chops and aerials weigh most, fist strikes least.
        float weight = moveset == Moveset.CHOP || moveset == Moveset.AERIAL ? 1.4f
                : moveset.isFist() ? 0.7f
                : 1.0f;

        HitMaterial material = materials > 0 ? HitMaterial.of(victim) : HitMaterial.METAL;
        // A bare fist throws no sparks, a blunt blow about a third, an edge all of them; the
        // struck material scales that further.
        float sparkShare = (bareFist ? 0 : kind == DamageKind.BLUDGEONING ? 0.35f : 1)
                * material.sparkShare;
        // A blunt blow flashes brighter.
        float flash = kind == DamageKind.BLUDGEONING ? 1.3f : 1;

        BladeContact contact = BladeContact.find(attacker, session, victim);
        Vec3 normal = contact.surface();
        Vec3 travel = contact.travel();

        // The travel direction projected onto the contact surface.
        Vec3 along = travel.subtract(normal.scale(travel.dot(normal)));
        // The stroke plane spray: mostly along travel, with a real component off the surface.
        Vec3 axis = along.lengthSqr() > 0.0001
                ? along.normalize().add(normal.scale(GLANCE)) : normal;

        FxWorld world = FxWorld.get();
        Random random = world.random();

        int sparks = Math.round(SPARKS * weight * sparkShare * density);
        int chips = Math.round(CHIPS * weight * sparkShare * density);
        int critSparks = Math.round(CRIT_SPARKS * weight * crits);
        if (sparks + chips + critSparks > 0) {
            // One emitter, one draw: the spray ships as a single batch of streaks.
            Sparks spray = new Sparks(sparks + chips + critSparks, SPARK_HOT, SPARK_COOL);
            float speed = (float) Math.sqrt(weight);
            for (int i = 0; i < sparks; i++) {
                spray.add(contact.point(), axis, SPARK_CONE,
                        speed * SPARK_SPEED_MIN, speed * SPARK_SPEED_MAX,
                        SPARK_LIFE_MIN, SPARK_LIFE_MAX, random);
            }
            // The glance component kicks up off the plane on the surface normal, slower and quicker.
            for (int i = 0; i < chips; i++) {
                spray.add(contact.point(), normal, CHIP_CONE,
                        speed * CHIP_SPEED_MIN, speed * CHIP_SPEED_MAX,
                        CHIP_LIFE_MIN, CHIP_LIFE_MAX, random);
            }
            // A crit throws a wider volley on top, off the surface normal.
            for (int i = 0; i < critSparks; i++) {
                spray.add(contact.point(), normal, CRIT_CONE,
                        speed * SPARK_SPEED_MIN, speed * SPARK_SPEED_MAX,
                        SPARK_LIFE_MIN, SPARK_LIFE_MAX, random);
            }
            world.add(spray, DENSITY);
        }

        // A crit gets the larger, longer star glint; otherwise a plain glint.
        if (crits > 0) {
            world.add(new Glint(victim, contact.point(), travel, contact.blade(),
                    GLINT_SIZE * weight * flash * CRIT_GLINT, CRIT_GLINT_TICKS, true), CRITS);
        } else if (density > 0) {
            world.add(new Glint(victim, contact.point(), travel, contact.blade(),
                    GLINT_SIZE * weight * flash, GLINT_TICKS, false), DENSITY);
        }

        // The struck material throws its own debris, independent of the blow's spark share.
        MoteRecipe debris = materials > 0 ? material.debris(victim) : null;
        if (debris != null) {
            world.jet(debris, contact.point(), normal, DEBRIS_CONE, DEBRIS_REACH * weight,
                    Math.round(DEBRIS * weight * materials));
        }

        if (enchants > 0) {
            enchantments(world, swing.weapon(), victim, contact.point(), normal, travel, weight,
                    random);
        }
    }

    /**
     * Throw sparks off a scraped face — the per-face sibling of {@link #play}.
     *
     * <p>The stroke slid across the face, so the face throws a glancing shower down its own
     * plane plus a small glint at the contact point.</p>
     *
     * @param point      the blade contact point
     * @param normal     the face's unit normal
     * @param travel     the blade's slide direction across the face
     * @param blade      the weapon's long axis, for orienting the glint
     * @param sparkShare scale of the shower: a larger share throws more sparks
     */
    public static void scrape(Vec3 point, Vec3 normal, Vec3 travel, Vec3 blade, float sparkShare) {
        float density = DENSITY.effective();
        if (density <= 0) return;

        FxWorld world = FxWorld.get();

        // The shower rides the face PLANE, leaned slightly off the surface: the stroke scrapes
        // along the metal, never off it.
        Vec3 along = travel.subtract(normal.scale(travel.dot(normal)));
        Vec3 axis = along.lengthSqr() > 0.0001
                ? along.normalize().add(normal.scale(GLANCE)) : normal;

        int sparks = Math.round(SCRAPE_SPARKS * sparkShare * density);
        if (sparks > 0) {
            // One quick volley in the face plane.
            Sparks spray = new Sparks(sparks, SPARK_HOT, SPARK_COOL);
            for (int i = 0; i < sparks; i++) {
                spray.add(point, axis, SPARK_CONE,
                        SPARK_SPEED_MIN, SPARK_SPEED_MAX,
                        SPARK_LIFE_MIN, SPARK_LIFE_MAX, world.random());
            }
            world.add(spray, DENSITY);
        }

        // A small glint fixed in the world at the contact point.
        world.add(new Glint(null, point, travel, blade,
                SCRAPE_GLINT, GLINT_TICKS, false), DENSITY);
    }

    /** Flourishes for each enchantment present on the weapon. */
    private static void enchantments(FxWorld world, ItemStack weapon, LivingEntity victim,
                                     Vec3 point, Vec3 normal, Vec3 travel, float weight,
                                     Random random) {
        int knockback = WeaponEnchants.level(weapon, Enchantments.KNOCKBACK);
        if (knockback > 0) {
            world.add(new ShockRim(point, travel, (0.35f + 0.2f * knockback) * weight),
                    ENCHANTS);
        }

        // Smite: a pale gold burst on victims sensitive to it.
        int smite = WeaponEnchants.level(weapon, Enchantments.SMITE);
        if (smite > 0 && victim.getType().is(EntityTypeTags.SENSITIVE_TO_SMITE)) {
            burst(world, point, normal, SMITE_HOT, SMITE_COOL, ENCHANT_SPARKS + smite, random);
        }

        // Bane of arthropods: a green burst on victims sensitive to it.
        int bane = WeaponEnchants.level(weapon, Enchantments.BANE_OF_ARTHROPODS);
        if (bane > 0 && victim.getType().is(EntityTypeTags.SENSITIVE_TO_BANE_OF_ARTHROPODS)) {
            burst(world, point, normal, BANE_HOT, BANE_COOL, ENCHANT_SPARKS + bane, random);
        }

        int fire = WeaponEnchants.level(weapon, Enchantments.FIRE_ASPECT);
        if (fire > 0) {
            // Fire aspect: falling embers, more per level.
            world.scatter(EMBER, point, 0.3f, EMBERS + 2 * fire, 0.03);
        }
    }

    /** A short-lived burst of sparks on the shared primitive, in the given palette. */
    private static void burst(FxWorld world, Vec3 point, Vec3 normal, int hot, int cool,
                              int count, Random random) {
        Sparks spray = new Sparks(count, hot, cool);
        for (int i = 0; i < count; i++) {
            spray.add(point, normal, 59.5f,
                    SPARK_SPEED_MIN * 0.8f, SPARK_SPEED_MAX * 0.8f,
                    SPARK_LIFE_MIN, SPARK_LIFE_MAX + 2, random);
        }
        world.add(spray, ENCHANTS);
    }

    /**
     * The short-lived glint at the impact point, riding with the victim so it sticks to them.
     * Core flare plus a streak along the travel and a cross-streak along the blade.
     *
     * <p>{@code star} adds the crit cue: two more streaks along the diagonals between travel
     * and blade, the crossed steel of a critical blow.</p>
     */
    private static final class Glint implements FxShape.Timed {
        /** Null for a glint that stays put: a face scrape, fixed to the world. */
        @Nullable
        private final LivingEntity victim;

        /** The contact point relative to the victim's position — or an absolute point, untracked. */
        private final Vec3 offset;
        private final Vec3 travel;
        private final Vec3 blade;
        private final float size;
        private final int ticks;
        private final boolean star;

        Glint(@Nullable LivingEntity victim, Vec3 point, Vec3 travel, Vec3 blade,
              float size, int ticks, boolean star) {
            this.victim = victim;
            // An untracked glint keeps the point absolute.
            this.offset = victim != null ? point.subtract(victim.position()) : point;
            this.travel = travel;
            this.blade = blade;
            this.size = size;
            this.ticks = ticks;
            this.star = star;
        }

        @Override
        public int ticks() {
            return ticks;
        }

        @Override
        public void draw(FxPainter painter, @Nullable ClientLevel world, FxLife life,
                         float tickDelta) {
            // The glint drifts along the travel direction and fades.
            float t = life.progress(tickDelta, ticks());
            float fade = (1 - t) * (1 - t) * (1 - t);

            Vec3 origin = victim != null
                    ? victim.getPosition(tickDelta).add(offset) : offset;
            Vec3 at = origin.add(travel.scale(size * 0.6f * t));

            // A short hot streak in the stroke direction plus a cross-flare — a filament of light,
            // not a balloon.
            painter.glow(at, size * 0.12f, SPARK_HOT, fade);
            float streak = size * 1.1f;
            painter.beam(at.subtract(travel.scale(streak * 0.6f)),
                    at.add(travel.scale(streak * 0.4f)),
                    size * 0.07f * (1 - t), SPARK_HOT, fade);
            float cross = size * 0.3f * (1 - t);
            painter.beam(at.subtract(blade.scale(cross)),
                    at.add(blade.scale(cross)),
                    size * 0.04f * (1 - t), SPARK_HOT, 0.6f * fade);

            // On a crit, two more filaments along the diagonals between travel and blade.
            if (star) {
                float arm = size * 0.45f * (1 - t);
                Vec3 one = travel.add(blade).normalize();
                Vec3 two = travel.subtract(blade).normalize();
                painter.beam(at.subtract(one.scale(arm)), at.add(one.scale(arm)),
                        size * 0.035f * (1 - t), SPARK_HOT, 0.8f * fade);
                painter.beam(at.subtract(two.scale(arm)), at.add(two.scale(arm)),
                        size * 0.035f * (1 - t), SPARK_HOT, 0.8f * fade);
            }
        }
    }

    /**
     * Knockback's tell: a faint, pale pressure ring that spreads outward from the point of
     * impact, facing along the stroke.
     */
    private static final class ShockRim implements FxShape.Timed {
        private final Vec3 at;
        private final Quaternionf plane;
        private final float radius;

        ShockRim(Vec3 at, Vec3 travel, float radius) {
            this.at = at;
            // The ring's normal is the travel direction.
            this.plane = new Quaternionf().rotationTo(new Vector3f(0, 0, 1),
                    new Vector3f((float) travel.x, (float) travel.y, (float) travel.z)
                            .normalize());
            this.radius = radius;
        }

        @Override
        public int ticks() {
            return RIM_TICKS;
        }

        @Override
        public void draw(FxPainter painter, @Nullable ClientLevel world, FxLife life,
                         float tickDelta) {
            float t = life.progress(tickDelta, ticks());
            float out = 1 - (1 - t) * (1 - t);
            float fade = (1 - t) * (1 - t);
            painter.ring(at, plane, radius * (0.25f + 0.75f * out), 0.08f * (1 - t),
                    RIM_COLOR, RIM_ALPHA * fade);
        }
    }

    /**
     * A spray of velocity-streaks drawn as one shape.
     *
     * <p>Each streak has its own lifetime, falls under drag and gravity, and cools from the hot
     * to the cool color as it ages; the shape is done once the longest-lived streak is.</p>
     */
    private static final class Sparks implements FxShape {
        private final Vec3[] position;
        private final Vec3[] previous;
        private final Vec3[] velocity;
        private final int[] lives;
        private final int hot;
        private final int cool;

        private int count;
        private int longest;

        Sparks(int capacity, int hot, int cool) {
            this.position = new Vec3[capacity];
            this.previous = new Vec3[capacity];
            this.velocity = new Vec3[capacity];
            this.lives = new int[capacity];
            this.hot = hot;
            this.cool = cool;
        }

        void add(Vec3 at, Vec3 axis, float halfAngle, float minSpeed, float maxSpeed,
                 int minLife, int maxLife, Random random) {
            Vector3f direction = FxCone.sample(
                    new Vector3f((float) axis.x, (float) axis.y, (float) axis.z),
                    halfAngle, random);
            double speed = minSpeed + random.nextDouble() * (maxSpeed - minSpeed);
            position[count] = at;
            previous[count] = at;
            velocity[count] = new Vec3(direction.x * speed, direction.y * speed, direction.z * speed);
            lives[count] = minLife + random.nextInt(maxLife - minLife + 1);
            longest = Math.max(longest, lives[count]);
            count++;
        }

        @Override
        public boolean done(FxLife life) {
            return life.age() >= longest;
        }

        @Override
        public void tick(FxWorld world, FxLife life, float density) {
            for (int i = 0; i < count; i++) {
                previous[i] = position[i];
                position[i] = position[i].add(velocity[i]);
                // Drag kills the throw's speed; the downward pull overtakes it — the arc.
                velocity[i] = velocity[i].scale(DRAG).subtract(0, GRAVITY, 0);
            }
        }

        @Override
        public void draw(FxPainter painter, @Nullable ClientLevel world, FxLife life,
                         float tickDelta) {
            for (int i = 0; i < count; i++) {
                float t = (life.age() + tickDelta) / lives[i];
                if (t >= 1) continue;

                Vec3 head = previous[i].lerp(position[i], tickDelta);
                Vec3 tail = head.subtract(velocity[i].scale(STREAK_TICKS));

                int color = ColorLift.mix(hot, cool, Math.min(1, t * 1.4f));
                float alpha = t < 0.6f ? 1 : 1 - (t - 0.6f) / 0.4f;
                painter.beam(tail, head, SPARK_WIDTH * (1 - 0.5f * t), color, alpha);
            }
        }
    }

}
