package com.midadex.clean_combos.client.trail;

import com.midadex.clean_combos.client.anim.ClipBlade;
import com.midadex.clean_combos.combat.AttackSession;
import com.midadex.clean_combos.combat.Moveset;
import com.midadex.clean_combos.combat.SwingGeometry;
import com.midadex.clean_combos.combat.SwingStep;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The blade's sweep surface a trail follows, queried in world space.
 *
 * <p>{@link Arc} evaluates the family motion analytically through
 * {@code SwingGeometry}; {@link Clip} reads the blade from the animation clip
 * ({@link ClipBlade}) for families that sweep.
 */
interface BladePath {
    /** Where the path starts in world space. */
    Vec3 origin();

    /**
     * World position at {@code progress∈[0,1]} through the swing, at
     * {@code t∈[0,1]} along a blade of the given length.
     */
    Vec3 point(float progress, float t, double bladeLength);

    /** Plane normal of the swing at {@code progress}. */
    Vec3 normal(float progress);

    /** Direction across the blade within the swing plane at {@code progress}. */
    Vec3 across(float progress);

    static BladePath of(TrailEffect effect, float partialTick, double bladeLength) {
        return of(effect.attacker(), effect.session(), effect.leadingEdge(partialTick), partialTick, bladeLength);
    }

    /**
     * Build the path for an attack session: fitted to the clip when the family
     * sweeps, analytic otherwise.
     */
    static BladePath of(LivingEntity attacker, AttackSession session, float leadingEdge,
            float partialTick, double bladeLength) {
        var family = session.swing().profile().moveset().poseFamily;
        // Families that do not sweep get no clip blade and fall through to the analytic Arc.
        ClipBlade blade = SwingGeometry.sweeps(family) ? ClipBlade.of(attacker, session, partialTick) : null;
        var frame = SwingGeometry.Frame.of(
                attacker,
                session.facingYaw(attacker, partialTick),
                session.facingPitch(attacker, partialTick),
                partialTick);

        if (blade != null) {
            // Point the fitted plane passes through, ahead of the attacker.
            Vec3 pivot = frame.origin().add(frame.forward().scale(bladeLength * Clip.ANCHOR_FRACTION));
            // Horizontal swings keep only part of the plane's tilt, span a
            // scaled share of the clip and are turned to face forward.
            boolean horizontal = family == Moveset.PoseFamily.HORIZONTAL;

            // With arcScale 1 the span is 0.5, covering clip time 0.25 to 0.75. Any arcScale of 2
            // or more spans the whole clip.
            float span = horizontal ? Math.min(1f, Clip.SWING_SPAN * session.swing().profile().arcScale()) : 1f;
            return Clip.fitted(blade, leadingEdge, bladeLength, frame, pivot,
                    horizontal ? Clip.SWING_TILT_KEPT : 1f, span, horizontal);
        }
        return new Arc(family, session.swing().step(), frame);
    }

    /** Analytic path from {@code SwingGeometry} in a fixed frame. */
    record Arc(Moveset.PoseFamily family, SwingStep step, SwingGeometry.Frame frame) implements BladePath {
        @Override public Vec3 origin() { return frame.origin(); }

        @Override
        public Vec3 point(float progress, float t, double length) {
            return SwingGeometry.surfacePoint(family, step, frame, progress, t, length);
        }

        @Override
        public Vec3 normal(float progress) {
            // The analytic plane depends only on family, step and frame, so progress is ignored.
            return SwingGeometry.planeNormal(family, step, frame);
        }

        @Override
        public Vec3 across(float progress) {
            return SwingGeometry.planeAxis(family, step, frame);
        }
    }

    /**
     * The clip's blade, turned about the attacker's up axis and flattened onto
     * a plane fitted to its sweep.
     */
    record Clip(ClipBlade blade, Vec3 origin, Vec3 planePoint, Vec3 planeNormal,
                float span, Vec3 pivot, Vec3 axis, double angle) implements BladePath {

        /**
         * That gives 17 poses, each sampled at both FIT_FRACTIONS.
         */
        private static final int FIT_SAMPLES = 16;

        /** Fraction of the fitted plane's tilt off the vertical kept for horizontal swings. */
        static final float SWING_TILT_KEPT = 0.5f;

        /**
         * The centroid averages points at both fractions, but tips keeps only the last one
         * written, the point at 1.0. Reordering this array changes which point feeds the normal.
         */
        private static final float[] FIT_FRACTIONS = {0.35f, 1f};

        /**
         * Fit a plane to the clip's sweep: sample the blade across the spanned
         * clip, sum the turned samples' cross products about their centroid for
         * the normal, and untilt it toward the up axis by {@code tiltKept}.
         */
        static BladePath.Clip fitted(ClipBlade blade, float lead, double reach, SwingGeometry.Frame frame,
                Vec3 anchor, float tiltKept, float span, boolean centre) {
            Vec3 axis = frame.up();
            double angle = centre ? centringAngle(blade.at(0.5f).blade(), frame.forward(), axis) : 0.0;
            // Rotation pivots about the frame origin. The plane itself passes through anchor,
            // which is stored separately as planePoint.
            Vec3 pivot = frame.origin();
            Vec3[] tips = new Vec3[FIT_SAMPLES + 1];
            Vec3 sum = Vec3.ZERO;
            int count = 0;
            for (int i = 0; i <= FIT_SAMPLES; i++) {
                var pose = blade.at(spanned(i / (float) FIT_SAMPLES, span));
                for (float fraction : FIT_FRACTIONS) {
                    Vec3 point = turn(pose.hand().add(pose.blade().scale(reach * fraction)), pivot, axis, angle);
                    sum = sum.add(point);
                    count++;
                    tips[i] = point;
                }
            }
            Vec3 centroid = sum.scale(1.0 / count);
            Vec3 normal = Vec3.ZERO;
            for (int i = 0; i < FIT_SAMPLES; i++) {
                // Summing the cross products of consecutive tips about the centroid gives twice
                // the sweep's area vector. Its direction follows the sweep's winding, and its size
                // is discarded by normalize.
                normal = normal.add(tips[i].subtract(centroid).cross(tips[i + 1].subtract(centroid)));
            }
            // Degenerate sweep: fall back to the mid-clip blade's own face normal.
            if (normal.lengthSqr() < 1e-6 * reach * reach) {
                var pose = blade.at(0.5f);
                // This is a direction, so it is rotated without the pivot offset that turn adds.
                normal = rotate(pose.blade().cross(pose.edge()), axis, angle);
            }
            Vec3 origin = turn(blade.at(spanned(lead, span)).hand(), pivot, axis, angle);
            // untilt assumes a unit normal, so the normal is normalised first.
            return new BladePath.Clip(blade, origin, anchor, untilt(normal.normalize(), axis, tiltKept), span, pivot,
                    axis, angle);
        }

        /**
         * Signed angle about {@code axis} that turns the horizontal part of
         * {@code measuredDrift} onto that of {@code forward}; zero when either
         * is vertical.
         */
        private static double centringAngle(Vec3 measuredDrift, Vec3 forward, Vec3 axis) {
            var m = measuredDrift.subtract(axis.scale(measuredDrift.dot(axis)));
            var f = forward.subtract(axis.scale(forward.dot(axis)));
            if (m.lengthSqr() < 1e-6 || f.lengthSqr() < 1e-6) return 0.0;
            // atan2 of the sine and cosine terms gives the signed angle in (-π, π], with the sign
            // taken about axis.
            return Math.atan2(m.cross(f).dot(axis), m.dot(f));
        }

        /** Rodrigues rotation about a unit axis. */
        private static Vec3 rotate(Vec3 v, Vec3 axis, double angle) {
            double c = Math.cos(angle);
            // Valid only for a unit axis; a longer axis would scale the result.
            return v.scale(c).add(axis.cross(v).scale(Math.sin(angle)))
                    .add(axis.scale(axis.dot(v) * (1 - c)));
        }

        private static Vec3 turn(Vec3 point, Vec3 pivot, Vec3 axis, double angle) {
            return pivot.add(rotate(point.subtract(pivot), axis, angle));
        }

        /** Share of the clip a horizontal swing spans, scaled by the profile's arc. */
        static final float SWING_SPAN = 0.5f;

        /** Fraction of the reach ahead of the attacker the fitted plane passes through. */
        static final float ANCHOR_FRACTION = 0.6f;

        /** Clip time for {@code progress}, narrowed about the clip's midpoint by {@code span}. */
        static float spanned(float progress, float span) {
            // Example: span 0.5 maps progress 0 to 0.25 and progress 1 to 0.75. Span 1 leaves
            // progress unchanged.
            return 0.5f + (progress - 0.5f) * span;
        }

        /**
         * Rotate {@code normal} toward the nearer of {@code ±aimUp}, keeping
         * {@code kept} of its tilt.
         */
        private static Vec3 untilt(Vec3 normal, Vec3 aimUp, float kept) {
            // Every non-horizontal swing passes 1 and keeps its fitted normal unchanged.
            if (kept >= 1f) {
                return normal;
            }
            double along = normal.dot(aimUp);
            Vec3 up = along >= 0.0 ? aimUp : aimUp.scale(-1.0);
            // Clamping at 1 keeps rounding in the dot product from sending acos to NaN.
            double tilt = Math.acos(Math.min(1.0, Math.abs(along)));
            // A near-zero tilt would make the divisions below by sin(tilt) blow up.
            if (tilt < 1e-4) {
                return normal;
            }
            double sin = Math.sin(tilt);
            // Spherical interpolation from up toward the normal leaves the result tilted kept ×
            // tilt off up. Example: 40° with kept 0.5 gives 20°.
            return up.scale(Math.sin((1.0 - kept) * tilt) / sin).add(normal.scale(Math.sin(kept * tilt) / sin))
                    .normalize();
        }

        /** The turned clip blade point, projected onto the fitted plane. */
        @Override
        public Vec3 point(float progress, float t, double length) {
            var pose = blade.at(spanned(progress, span));
            var world = pose.hand().add(pose.blade().scale(length * t));
            var pivoted = turn(world, pivot, axis, angle);
            // Projects the turned point onto the plane through planePoint along the unit
            // planeNormal.
            return pivoted.subtract(planeNormal.scale(pivoted.subtract(planePoint).dot(planeNormal)));
        }

        @Override
        public Vec3 normal(float progress) {
            // The fitted plane is fixed for the whole swing, so progress is ignored.
            return planeNormal;
        }

        /** In-plane direction across the turned blade. */
        @Override
        public Vec3 across(float progress) {
            var pose = blade.at(spanned(progress, span));
            // The cross product with the normal lies in the plane, perpendicular to the turned
            // blade.
            var slicePlane = planeNormal.cross(rotate(pose.blade(), axis, angle));
            // Blade parallel to the normal: fall back to the turned edge.
            return slicePlane.lengthSqr() < 1e-8 ? rotate(pose.edge(), axis, angle) : slicePlane.normalize();
        }
    }
}
