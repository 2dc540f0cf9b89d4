// Stand-in for Minecraft 1.21.1 (host, not rebuilt): an NBT string.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record StringTag(String getAsString) implements Tag {
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeUTF(getAsString);
    }
}
