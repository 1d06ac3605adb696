package us.ZaldaLia.XrayScanner;

/**
 * One entry of the sticker grid: the index of its sticker in AddStickerActivity.tabIcons. Gson
 * stores the grid order as a list of these under "faces".
 */
public class StickerGridItem {
    /**
     * An index into AddStickerActivity.tabIcons, not a file path. Gson writes the field by name,
     * so renaming it changes the stored key ("path") and older stored orders would no longer
     * match.
     */
    private int path;

    public StickerGridItem(int path) {
        this.path = path;
    }

    public int getPath() {
        return path;
    }
}
