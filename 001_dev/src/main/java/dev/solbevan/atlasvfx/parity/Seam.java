package dev.solbevan.atlasvfx.parity;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexMultiConsumer;

import dev.solbevan.atlasvfx.character.BodyPart;
import dev.solbevan.atlasvfx.character.BodyParts;
import dev.solbevan.atlasvfx.character.Substitution;
import dev.solbevan.atlasvfx.character.Swap;
import dev.solbevan.atlasvfx.model.ModelReplacement;

import java.util.Optional;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.OutlineBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/// Wraps the provider a subject hands to its renderer. The seam sees
/// nothing but `getBuffer`: the current draw scope says what is being
/// drawn, and the buffer is hidden when the replacement covers that body
/// part, swapped when the substitution applies to the layer, and recorded
/// when a capture is open.
final class Seam {

  final Entity owner;
  final MultiBufferSource delegate;
  @Nullable
  final ParitySession session;
  @Nullable
  final Substitution look;
  @Nullable
  final ModelReplacement replacement;

  Seam(
      Entity owner,
      MultiBufferSource delegate,
      @Nullable ParitySession session,
      @Nullable Substitution look,
      @Nullable ModelReplacement replacement) {
    this.owner = owner;
    this.delegate = delegate;
    this.session = session;
    this.look = look;
    this.replacement = replacement;
  }

  VertexConsumer getBuffer(RenderType layer) {
    LayerSource source = DrawScope.current();
    if (replacement != null) {
      @Nullable BodyPart part = BodyParts.of(source);
      if (part != null && replacement.hides(part)) {
        // Geometry of a hidden part is discarded, but still recorded
        // when a capture is open.
        VertexConsumer hidden = new Hidden();
        return session != null && source != null
            ? session.recordHidden(layer, source, hidden)
            : hidden;
      }
    }
    Swap swap = look == null ? null : swapFor(layer, source);
    @Nullable RenderType drawn = null;
    VertexConsumer out;
    if (swap == null) {
      out = delegate.getBuffer(layer);
    } else {
      drawn = swap.layer();
      // Only the swapped layer is requested from the delegate.
      out = swap.apply(delegate.getBuffer(drawn));
      // The outline pass still gets the requested layer's outline.
      if (delegate instanceof OutlineBufferSource) {
        Optional<RenderType> outline = layer.outline();
        if (outline.isPresent()) {
          out = VertexMultiConsumer.create(delegate.getBuffer(outline.get()), out);
        }
      }
    }
    // Swapped and unswapped requests are both recorded.
    if (session != null && source != null) {
      out = session.record(layer, drawn, source, out);
    }
    return out;
  }

  /// The swap for a layer drawn for a known body part, if the layer is a
  /// surface or translucent surface.
  @Nullable
  private Swap swapFor(RenderType layer, @Nullable LayerSource source) {
    @Nullable BodyPart part = BodyParts.of(source);
    if (part == null) {
      return null;
    }
    LayerVerdicts.Entry entry = LayerVerdicts.of(layer);
    LayerClass layerClass = entry.verdict().layerClass();
    if (layerClass != LayerClass.SURFACE && layerClass != LayerClass.TRANSLUCENT_SURFACE) {
      return null;
    }
    return look.swap(part, entry.traits());
  }

  /// Discards every vertex while answering attribute calls as usual.
  static final class Hidden implements VertexConsumer {
    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
      return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
      return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
      return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
      return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
      return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
      return this;
    }

    @Override
    public void addVertex(
        float x,
        float y,
        float z,
        int color,
        float u,
        float v,
        int overlay,
        int light,
        float normalX,
        float normalY,
        float normalZ) {}
  }

  /// Lets `ProviderSeam` find the seam behind a wrapped provider.
  interface Holder {
    Seam seam();
  }

  /// Wrapper for providers that are not immediate buffer sources.
  static final class Plain implements MultiBufferSource, Holder {
    private final Seam seam;

    Plain(Seam seam) {
      this.seam = seam;
    }

    @Override
    public VertexConsumer getBuffer(RenderType layer) {
      return seam.getBuffer(layer);
    }

    @Override
    public Seam seam() {
      return seam;
    }
  }
}
