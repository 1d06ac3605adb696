package us.ZaldaLia.XrayScanner;

/**
 * One entry of the sticker grid: the index of its sticker in AddStickerActivity.tabIcons. Gson
 * stores the grid order as a list of these under "faces".
 */
public class Processing4 {
    private int path;

    public Processing4(int path) {
        this.path = path;
    }

    public int getPath() {
        return path;
    }
}
