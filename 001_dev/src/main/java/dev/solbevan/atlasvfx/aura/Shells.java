package dev.solbevan.atlasvfx.aura;

import dev.solbevan.atlasvfx.FxColor;
import dev.solbevan.atlasvfx.SurfaceGrid;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Fills {@link SurfaceGrid}s for aura shells: spheres, domes, and
 * cylinders, with intersection shading (per-vertex alpha rises from a thin
 * face alpha to bright rims where the surface turns edge-on to the viewer,
 * the classic fake fresnel) and optional scrolling shimmer bands.
 */
public final class Shells {
    /** Vertical segments (bottom to top). */
    public static final int ROWS = 12;
    /** Horizontal segments (full way around). */
    public static final int COLUMNS = 28;

    private Shells() {
    }

    /**
     * Fills {@code grid} (12x28 segments) as a dome/sphere/cylinder resting at
     * {@code base}. {@code radius} is the silhouette radius; {@code height} is
     * used by the cylinder; {@code base} is the centre of the bottom.
     */
    public static void fill(SurfaceGrid grid, ShellShape shape, Vec3 base, float radius,
            float height, Vec3 viewer, int glow, int hot, float rim, float face, float shimmer,
            float time, float strength) {
        // The loops below write ROWS + 1 by COLUMNS + 1 vertices. The last column repeats the
        // first column's position so the seam closes.
        grid.reset(ROWS, COLUMNS);
        // slow rotation of the mesh around its axis
        float turn = time * 0.01f;

        for (int r = 0; r <= ROWS; r++) {
            float t = r / (float) ROWS; // 0 at the base, 1 at the top
            for (int c = 0; c <= COLUMNS; c++) {
                float u = c / (float) COLUMNS;
                float angle = u * Mth.TWO_PI + turn;
                float cos = Mth.cos(angle);
                float sin = Mth.sin(angle);

                double x;
                double y;
                double z;
                double nx;
                double ny;
                double nz;
                float envelope;
                switch (shape) {
                    case SPHERE -> {
                        // Latitude runs from -π/2 to π/2, so t = 0 and t = 1 are the poles.
                        float lat = (t - 0.5f) * Mth.PI;
                        float rc = Mth.cos(lat);
                        nx = rc * cos;
                        ny = Mth.sin(lat);
                        nz = rc * sin;
                        x = base.x + nx * radius;
                        y = base.y + radius + ny * radius;
                        z = base.z + nz * radius;
                        envelope = 1f;
                    }
                    case DOME -> {
                        // t = 0 is the dome's equator at base height.
                        float lat = t * Mth.HALF_PI;
                        float rc = Mth.cos(lat);
                        nx = rc * cos;
                        ny = Mth.sin(lat);
                        nz = rc * sin;
                        x = base.x + nx * radius;
                        y = base.y + ny * radius;
                        z = base.z + nz * radius;
                        envelope = 1f;
                    }
                    default -> { // cylinder, open at both ends
                        nx = cos;
                        ny = 0;
                        nz = sin;
                        x = base.x + nx * radius;
                        y = base.y + t * height;
                        z = base.z + nz * radius;
                        // fade in just above the ground and out towards the top
                        envelope = Math.min(1f, t * 12f) * (1f - t);
                    }
                }

                float edge = edgeOn(nx, ny, nz, viewer.x - x, viewer.y - y, viewer.z - z);
                // Squaring keeps most of the surface thin: at edge 0.5 only a quarter of the rim
                // boost applies.
                float alpha = face + (rim - face) * edge * edge; // fresnel-ish: thin face, hot rim
                if (shimmer > 0f) {
                    // Two bands scroll along the height. A shimmer above 1 can push alpha
                    // negative, and the max below clamps that.
                    alpha *= 1f + shimmer * Mth.sin(t * Mth.TWO_PI * 2f - time * 0.12f);
                }
                // Colour leans toward hot only near the rim, at most 60%.
                int rgb = FxColor.mix(glow, hot, edge * edge * edge * 0.6f);
                grid.set(r, c, x, y, z, rgb, Math.max(0f, alpha * envelope * strength));
            }
        }
    }

    /**
     * 1.0 where the surface normal is perpendicular to the viewing direction
     * (the rim), 0.0 where the surface faces the camera head-on.
     */
    static float edgeOn(double nx, double ny, double nz, double tx, double ty, double tz) {
        double length = Math.sqrt(tx * tx + ty * ty + tz * tz);
        // A viewer sitting on the vertex counts as rim, which avoids dividing by zero.
        if (length < 1e-6) {
            return 1f;
        }
        // The absolute value shades back faces like front faces. The min clamps rounding above 1.
        // Normals here are unit length, so only the view vector needs normalising.
        double dot = Math.abs((nx * tx + ny * ty + nz * tz) / length);
        return (float) (1 - Math.min(1, dot));
    }
}
