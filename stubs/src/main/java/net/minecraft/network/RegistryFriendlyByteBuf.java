// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the bytes of a packet, written and read in the game's encodings (big-endian, VarInts, UTF-8).
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class RegistryFriendlyByteBuf {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    /**
     * Reading and writing use separate streams: a buffer built without data has no input, and one
     * built from data writes to a fresh output, whereas Minecraft's buffer reads and writes the
     * same Netty bytes and carries registry access.
     */
    private final DataInputStream in;

    /** A buffer to write. */
    public RegistryFriendlyByteBuf() {
        this.in = null;
    }

    /** A buffer to read {@code data} from. */
    public RegistryFriendlyByteBuf(byte[] data) {
        this.in = new DataInputStream(new ByteArrayInputStream(data));
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }

    private interface Write {
        void run() throws IOException;
    }

    private interface Read<T> {
        T run() throws IOException;
    }

    private RegistryFriendlyByteBuf write(Write write) {
        try {
            write.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    private <T> T read(Read<T> read) {
        try {
            return read.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public RegistryFriendlyByteBuf writeBoolean(boolean value) {
        return write(() -> out.writeBoolean(value));
    }

    public boolean readBoolean() {
        return read(in::readBoolean);
    }

    public RegistryFriendlyByteBuf writeByte(int value) {
        return write(() -> out.writeByte(value));
    }

    public byte readByte() {
        return read(in::readByte);
    }

    public RegistryFriendlyByteBuf writeInt(int value) {
        return write(() -> out.writeInt(value));
    }

    public int readInt() {
        return read(in::readInt);
    }

    public RegistryFriendlyByteBuf writeLong(long value) {
        return write(() -> out.writeLong(value));
    }

    public long readLong() {
        return read(in::readLong);
    }

    public RegistryFriendlyByteBuf writeFloat(float value) {
        return write(() -> out.writeFloat(value));
    }

    public float readFloat() {
        return read(in::readFloat);
    }

    public RegistryFriendlyByteBuf writeDouble(double value) {
        return write(() -> out.writeDouble(value));
    }

    public double readDouble() {
        return read(in::readDouble);
    }

    public RegistryFriendlyByteBuf writeVarInt(int value) {
        return write(() -> {
            int v = value;
            while ((v & ~0x7F) != 0) {
                out.writeByte(v & 0x7F | 0x80);
                v >>>= 7;
            }
            out.writeByte(v);
        });
    }

    public int readVarInt() {
        return read(() -> {
            int value = 0;
            for (int shift = 0; ; shift += 7) {
                if (shift >= 35) throw new IOException("VarInt too big");
                byte b = in.readByte();
                value |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0) return value;
            }
        });
    }

    public RegistryFriendlyByteBuf writeVarIntArray(int[] values) {
        writeVarInt(values.length);
        for (int value : values) writeVarInt(value);
        return this;
    }

    public int[] readVarIntArray() {
        int[] values = new int[readVarInt()];
        for (int i = 0; i < values.length; i++) values[i] = readVarInt();
        return values;
    }

    public RegistryFriendlyByteBuf writeUtf(String value) {
        return writeUtf(value, Short.MAX_VALUE);
    }

    public RegistryFriendlyByteBuf writeUtf(String value, int maxLength) {
        // Throws IllegalArgumentException here, where Minecraft throws an EncoderException and
        // also refuses a string whose UTF-8 form is longer than three times maxLength.
        if (value.length() > maxLength) throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        byte[] utf = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(utf.length);
        return write(() -> out.write(utf));
    }

    public String readUtf() {
        return readUtf(Short.MAX_VALUE);
    }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        // Only the encoded length is checked here, with an IllegalArgumentException; Minecraft
        // throws a DecoderException and also rejects a decoded string longer than maxLength.
        if (length > maxLength * 3) throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed");
        return read(() -> new String(in.readNBytes(length), StandardCharsets.UTF_8));
    }

    public RegistryFriendlyByteBuf writeResourceLocation(ResourceLocation id) {
        return writeUtf(id.toString());
    }

    public ResourceLocation readResourceLocation() {
        return ResourceLocation.parse(readUtf());
    }

    public RegistryFriendlyByteBuf writeUUID(UUID id) {
        writeLong(id.getMostSignificantBits());
        return writeLong(id.getLeastSignificantBits());
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    public RegistryFriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }
}
