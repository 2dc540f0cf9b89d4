// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a level's saved data, one {@code <name>.dat} file each under the world's data folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, n -> {
            Path file = dataFolder.resolve(n + ".dat");
            if (Files.exists(file)) {
                try {
                    // Vanilla upgrades old files with the data fixer and passes the level's
                    // registries. Here no upgrade runs, the lookup is empty, and save writes no
                    // data version.
                    return factory.deserializer().apply(NbtIo.readCompressed(file).getCompound("data"), HolderLookup.Provider.EMPTY);
                } catch (IOException e) {
                    LOGGER.error("Error loading saved data: {}", n, e);
                }
            }
            return factory.constructor().get();
        });
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), HolderLookup.Provider.EMPTY));
            try {
                Files.createDirectories(dataFolder);
                NbtIo.writeCompressed(root, dataFolder.resolve(name + ".dat"));
                data.setDirty(false);
            } catch (IOException e) {
                LOGGER.error("Could not save data {}", name, e);
            }
        });
    }
}
