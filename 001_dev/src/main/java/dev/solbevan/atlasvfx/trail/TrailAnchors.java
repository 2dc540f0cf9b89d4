package dev.solbevan.atlasvfx.trail;

import dev.solbevan.atlasvfx.FxAnchor;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Ready-made {@link FxAnchor}s attached to entities. */
public final class TrailAnchors {
  private TrailAnchors() {
  }

  /**
   * An anchor in front of the entity's eyes: the eye position dropped {@code drop} blocks, then moved
   * {@code forward} and {@code right} along the entity's view. Gone once the entity is removed.
   */
  public static FxAnchor look(Entity entity, double drop, double forward, double right) {
    return new FxAnchor() {
      @Override
      public boolean held() {
        return !entity.isRemoved();
      }

      @Override
      public boolean inView() {
        return false;
      }

      @Override
      @Nullable
      public Vec3 position(float tickDelta) {
        if (entity.isRemoved()) {
          return null;
        }
        SweepFrame frame = SweepFrame.of(entity.getEyePosition(tickDelta).subtract(0, drop, 0),
            entity.getViewYRot(tickDelta), entity.getViewXRot(tickDelta));
        return frame.origin().add(frame.forward().scale(forward)).add(frame.right().scale(right));
      }
    };
  }

  /** An anchor at the middle of the entity's height. Gone once the entity is removed. */
  public static FxAnchor body(Entity entity) {
    return new FxAnchor() {
      @Override
      public boolean held() {
        return !entity.isRemoved();
      }

      @Override
      public boolean inView() {
        return false;
      }

      @Override
      @Nullable
      public Vec3 position(float tickDelta) {
        return entity.isRemoved() ? null : entity.getPosition(tickDelta).add(0, entity.getBbHeight() * 0.5, 0);
      }
    };
  }
}
