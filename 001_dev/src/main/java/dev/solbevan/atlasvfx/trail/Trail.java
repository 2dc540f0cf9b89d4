package dev.solbevan.atlasvfx.trail;

import dev.solbevan.atlasvfx.FxAnchor;
import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxColor;
import dev.solbevan.atlasvfx.FxCurve;
import dev.solbevan.atlasvfx.FxLife;
import dev.solbevan.atlasvfx.FxLight;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxPass;
import dev.solbevan.atlasvfx.FxShape;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.atlasvfx.SurfaceGrid;

import java.util.List;
import java.util.Random;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A trail drawn over a {@link SweptSurface}: a {@link TrailStyle} decides how it looks and a {@link TrailWindow}
 * decides which part of the surface is shown, and how opaque, over its life.
 *
 * <p>Not thread-safe: the {@link #point} scratch and the grid are shared between ticks and draws.
 */
public final class Trail implements FxShape {
  /** Offset along the normal between the flat planes of stacked layers when the style has no thickness. */
  private static final float FLAT_SEPARATION = 0.004F;
  /**
   * Floor on the crescent's width at the tail, so a {@link TrailStyle#tailWidth} of zero never collapses a layer
   * to a line.
   */
  private static final float NARROWEST = 0.02F;

  private final SweptSurface surface;
  private final TrailStyle style;
  private final TrailWindow window;
  private final long seed;
  private final SurfaceGrid grid = new SurfaceGrid();
  private final double[] point = new double[3];
  /** One layer's grid shape: row and column counts, optional per-column row notches (serrated), per-column
   *  start notches and per-row valley fractions (spiked). Built lazily once per layer. */
  private record Outline(int rows, int columns, float @Nullable [] rowNotch, float @Nullable [] columnNotch, float @Nullable [] valley) {}

  @Nullable
  private final Outline[] outlines;

  public Trail(SweptSurface surface, TrailStyle style, TrailWindow window, long seed) {
    this.surface = surface;
    this.style = style;
    this.window = window;
    this.seed = seed;
    // One slot per layer, filled on first draw and never rebuilt. surface.closed() and the layer
    // list must therefore not change after construction.
    this.outlines = new Outline[style.layers().size()];
  }

  /** An arc slash whose head sweeps across over {@code swingTicks}, then fades over {@code fadeTicks}. */
  public static Trail slash(SweepFrameSource frame, float reach, float halfAngle, boolean reversed,
      ArcSweep.Plane plane, int swingTicks, int fadeTicks, TrailStyle style, long seed) {
    return new Trail(new ArcSweep(frame, reach, halfAngle, reversed, plane), style,
        TrailWindow.swing(swingTicks, 1F, fadeTicks), seed);
  }

  /** A trail following a single anchor. */
  public static Trail point(FxAnchor anchor, float width, int maxAge, TrailStyle style, long seed) {
    return new Trail(SampledSweep.point(anchor, width, FxCurve.easeOut(1.5F), maxAge), style, TrailWindow.follow(), seed);
  }

  /** A trail swept between a hilt and a tip anchor. */
  public static Trail blade(FxAnchor hilt, FxAnchor tip, int maxAge, TrailStyle style, long seed) {
    return new Trail(SampledSweep.blade(hilt, tip, maxAge), style, TrailWindow.follow(), seed);
  }

  /** A lane thrust that extends over {@code extendTicks}, then fades over {@code fadeTicks}. */
  public static Trail thrust(SweepFrameSource frame, float reach, float halfWidth, float halfAngle,
      int extendTicks, int fadeTicks, TrailStyle style, long seed) {
    return new Trail(new LaneSweep(frame, reach, halfWidth, halfAngle, extendTicks, 7, 0.35F,
        style.clearance(), seed), style, TrailWindow.hold(extendTicks, fadeTicks), seed);
  }

  @Override
  public void tick(FxWorld world, FxLife life, float density) {
    surface.tick(life);
  }

  @Override
  public boolean done(FxLife life) {
    return window.done(life) || surface.finished(life);
  }

  @Override
  public void draw(FxPainter painter, @Nullable ClientLevel world, FxLife life, float tickDelta) {
    FxPass pass = style.textured() ? FxPass.of(style.blend(), style.grain().atlas()) : FxPass.GLOW;
    if (!painter.drawing(pass)) {
      return;
    }
    float head = window.head(life, tickDelta);
    float tail = window.tail(life, tickDelta);
    float fade = window.fade(life, tickDelta);
    if (head - tail < 0.0001F || fade <= 0.01F || !surface.prepare(tickDelta)) {
      return; // nothing drawable this frame
    }
    float inner = style.inner();
    if (surface.viewer() && surface.reach() > 0F) {
      // A viewer-anchored surface hollows out its inner part to keep the style's clearance free.
      inner = Math.max(inner, style.clearance() / surface.reach());
    }
    if (inner >= 0.999F) {
      return; // the clearance covers the whole surface
    }
    // Lit trails take their light from the head.
    int light = LightTexture.FULL_BRIGHT;
    if (style.blend() == FxBlend.LIT) {
      // Light is sampled at the head's inner edge (across 0).
      surface.point(head, 0F, point);
      light = FxLight.withMinBlock(FxLight.at(world, new Vec3(point[0], point[1], point[2])), style.minBlockLight());
    }
    float flash = life.flash(tickDelta, style.flashTicks());
    Vector3f normal = surface.normal();
    List<TrailLayer> layers = style.layers();
    for (int l = 0; l < layers.size(); l++) {
      TrailLayer layer = layers.get(l);
      float band = layer.opacity() * fade;
      if (band <= 0.004F) {
        continue;
      }
      build(layer, l, tail, head, inner, band, flash);
      if (style.thickness() > 0.001F) {
        // A thick trail draws the grid twice, offset either way along the normal.
        float half = style.thickness() * layer.depth();
        // Casting the long seed keeps only its low 32 bits.
        painter.surface(grid, style.blend(), style.grain(), style.window(), (int) seed, light, normal, half);
        painter.surface(grid, style.blend(), style.grain(), style.window(), (int) seed, light, normal, -half);
      } else {
        // Flat layers step apart by layer index: layer 2 sits 0.008 along the normal.
        painter.surface(grid, style.blend(), style.grain(), style.window(), (int) seed, light, normal, FLAT_SEPARATION * l);
      }
    }
  }

  /** Fill the scratch grid with one layer between {@code tail} and {@code head}. */
  void build(TrailLayer layer, int layerIndex, float tail, float head, float inner, float band, float flash) {
    Outline outline = outline(layer, layerIndex);
    int alongSteps = outline.rows();
    int acrossSteps = outline.columns();
    float[] flap = outline.rowNotch();
    float[] gap = outline.columnNotch();
    float[] valley = outline.valley();
    // The loops fill indices 0..alongSteps and 0..acrossSteps inclusive, one vertex more than the
    // step count each way.
    grid.reset(alongSteps, acrossSteps);
    // Open surfaces with a tail width below 1 narrow toward the tail into a crescent.
    boolean crescent = !surface.closed() && style.tailWidth() < 1F;
    int flashColour = style.flashColour();
    for (int i = 0; i <= alongSteps; i++) {
      float t = i / (float) alongSteps;
      for (int j = 0; j <= acrossSteps; j++) {
        float a = j / (float) acrossSteps;
        float ut;
        if (flap != null) {
          // Serrated: a notched column starts later and ends earlier along the trail.
          float s = flap[j];
          // A notch s trims both ends: s = 0.2 maps t over 0..1 onto 0.2..0.8.
          ut = lerp(t, s, 1F - s);
        } else if (gap != null) {
          // Spiked: a notched column only starts later.
          float s = gap[j];
          ut = lerp(t, s, 1F);
        } else {
          ut = t;
        }
        // Packing above 1 gathers the columns toward the band's outer edge.
        float du = layer.packing() > 1F ? 1F - (float) Math.pow(1F - a, layer.packing()) : a;
        // Spiked: the row's valley raises where the band starts across.
        float lo = valley != null ? lerp(valley[i], layer.bandStart(), layer.bandEnd()) : layer.bandStart();
        float vs = lerp(du, lo, layer.bandEnd());
        // This renormalises to 0..1 across the layer's band. Where a valley raises lo, the first
        // column starts partway through acrossAlpha.
        float acrossBand = (vs - layer.bandStart()) / (layer.bandEnd() - layer.bandStart());
        float u = lerp(ut, tail, head);
        // The band fraction maps onto [inner, 1] across the surface. A crescent replaces inner
        // with a value that grows toward the tail.
        float v = lerp(vs, crescent ? crescentInner(inner, ut) : inner, 1F);
        surface.point(u, v, point);
        float alpha = layer.alongAlpha().at(ut) * layer.acrossAlpha().at(acrossBand);
        // Flash pulls alpha toward 1 before the layer band scales it. At flash 1 every vertex gets
        // alpha = band, whatever the edge fades.
        alpha = band * lerp(flash, alpha, 1F);
        int colour = layer.colour().at(ut);
        if (flash > 0F) {
          colour = FxColor.mix(colour, flashColour, flash);
        }
        grid.set(i, j, point[0], point[1], point[2], colour, alpha);
      }
    }
  }

  private Outline outline(TrailLayer layer, int layerIndex) {
    Outline o = outlines[layerIndex];
    if (o == null) {
      o = outlineOf(layer, layerIndex);
      outlines[layerIndex] = o;
    }
    return o;
  }

  private Outline outlineOf(TrailLayer layer, int layerIndex) {
    TrailEdging edging = layer.edging();
    boolean closed = surface.closed();
    if (edging instanceof TrailEdging.Serrated sawtooth) {
      // 2·teeth columns, alternating full and notched.
      int acrossSteps = sawtooth.teeth() * 2;
      float[] flap = new float[acrossSteps + 1];
      // Only odd columns are notched, so the first and last columns always run the full length. On
      // a closed surface every notch stays 0.
      for (int j = 1; j < acrossSteps; j += 2) {
        flap[j] = closed ? 0F : sawtooth.depth();
      }
      return new Outline(style.alongSegments(), acrossSteps, flap, null, null);
    }
    if (edging instanceof TrailEdging.Spiked spikes) {
      // Four rows and two columns per spike; lengths are random but fixed per layer through the seed.
      int alongSteps = spikes.count() * 4;
      int acrossSteps = spikes.count() * 2;
      // Multiplication binds before the XOR, so each layer index gives its own random stream while
      // layer 0 uses the plain seed. The same seed always rebuilds the same spikes.
      Random random = new Random(seed ^ layerIndex * -7046029254386353131L);
      float[] valley = new float[alongSteps + 1];
      for (int k = 0; k < spikes.count(); k++) {
        // Each spike's length falls between 0.4 and 1.0 of maxLength. For example, a maxLength of
        // 0.5 gives a length between 0.2 and 0.5.
        float length = spikes.maxLength() * (0.4F + 0.6F * random.nextFloat());
        // Each spike spans four rows as 0, half, full, half, with the next spike's first row back
        // at 0. That makes a triangular tooth, and the last row stays 0.
        valley[k * 4 + 1] = length * 0.5F;
        valley[k * 4 + 2] = length;
        valley[k * 4 + 3] = length * 0.5F;
      }
      float[] gap = new float[acrossSteps + 1];
      // A closed surface keeps every column starting at 0, so only the row valleys shape its
      // spikes.
      if (!closed) {
        for (int j = 1; j < acrossSteps; j += 2) {
          gap[j] = spikes.maxLength() * (0.4F + 0.6F * random.nextFloat());
        }
      }
      return new Outline(alongSteps, acrossSteps, null, gap, valley);
    }
    return new Outline(style.alongSegments(), layer.columns(), null, null, null);
  }

  /** The crescent's inner across fraction at along fraction {@code ut}, never narrower than {@link #NARROWEST}. */
  private float crescentInner(float inner, float ut) {
    float swept = lerp(FxCurve.SMOOTH.at(ut), style.tailWidth(), 1F);
    // The kept width is (1 - inner) times the swept fraction. With inner 0.2 and swept 0.3, this
    // gives 1 - 0.8 × 0.3 = 0.76, so the band covers 0.76..1.
    return 1F - (1F - inner) * Math.max(swept, NARROWEST);
  }

  /** The grid filled by the last {@link #build}. */
  SurfaceGrid grid() {
    // A layer skipped for low opacity is not rebuilt, so this may hold an earlier layer.
    return grid;
  }

  private static float lerp(float t, float a, float b) {
    return a + (b - a) * t;
  }
}
