/*
 * Handles the parity client command in two stages. The run method parses options, picks the
 * subject and, for diff, loads an earlier report as a baseline, all before it arms ParityCapture
 * with a callback and returns. When ParityCapture hands back an outcome, deliver prints a timeout
 * message or the report summary, saves the report as JSON under the game directory's
 * atlasvfx/parity folder, and prints any changes from the baseline. Saved file names and the
 * lookup for "last" both come from prefix, so the two must stay in step.
 */
package dev.solbevan.atlasvfx.parity;

import dev.architectury.event.events.client.ClientCommandRegistrationEvent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

/**
 * The parity checker's client command: which layers the entity under the crosshair, the player,
 * or the first-person arm requests on the next frame, printed and written out, optionally diffed
 * against an earlier capture.
 */
@ApiStatus.Internal
public final class ParityCommand {
    /**
     * How many frames to wait for the subject to be drawn before giving up.
     */
    private static final int TIMEOUT_FRAMES = 40;

    /**
     * How many layers or changes to print in chat; the file has the rest.
     */
    private static final int MAX_LINES = 40;

    /**
     * The stamp has one-second resolution, so two captures of the same subject and mode within the
     * same second produce the same file name.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    private ParityCommand() {}

    /**
     * Options: {@code self}, {@code target}, {@code arm}, and {@code diff <name|last>}.
     */
    public static int run(ClientCommandRegistrationEvent.ClientCommandSourceStack source, String options) {
        // Returns 0 on every failure path and 1 only once a capture is armed.
        var client = Minecraft.getInstance();
        var player = source.arch$getPlayer();
        // With no player or level there is no world to capture from, so it returns 0 without a
        // message.
        if (player == null || source.arch$getLevel() == null) return 0;
        String maybeSubject = null;
        String diff = null;
        // Trimming first means an options string that is empty or all whitespace splits to a
        // single "" word, which the "" case ignores.
        var words = options.trim().toLowerCase(Locale.ROOT).split("\\s+");
        for (int i = 0; i < words.length; i++) {
            switch (words[i]) {
                case "" -> {}
                // A later subject word replaces an earlier one, so "self arm" captures the arm.
                case "self", "target", "arm" -> maybeSubject = words[i];
                case "diff" -> {
                    if (i + 1 >= words.length) {
                        source.arch$sendFailure(Component.literal("diff needs a saved capture's name, or last"));
                        return 0;
                    }
                    // Consuming the next word means it is never parsed as an option: "diff self"
                    // looks for a capture named self. A repeated diff keeps the last name.
                    i++;
                    diff = words[i];
                }
                default -> {
                    source.arch$sendFailure(Component.literal("Unknown option: " + words[i]
                            + " (self, target, arm, diff <name|last>)"));
                    return 0;
                }
            }
        }
        var targeted = client.crosshairPickEntity;
        // With no subject word, the crosshair entity is used if there is one, otherwise the
        // player. "arm" falls to the default branch, so the player is the subject and its id is
        // what gets armed.
        var subjectKey = maybeSubject != null ? maybeSubject : targeted != null ? "target" : "self";
        Entity subject = switch (subjectKey) {
            case "target" -> targeted;
            default -> player;
        };
        // Reached only when "target" was asked for explicitly and nothing is under the crosshair.
        if (subject == null) {
            source.arch$sendFailure(Component.literal("Nothing under the crosshair"));
            return 0;
        }
        // In first person the player's body is not drawn, so there would be nothing to capture.
        if (subjectKey.equals("self") && client.options.getCameraType().isFirstPerson()) {
            source.arch$sendFailure(Component.literal(
                    "Your body is not drawn in first person: press F5, or use 'arm'"));
            return 0;
        }

        // The baseline is read before anything is armed.
        var dir = directory(client);
        // The registry key, such as minecraft:zombie, gives the prefix minecraft_zombie_entity_.
        // For arm captures this is minecraft_player_arm_.
        var subjectName = BuiltInRegistries.ENTITY_TYPE.getKey(subject.getType())
                .toString();
        var mode = subjectKey.equals("arm") ? ParityCapture.Mode.ARM : ParityCapture.Mode.ENTITY;
        ParityReport baseline = null;
        if (diff != null) {
            try {
                // The prefix only matters for "last". Any other name is looked up as given.
                var prior = resolve(dir, diff, prefix(subjectName, mode));
                if (prior == null) {
                    source.arch$sendFailure(Component.literal(
                            diff.equals("last")
                                    ? "No earlier capture of this in " + dir
                                    : "No saved capture called " + diff + " in " + dir));
                    return 0;
                }
                // IO errors and runtime errors from reading both end in a chat failure, and
                // nothing is armed.
                baseline = ParityReport.read(prior);
            } catch (IOException | RuntimeException e) {
                source.arch$sendFailure(Component.literal("Could not read " + diff + ": " + e.getMessage()));
                return 0;
            }
        }

        // An effectively final copy is needed because baseline is reassigned above and the lambda
        // must capture it.
        final var explicitBase = baseline;
        ParityCapture.arm(subject.getId(), mode, TIMEOUT_FRAMES, outcome -> deliver(client, dir, outcome, explicitBase));
        var name = mode == ParityCapture.Mode.ARM ? "your arm" : subject.getName().getString();
        source.arch$sendSuccess(
                () -> Component.literal("Capturing " + name + " on the next frame").withStyle(ChatFormatting.GRAY),
                false);
        return 1;
    }

    private static void deliver(Minecraft client, Path dir, ParityCapture.Outcome outcome,
            @Nullable ParityReport baseline) {
        var player = client.player;
        // Gone between the command and the frame: there is nowhere left to report to.
        if (player == null) return;
        // The cast below assumes any outcome that is not TimedOut is Captured.
        if (outcome instanceof ParityCapture.Outcome.TimedOut timeout) {
            player.displayClientMessage(Component.literal(
                            "Not drawn in " + timeout.frames() + " frames"
                                    + (timeout.mode() == ParityCapture.Mode.ARM
                                            ? ": empty your main hand and stay in first person"
                                            : ": is it on screen?"))
                    .withStyle(ChatFormatting.RED), false);
            return;
        }
        var report = ((ParityCapture.Outcome.Captured) outcome).report();
        for (var line : summary(report)) player.displayClientMessage(line, false);
        try {
            // The name is built from the report's entity and mode, using the Mode overload of
            // prefix, followed by the yyyyMMdd-HHmmss stamp. This must match the prefix that
            // resolve searches when diffing against "last".
            var file = dir.resolve(
                    prefix(report.entity(), report.mode()) + LocalDateTime.now().format(STAMP) + ".json");
            report.write(file);
            player.displayClientMessage(
                    Component.literal("Saved ")
                            .withStyle(ChatFormatting.GRAY)
                            .append(Component.literal(file.getFileName().toString())
                                    .withStyle(ChatFormatting.UNDERLINE)
                                    .withStyle(style -> style.withClickEvent(new ClickEvent(
                                            ClickEvent.Action.OPEN_FILE, file.toAbsolutePath().toString())))),
                    false);
        } catch (IOException | UncheckedIOException e) {
            // A failed save is only reported. The diff below still runs, because it works on the
            // in-memory report.
            player.displayClientMessage(
                    Component.literal("Could not save the capture: " + e.getMessage())
                            .withStyle(ChatFormatting.RED),
                    false);
        }
        if (baseline != null) {
            // Each diff line is coloured by its first character: "+" green, "-" red, anything else
            // yellow. Only the first MAX_LINES are printed, with no note of how many were left
            // out.
            var delta = report.diff(baseline);
            var summary = delta.isEmpty()
                    ? "Same layers as the saved capture"
                    : delta.size() + " change(s) from the saved capture:";
            player.displayClientMessage(
                    Component.literal(summary).withStyle(ChatFormatting.GOLD), false);
            for (var line : delta.subList(0, Math.min(delta.size(), MAX_LINES))) {
                var colour = line.startsWith("+")
                        ? ChatFormatting.GREEN
                        : line.startsWith("-") ? ChatFormatting.RED : ChatFormatting.YELLOW;
                player.displayClientMessage(Component.literal(line).withStyle(colour), false);
            }
        }
    }

    /**
     * The chat lines for a report: counts per class, the environment, and each layer request in
     * order.
     */
    static List<Component> summary(ParityReport report) {
        // Builds text such as "3 surface, 1 effect_overlay", in the iteration order of counts().
        // The separator is skipped before the first entry.
        var counts = new StringBuilder();
        for (var entry : report.counts().entrySet()) {
            counts.append(counts.isEmpty() ? "" : ", ")
                    .append(entry.getValue())
                    .append(' ')
                    .append(entry.getKey().name().toLowerCase(Locale.ROOT));
        }
        // Keeps the text after the last dot, so a.b.Foo becomes Foo. With no dot, lastIndexOf
        // gives -1 and the whole string is kept.
        var provider = report.provider().substring(report.provider().lastIndexOf('.') + 1);
        var lines = new ArrayList<Component>();
        lines.add(Component.literal("Parity: " + report.entity() + " (" + report.mode() + "), "
                        + report.uses().size() + " layer requests")
                .withStyle(ChatFormatting.GOLD));
        lines.add(Component.literal(counts + " | " + report.loader() + ", provider " + provider
                        + (report.iris()
                                ? ", Iris" + (report.shaderPack() ? " with a pack" : " without a pack")
                                : "")
                        + (report.sodium() ? ", Sodium" : ""))
                .withStyle(ChatFormatting.GRAY));
        // At most MAX_LINES uses are listed; the line added below counts the rest.
        for (var use : report.uses().subList(0, Math.min(report.uses().size(), MAX_LINES))) {
            var line = Component.literal("#" + use.order() + " ").withStyle(ChatFormatting.DARK_GRAY);
            line.append(Component.literal(use.layerClass().name())
                    .withStyle(colour(use.layerClass())));
            line.append(Component.literal(" " + use.source() + ": ").withStyle(ChatFormatting.GRAY));
            line.append(Component.literal(use.layerName()));
            if (use.drawnAs() != null) {
                line.append(Component.literal(" -> " + use.drawnAs()).withStyle(ChatFormatting.LIGHT_PURPLE));
            }
            // A null texture is left out rather than printed as "null".
            var texture = use.texture() == null ? "" : " " + use.texture();
            line.append(Component.literal(texture + " (" + use.vertices() + ", " + use.reason() + ")")
                    .withStyle(ChatFormatting.DARK_GRAY));
            lines.add(line);
        }
        if (report.uses().size() > MAX_LINES) {
            lines.add(Component.literal("... " + (report.uses().size() - MAX_LINES) + " more in the file")
                    .withStyle(ChatFormatting.GRAY));
        }
        return lines;
    }

    /**
     * The switch expression has no default, so a new LayerClass constant will not compile here
     * until it is given a colour.
     */
    private static ChatFormatting colour(LayerClass layerClass) {
        return switch (layerClass) {
            case SURFACE -> ChatFormatting.GREEN;
            case TRANSLUCENT_SURFACE -> ChatFormatting.AQUA;
            case EFFECT_OVERLAY -> ChatFormatting.LIGHT_PURPLE;
            case UNKNOWN -> ChatFormatting.YELLOW;
        };
    }

    private static Path directory(Minecraft client) {
        return client.gameDirectory.toPath().resolve("atlasvfx").resolve("parity");
    }

    private static String prefix(String entity, ParityCapture.Mode mode) {
        return prefix(entity, mode.name().toLowerCase(Locale.ROOT));
    }

    /**
     * The colon is replaced so that a namespaced id can be part of a file name: minecraft:pig with
     * mode entity becomes minecraft_pig_entity_.
     */
    private static String prefix(String entity, String mode) {
        return entity.replace(':', '_') + "_" + mode + "_";
    }

    /**
     * The saved capture to diff against, or null. {@code last} is the newest file with the given
     * prefix; any other name is a file in this directory, with no path separators or {@code ..}.
     */
    @Nullable
    private static Path resolve(Path dir, String name, String lastPrefix) throws IOException {
        // A missing folder means nothing was ever saved, so null is returned and the caller
        // reports that no capture was found.
        if (!Files.isDirectory(dir)) return null;
        if (name.equals("last")) {
            try (var files = Files.list(dir)) {
                // The newest file is chosen by modification time, not by the stamp in its name,
                // among .json files with this subject's and mode's prefix.
                return files.filter(f -> f.getFileName().toString().startsWith(lastPrefix)
                                && f.getFileName().toString().endsWith(".json"))
                        .max(Comparator.comparing(f -> f.toFile().lastModified()))
                        .orElse(null);
            }
        }
        // Names containing a separator or ".." anywhere, even something like a..b, are refused, so
        // a looked-up file always sits directly in dir.
        if (name.contains("/") || name.contains("\\") || name.contains("..")) return null;
        // ".json" is added when missing, so "foo" and "foo.json" name the same file.
        var file = dir.resolve(name.endsWith(".json") ? name : name + ".json");
        return Files.isRegularFile(file) ? file : null;
    }
}
