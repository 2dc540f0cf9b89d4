package dev.solbevan.atlasvfx.trail;

/** The edge shape of a {@link TrailLayer}. */
public sealed interface TrailEdging {
  TrailEdging NONE = new None();

  record None() implements TrailEdging {
  }

  /**
   * Regular notches across the width: {@code teeth} notched columns alternating with full ones, each notched
   * column shortened by {@code depth} at both ends along the trail (clamped to 0..0.45).
   */
  record Serrated(int teeth, float depth) implements TrailEdging {
    public Serrated {
      teeth = Math.max(1, teeth);
      depth = Math.max(0F, Math.min(0.45F, depth));
    }
  }

  /**
   * {@code count} spikes of random length along the trail, each up to {@code maxLength} of the band
   * (clamped to 0..0.6).
   */
  record Spiked(int count, float maxLength) implements TrailEdging {
    public Spiked {
      count = Math.max(1, count);
      maxLength = Math.max(0F, Math.min(0.6F, maxLength));
    }
  }
}
