package dev.solbevan.atlasvfx.parity;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.renderer.RenderType;

import org.jetbrains.annotations.Nullable;

/// What one capture records: each request as it arrived and what its
/// buffer came back as, in submission order. Traits are resolved only
/// when the uses are read.
final class ParitySession {

  private final List<Request> requests = new ArrayList<>();

  VertexConsumer record(
      RenderType layer, @Nullable RenderType drawnAs, LayerSource source, VertexConsumer buffer) {
    return recordAny(layer, drawnAs, source, buffer);
  }

  /// For requests whose geometry is hidden by a replacement: nothing is
  /// drawn, but the request is still recorded.
  VertexConsumer recordHidden(RenderType layer, LayerSource source, VertexConsumer buffer) {
    return recordAny(layer, HIDDEN, source, buffer);
  }

  /// Records a request and wraps its buffer in a vertex counter.
  VertexConsumer recordAny(
      Object layer, @Nullable Object drawnAs, LayerSource source, VertexConsumer buffer) {
    CountingConsumer counter = new CountingConsumer(buffer);
    requests.add(new Request(layer, drawnAs, source, counter));
    return counter;
  }

  /// The drawn-as marker for hidden requests.
  static final String HIDDEN = "(hidden)";

  int size() {
    return requests.size();
  }

  /// Resolves the recorded requests into uses: reads each layer's traits,
  /// classifies them and notes what the request was drawn as. Clears the
  /// recorded requests.
  List<LayerUse> uses(Function<Object, LayerTraits> read) {
    List<LayerUse> uses = new ArrayList<>(requests.size());
    for (int i = 0; i < requests.size(); i++) {
      Request request = requests.get(i);
      LayerTraits traits = read.apply(request.layer());
      LayerClassifier.Verdict verdict = LayerClassifier.classify(traits);
      // Markers are kept as text; swapped layers are named through their traits.
      String drawnAs =
          request.drawnAs() == null
              ? null
              : request.drawnAs() instanceof String text
                  ? text
                  : read.apply(request.drawnAs()).name();
      uses.add(
          new LayerUse(
              i,
              traits.name(),
              traits.format(),
              traits.mode(),
              traits.texture() == null ? null : traits.texture().toString(),
              request.source().label(),
              verdict.layerClass(),
              verdict.reason(),
              request.counter().vertices(),
              drawnAs));
    }
    requests.clear();
    return uses;
  }

  private record Request(
      Object layer, @Nullable Object drawnAs, LayerSource source, CountingConsumer counter) {}
}
