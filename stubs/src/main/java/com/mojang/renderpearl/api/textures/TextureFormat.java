// Stand-in for the host game's class com.mojang.renderpearl.api.textures.TextureFormat: only the members the mod calls, written from its callers.
package com.mojang.renderpearl.api.textures;

public enum TextureFormat {
    RGBA8(4), RED8(1), RED8I(1), DEPTH32(4);

    private final int blockSize;

    TextureFormat(int blockSize) {
        this.blockSize = blockSize;
    }

    public int blockSize() {
        return blockSize;
    }
}
