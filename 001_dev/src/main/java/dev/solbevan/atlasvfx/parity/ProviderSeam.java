package dev.solbevan.atlasvfx.parity;

import dev.solbevan.atlasvfx.character.CharacterEffects;
import dev.solbevan.atlasvfx.character.Substitution;
import dev.solbevan.atlasvfx.model.ModelReplacement;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

/// The methods an injection site calls: `wrap` to open a draw scope,
/// `finish` to close it and end a capture. When there is nothing to do –
/// nothing armed, no effects, a provider already wrapped for the same
/// entity – the provider is returned unchanged.
@ApiStatus.Internal
public final class ProviderSeam {

  private ProviderSeam() {}

  public static MultiBufferSource wrap(Entity entity, MultiBufferSource provider) {
    return open(entity, provider, ParityCapture.Mode.ENTITY, new LayerSource.Dispatcher());
  }

  /// Wraps the provider used to draw a player's first-person arm.
  public static MultiBufferSource wrapArm(
      Player player, HumanoidArm side, MultiBufferSource provider) {
    return open(player, provider, ParityCapture.Mode.ARM, new LayerSource.FirstPersonArm(side));
  }

  private static MultiBufferSource open(
      Entity entity, MultiBufferSource provider, ParityCapture.Mode mode, LayerSource initial) {
    boolean armed = ParityCapture.armed();
    if (!armed && !CharacterEffects.any()) {
      return provider;
    }
    // A provider already wrapped for this entity is kept; one wrapped for
    // another entity is unwrapped before wrapping again.
    MultiBufferSource base = provider;
    if (provider instanceof Seam.Holder holder) {
      if (holder.seam().owner == entity) {
        return provider;
      }
      base = holder.seam().delegate;
    }
    Substitution look = CharacterEffects.substituting(entity);
    ModelReplacement replacement = CharacterEffects.replacing(entity);
    ParitySession session =
        armed ? ParityCapture.begin(entity, mode, base) : null;
    if (look == null && replacement == null && session == null) {
      return base;
    }
    DrawScope.enter(initial);
    Seam seam = new Seam(entity, base, session, look, replacement);
    return base instanceof MultiBufferSource.BufferSource immediate
        ? new SeamImmediate(immediate, seam)
        : new Seam.Plain(seam);
  }

  /// Closes the scope opened in `wrap`, then ends the capture if this
  /// seam began one. Providers that were not wrapped are ignored.
  public static void finish(MultiBufferSource wrapped) {
    if (wrapped instanceof Seam.Holder holder) {
      DrawScope.exit();
      ParitySession session = holder.seam().session;
      if (session != null) {
        ParityCapture.end(session);
      }
    }
  }

  /// Whether a draw scope is currently open.
  public static boolean scoped() {
    return DrawScope.active();
  }

  /// Opens a draw scope for the given source.
  public static void enter(LayerSource source) {
    DrawScope.enter(source);
  }

  public static void exit() {
    DrawScope.exit();
  }

  @Nullable
  static LayerSource current() {
    return DrawScope.current();
  }
}
