package dev.solbevan.atlasvfx.trail;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxColor;
import dev.solbevan.atlasvfx.FxCurve;
import dev.solbevan.atlasvfx.FxGradient;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.UvWindow;

import java.util.List;

/** Ready-made {@link TrailStyle}s built from a base colour. */
public final class TrailStyles {
  /** The sweep sprite used as trail grain. */
  public static final FxSprite SWEEP = FxSprite.particle("sweep_3");

  /** The part of the sweep sprite the grain samples. */
  public static final UvWindow SWEEP_WINDOW = new UvWindow(0.19F, 0.41F, 0.81F, 0.46F);

  private static final int HIT_RED = 0xFF1F14; // the flash colour of the built-in styles

  private TrailStyles() {
  }

  /**
   * A lit, grained slash: a spiked wake, a serrated body and a bright edge, all derived from {@code baseRgb}.
   */
  public static TrailStyle slash(int baseRgb) {
    Palette p = Palette.of(baseRgb);
    // 1. The wake: the inner part of the band, with spikes.
    TrailLayer wake = new TrailLayer(0F, 0.7F, 1, 1F, FxCurve.easeIn(0.6F),
        FxCurve.SMOOTH.within(0F, 0.5F).between(0.35F, 1F).times(FxCurve.SMOOTH.within(0.7F, 1F).between(1F, 0F)),
        FxGradient.constant(p.wake), 0.45F, 0.6F, new TrailEdging.Spiked(7, 0.3F));
    // 2. The body, with shallow serrations.
    TrailLayer body = new TrailLayer(0.15F, 1F, 1, 1F, FxCurve.SMOOTH, FxCurve.SMOOTH.within(0F, 0.53F),
        FxGradient.constant(p.body), 0.65F, 0.8F, new TrailEdging.Serrated(5, 0.08F));
    // 3. The bright edge at the outer rim.
    TrailLayer core = new TrailLayer(0.8F, 1F, 5, 2F, FxCurve.easeIn(1.5F).between(0.15F, 1F), FxCurve.easeIn(3F),
        FxGradient.constant(p.edge), 0.8F, 1F, TrailEdging.NONE);
    return new TrailStyle(List.of(wake, body, core), SWEEP, SWEEP_WINDOW, FxBlend.LIT, 7,
        0.08F, 0.14F, 0.15F, 32, HIT_RED, 3F, 1.25F);
  }

  /**
   * A plain glowing streak in one hue: a soft outer glow and a tighter core that whitens toward the centre.
   */
  public static TrailStyle streak(int rgb) {
    int hot = FxColor.mix(rgb, 0xFFFFFF, 0.65F);
    // Outer glow over the whole width.
    TrailLayer glow = new TrailLayer(0F, 1F, 4, 1F, FxCurve.easeIn(1.3F), FxCurve.HUMP,
        FxGradient.between(rgb, FxColor.mix(rgb, 0xFFFFFF, 0.25F)), 0.7F, 0F, TrailEdging.NONE);
    // Inner core in the middle of the width.
    TrailLayer core = new TrailLayer(0.32F, 0.68F, 2, 1F, FxCurve.easeIn(2F), FxCurve.HUMP,
        FxGradient.between(rgb, hot), 0.9F, 0F, TrailEdging.NONE);
    return new TrailStyle(List.of(glow, core), null, UvWindow.FULL, FxBlend.GLOW, 0,
        0F, 0F, 1F, 24, HIT_RED, 3F, 0F);
  }

  /**
   * A lit, grained thrust: a wake and a body with raised sides, and a bright spine down the middle.
   */
  public static TrailStyle thrust(int baseRgb) {
    Palette p = Palette.of(baseRgb);
    FxCurve sides = FxCurve.HUMP.between(0.65F, 1F);
    TrailLayer wake = new TrailLayer(0F, 1F, 6, 1F, FxCurve.SMOOTH.between(0.25F, 1F), sides,
        FxGradient.constant(p.wake), 0.45F, 0.6F, TrailEdging.NONE);
    TrailLayer body = new TrailLayer(0.15F, 0.85F, 4, 1F, FxCurve.SMOOTH.between(0.25F, 1F), sides,
        FxGradient.constant(p.body), 0.65F, 0.8F, TrailEdging.NONE);
    // The spine: a slim bright band down the middle.
    TrailLayer spine = new TrailLayer(0.36F, 0.64F, 4, 1F, FxCurve.easeIn(1.5F).between(0.2F, 1F), FxCurve.HUMP,
        FxGradient.constant(p.edge), 0.8F, 1F, TrailEdging.NONE);
    return new TrailStyle(List.of(wake, body, spine), SWEEP, SWEEP_WINDOW, FxBlend.LIT, 7,
        0.06F, 0F, 1F, 28, HIT_RED, 3F, 1.25F);
  }

  /**
   * Edge, body and wake colours derived from one base colour, with the lightness floored so nothing turns too
   * dark.
   */
  public record Palette(int edge, int body, int wake) {
    private static final float MIN_LIGHTNESS = 0.55F;
    private static final float EDGE_WHITENESS = 0.55F;
    private static final float BODY_MAX_LIGHTNESS = 0.72F;
    private static final float WAKE_MAX_LIGHTNESS = 0.62F;

    public static Palette of(int baseRgb) {
      float[] hsl = FxColor.toHsl(baseRgb);
      float l = Math.max(hsl[2], MIN_LIGHTNESS);
      int edge = FxColor.mix(FxColor.fromHsl(hsl[0], hsl[1], l), 0xFFFFFF, EDGE_WHITENESS);
      int body = FxColor.fromHsl(hsl[0], Math.min(1F, hsl[1] * 1.15F + 0.05F), clamp(l, BODY_MAX_LIGHTNESS));
      int wake = FxColor.fromHsl(hsl[0], Math.min(1F, hsl[1] * 1.3F + 0.12F), clamp(l - 0.12F, WAKE_MAX_LIGHTNESS));
      return new Palette(edge, body, wake);
    }

    /** Caps the lightness at {@code ceiling}, then floors it at the minimum; the floor wins if they disagree. */
    private static float clamp(float l, float ceiling) {
      return Math.max(MIN_LIGHTNESS, Math.min(l, ceiling));
    }
  }
}
