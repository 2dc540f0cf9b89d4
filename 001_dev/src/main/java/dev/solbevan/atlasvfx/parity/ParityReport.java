package dev.solbevan.atlasvfx.parity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/// The result of one capture – a snapshot of what an entity submitted.
/// Reports serialize to JSON and can be compared with each other.
public record ParityReport(
    String entity,
    String mode,
    String loader,
    boolean iris,
    boolean shaderPack,
    boolean sodium,
    String provider,
    List<LayerUse> uses) {

  private static final Gson GSON =
      new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

  public ParityReport {
    uses = List.copyOf(uses);
  }

  /// Number of uses per layer class in the capture.
  public Map<LayerClass, Integer> counts() {
    Map<LayerClass, Integer> counts = new EnumMap<>(LayerClass.class);
    for (LayerUse use : uses) {
      counts.merge(use.layerClass(), 1, Integer::sum);
    }
    return counts;
  }

  public String toJson() {
    return GSON.toJson(this);
  }

  public static ParityReport fromJson(String json) {
    ParityReport report = GSON.fromJson(json, ParityReport.class);
    if (report == null || report.uses() == null) {
      throw new JsonParseException("not a parity report");
    }
    return report;
  }

  public void write(Path file) throws IOException {
    Files.createDirectories(file.getParent());
    Files.writeString(file, toJson(), StandardCharsets.UTF_8);
  }

  public static ParityReport read(Path file) throws IOException {
    return fromJson(Files.readString(file, StandardCharsets.UTF_8));
  }

  /// Layers that appeared, disappeared, or changed class, drawn-as layer
  /// or vertex count, as readable lines. Uses are matched by key, in
  /// order of appearance.
  public List<String> diff(ParityReport before) {
    Map<String, List<LayerUse>> old = new HashMap<>();
    for (LayerUse use : before.uses()) {
      old.computeIfAbsent(use.key(), key -> new ArrayList<>()).add(use);
    }
    List<String> lines = new ArrayList<>();
    for (LayerUse use : uses) {
      List<LayerUse> matches = old.get(use.key());
      if (matches == null || matches.isEmpty()) {
        lines.add("+ " + use.key() + " (" + use.layerClass() + ")");
        continue;
      }
      LayerUse was = matches.removeFirst();
      if (was.layerClass() != use.layerClass()) {
        lines.add("~ " + use.key() + ": " + was.layerClass() + " -> " + use.layerClass());
      }
      if (!Objects.equals(was.drawnAs(), use.drawnAs())) {
        lines.add("~ " + use.key() + ": drawn as "
            + (was.drawnAs() == null ? "asked" : was.drawnAs())
            + " -> "
            + (use.drawnAs() == null ? "asked" : use.drawnAs()));
      }
      if (was.vertices() != use.vertices()) {
        lines.add("~ " + use.key() + ": " + was.vertices() + " -> " + use.vertices() + " vertices");
      }
    }
    for (LayerUse use : before.uses()) {
      // Whatever is still on the baseline side after matching was not
      // re-emitted by the subject.
      List<LayerUse> left = old.get(use.key());
      if (left != null && left.remove(use)) {
        lines.add("- " + use.key() + " (" + use.layerClass() + ")");
      }
    }
    return lines;
  }
}
