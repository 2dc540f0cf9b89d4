package dev.solbevan.atlasvfx.trail;

import dev.solbevan.atlasvfx.FxLife;

/**
 * Which part of a surface a trail shows over its life: {@code head} and {@code tail} are fractions of the
 * surface's parameter, {@code fade} is the overall opacity.
 */
public interface TrailWindow {
  float head(FxLife life, float tickDelta);

  float tail(FxLife life, float tickDelta);

  float fade(FxLife life, float tickDelta);

  boolean done(FxLife life);

  /** The whole surface at full opacity; never done on its own. */
  static TrailWindow follow() {
    return new TrailWindow() {
      @Override
      public float head(FxLife life, float tickDelta) {
        return 1F;
      }

      @Override
      public float tail(FxLife life, float tickDelta) {
        return 0F;
      }

      @Override
      public float fade(FxLife life, float tickDelta) {
        return 1F;
      }

      @Override
      public boolean done(FxLife life) {
        return false;
      }
    };
  }

  /**
   * The whole surface, held at full opacity for {@code ticks} or until released, then faded out over
   * {@code fadeTicks}.
   */
  static TrailWindow hold(int ticks, int fadeTicks) {
    int hold = Math.max(1, ticks);
    int fade = Math.max(1, fadeTicks);
    return new TrailWindow() {
      @Override
      public float head(FxLife life, float tickDelta) {
        return 1F;
      }

      @Override
      public float tail(FxLife life, float tickDelta) {
        return 0F;
      }

      @Override
      public float fade(FxLife life, float tickDelta) {
        float gone = Math.max(life.age() + tickDelta - hold, life.sinceRelease(tickDelta));
        if (!life.released() && gone <= 0F) {
          return 1F;
        }
        return Math.max(0F, Math.min(1F, 1F - gone / fade));
      }

      @Override
      public boolean done(FxLife life) {
        return life.age() >= hold + fade || life.released() && life.age() - life.releasedAt() >= fade;
      }
    };
  }

  /**
   * A swing: the head advances across {@code swingTicks} with a wake of {@code trail} (a fraction of the
   * surface) behind it, then the whole trail fades over {@code fadeTicks} after the swing or a release.
   */
  static TrailWindow swing(int swingTicks, float trail, int fadeTicks) {
    int swing = Math.max(1, swingTicks);
    int fade = Math.max(1, fadeTicks);
    float length = Math.max(0F, Math.min(1F, trail));
    return new TrailWindow() {
      @Override
      public float head(FxLife life, float tickDelta) {
        return life.progress(tickDelta, swing);
      }

      @Override
      public float tail(FxLife life, float tickDelta) {
        return Math.max(0F, head(life, tickDelta) - length);
      }

      @Override
      public float fade(FxLife life, float tickDelta) {
        float gone = Math.max(life.age() + tickDelta - swing, life.sinceRelease(tickDelta));
        if (!life.released() && gone <= 0F) {
          return 1F;
        }
        return Math.max(0F, Math.min(1F, 1F - gone / fade));
      }

      @Override
      public boolean done(FxLife life) {
        return life.age() >= swing + fade || life.released() && life.age() - life.releasedAt() >= fade;
      }
    };
  }
}
