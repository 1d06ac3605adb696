/*
 * Shows the sticker screen's grid. StickyGridAdapter turns each StickerGridItem of its list into
 * an ImageView cell that shows the drawable at AddStickerActivity.tabIcons[getPath()]. The adapter
 * keeps the list it was given, not a copy, so getCount and getView always follow that list's
 * current order. The grid reference is read only for its requested column width, which becomes
 * each cell's height.
 */
package us.ZaldaLia.XrayScanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

/**
 * The sticker grid of the sticker screen (id y in layout add).
 */
public class StickerGridView extends GridView {

    public StickerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One square cell a grid entry, showing AddStickerActivity.tabIcons[item.getPath()].
     */
    public static class StickyGridAdapter extends BaseAdapter {
        private Context context;
        private List<StickerGridItem> items;
        private StickerGridView grid;

        public StickyGridAdapter(Context context, List<StickerGridItem> items, StickerGridView grid) {
            this.context = context;
            this.items = items;
            this.grid = grid;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an id names a slot in the grid, not a sticker.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell skips the setup: only a new cell gets its scale type and layout.
            // Every call sets the picture, so a reused cell never keeps the previous sticker. The
            // height is the requested column width, so cells are square only while columns keep
            // that width.
            ImageView cell = (ImageView) convertView;
            if (cell == null) {
                cell = new ImageView(context);
                cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
                cell.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, grid.getRequestedColumnWidth()));
            }
            // getPath must be a valid index of tabIcons, or this line throws
            // ArrayIndexOutOfBoundsException.
            cell.setImageResource(AddStickerActivity.tabIcons[items.get(position).getPath()]);
            return cell;
        }
    }
}
