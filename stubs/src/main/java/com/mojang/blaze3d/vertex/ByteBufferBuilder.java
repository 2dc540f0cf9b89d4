// Stand-in for Blaze3D of Minecraft 1.21.1 (host, not rebuilt): the native memory a buffer source draws into; nothing is allocated here.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    public ByteBufferBuilder(int capacity) {
    }

    @Override
    public void close() {
    }
}
