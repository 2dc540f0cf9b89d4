package dev.solbevan.atlasvfx.parity;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/// Wrapper that stays a `BufferSource` for immediate providers. Batch
/// calls are forwarded to the wrapped source, and `getBuffer` is answered
/// by the seam. The buffer source's own storage is never used.
final class SeamImmediate extends MultiBufferSource.BufferSource implements Seam.Holder {

  private static ByteBufferBuilder unused;

  private final MultiBufferSource.BufferSource delegate;
  private final Seam seam;

  SeamImmediate(MultiBufferSource.BufferSource delegate, Seam seam) {
    // The superclass's own storage is never touched, so a single small
    // shared allocator serves every instance.
    super(unusedAllocator(), new LinkedHashMap<>());
    this.delegate = delegate;
    this.seam = seam;
  }

  private static ByteBufferBuilder unusedAllocator() {
    if (unused == null) {
      unused = new ByteBufferBuilder(256);
    }
    return unused;
  }

  @Override
  public VertexConsumer getBuffer(RenderType layer) {
    return seam.getBuffer(layer);
  }

  @Override
  public void endLastBatch() {
    delegate.endLastBatch();
  }

  @Override
  public void endBatch() {
    delegate.endBatch();
  }

  @Override
  public void endBatch(RenderType layer) {
    delegate.endBatch(layer);
  }

  @Override
  public Seam seam() {
    return seam;
  }
}
