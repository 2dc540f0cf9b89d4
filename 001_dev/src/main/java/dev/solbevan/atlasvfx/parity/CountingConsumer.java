package dev.solbevan.atlasvfx.parity;

import com.mojang.blaze3d.vertex.VertexConsumer;

/// Forwards every call to its delegate unchanged and counts the vertices
/// that pass: one per `addVertex(x, y, z)`, and one per bulk vertex,
/// which is forwarded whole.
final class CountingConsumer implements VertexConsumer {

  private final VertexConsumer delegate;
  private int vertices;

  CountingConsumer(VertexConsumer delegate) {
    this.delegate = delegate;
  }

  /// The number of vertices written so far.
  int vertices() {
    return vertices;
  }

  @Override
  public VertexConsumer addVertex(float x, float y, float z) {
    vertices++;
    delegate.addVertex(x, y, z);
    return this;
  }

  @Override
  public VertexConsumer setColor(int red, int green, int blue, int alpha) {
    delegate.setColor(red, green, blue, alpha);
    return this;
  }

  @Override
  public VertexConsumer setUv(float u, float v) {
    delegate.setUv(u, v);
    return this;
  }

  @Override
  public VertexConsumer setUv1(int u, int v) {
    delegate.setUv1(u, v);
    return this;
  }

  @Override
  public VertexConsumer setUv2(int u, int v) {
    delegate.setUv2(u, v);
    return this;
  }

  @Override
  public VertexConsumer setNormal(float x, float y, float z) {
    delegate.setNormal(x, y, z);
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
      float normalZ) {
    vertices++;
    delegate.addVertex(x, y, z, color, u, v, overlay, light, normalX, normalY, normalZ);
  }
}
