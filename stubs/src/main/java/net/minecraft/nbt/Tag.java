// Stand-in for Minecraft 1.21.1 (host, not rebuilt): an NBT value (the compound, list and string kinds).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;

    byte getId();

    void write(DataOutput output) throws IOException;
}
