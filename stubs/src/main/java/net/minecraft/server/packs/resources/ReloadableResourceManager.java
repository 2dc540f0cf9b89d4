// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the packs of one type: the classpath (the game, its libraries and the mods), then each folder
// under {@code <gameDir>/resourcepacks/}; a reload hands them to every listener of that type.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

public class ReloadableResourceManager implements ResourceManager {
    /**
     * Listeners are kept per pack type for the whole process and shared by every manager of that
     * type; in Minecraft each ReloadableResourceManager holds its own list.
     */
    private static final Map<PackType, List<PreparableReloadListener>> LISTENERS = new EnumMap<>(PackType.class);
    private final PackType type;
    /** Each pack's {@code assets/} or {@code data/} folder, lowest priority first. */
    private final List<Path> roots = new ArrayList<>();

    public ReloadableResourceManager(PackType type, Path gameDirectory) {
        this.type = type;
        try {
            for (URL url : Collections.list(ReloadableResourceManager.class.getClassLoader().getResources(type.getDirectory()))) {
                roots.add(path(url));
            }
            Path packs = gameDirectory.resolve("resourcepacks");
            // Every folder here is an enabled pack, in name order, and zip packs are skipped;
            // Minecraft loads only selected packs, zips included, and takes server data from the
            // world's datapacks folder.
            if (Files.isDirectory(packs)) {
                try (Stream<Path> folders = Files.list(packs)) {
                    folders.sorted().map(p -> p.resolve(type.getDirectory())).filter(Files::isDirectory).forEach(roots::add);
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not list the packs", e);
        }
    }

    private static Path path(URL url) throws IOException, URISyntaxException {
        try {
            return Path.of(url.toURI());
        } catch (FileSystemNotFoundException e) {
            return FileSystems.newFileSystem(url.toURI(), Map.of()).provider().getPath(url.toURI());
        }
    }

    public static void registerReloadListener(PackType type, PreparableReloadListener listener) {
        LISTENERS.computeIfAbsent(type, t -> new ArrayList<>()).add(listener);
    }

    /** Hands this manager to every listener of its type, in registration order. */
    public void reload() {
        // Runs at once on the calling thread; Minecraft's reload is staged across executors.
        for (PreparableReloadListener listener : LISTENERS.getOrDefault(type, List.of())) listener.reload(this);
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        for (int i = roots.size() - 1; i >= 0; i--) {
            Path file = roots.get(i).resolve(location.getNamespace()).resolve(location.getPath());
            if (Files.isRegularFile(file)) return Optional.of(new Resource(file));
        }
        return Optional.empty();
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new LinkedHashMap<>();
        for (Path root : roots) {
            try (Stream<Path> namespaces = Files.list(root)) {
                for (Path namespace : namespaces.filter(Files::isDirectory).toList()) {
                    Path folder = namespace.resolve(path);
                    if (!Files.isDirectory(folder)) continue;
                    try (Stream<Path> files = Files.walk(folder)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String name = namespace.getFileName().toString().replace("/", "");
                            String relative = folder.relativize(file).toString().replace('\\', '/');
                            ResourceLocation id = ResourceLocation.tryParse(name + ":" + (path.isEmpty() ? relative : path + "/" + relative));
                            if (id != null && filter.test(id)) found.put(id, new Resource(file));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }
}
