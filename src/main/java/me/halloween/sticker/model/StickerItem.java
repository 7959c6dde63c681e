/*
 * Immutable holder of one drawable resource id, set once in the constructor and read back through
 * getResourceId.
 */
package me.halloween.sticker.model;

/**
 * One sticker of a grid: the drawable that is shown and shared.
 */
public class StickerItem {

    private final int resourceId;

    public StickerItem(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
