package us.ZaldaLia.XrayScanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The canvas of the sticker screen (id q in layout add): the photo, then each sticker of mIcons
 * at its place in mImages. While editing, the current sticker gets a frame; deleteflag leaves the
 * frame out of the draw that saving makes. A finger dragged over a sticker moves it.
 */
public class StickerCanvasView extends ImageView {
    /** Set just before saving; a new sticker screen clears it in setBitmap. */
    public static boolean deleteflag = false;
    /**
     * Stickers in the order they were added. onDraw reads mIcons.get(k) for every k of mImages, so
     * this list must never be shorter than mImages.
     */
    public List<Drawable> mIcons = new ArrayList<Drawable>();
    /** Where each sticker of mIcons is drawn, by the same index. */
    public List<RectF> mImages = new ArrayList<RectF>();

    private Bitmap mBitmap;
    /**
     * Index into mImages of the framed sticker, or -1 for none. It can point past the end once
     * stickers are taken off the public lists, so every use checks the bounds.
     */
    private int current = -1;
    private float lastX, lastY;
    private final Paint framePaint = new Paint();

    public StickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDrawingCacheEnabled(true);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3);
    }

    /**
     * Must run before init, which reads mBitmap. It also clears deleteflag, because the flag is
     * static and a save on an earlier screen leaves it set.
     */
    public void setBitmap(Bitmap bitmap, Context context) {
        mBitmap = bitmap;
        deleteflag = false;
    }

    /** Places the sticker just added to mIcons in the middle of the photo and makes it current. */
    public void init(Context context) {
        // Half the side of a new sticker, 32 dp, so the sticker is a 64 dp square. At density 2
        // that is 64 px, giving a 128 px square.
        float half = 32 * context.getResources().getDisplayMetrics().density;
        RectF photo = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        // Maps the photo's bounds through the image matrix into view coordinates, the space
        // mImages and the touch points use. A centred photo with letterboxing therefore still gets
        // the sticker at its own middle.
        getImageMatrix().mapRect(photo);
        mImages.add(new RectF(photo.centerX() - half, photo.centerY() - half,
                photo.centerX() + half, photo.centerY() + half));
        // The newly added sticker becomes current, so it gets the frame.
        current = mImages.size() - 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The photo is drawn first so the stickers lie over it. Stickers are drawn in list order,
        // so a later one covers an earlier one.
        super.onDraw(canvas);
        for (int k = 0; k < mImages.size(); k++) {
            RectF place = mImages.get(k);
            Drawable icon = mIcons.get(k);
            // Bounds are set again on every draw, so moving a RectF in mImages is enough to move
            // its sticker.
            icon.setBounds((int) place.left, (int) place.top, (int) place.right, (int) place.bottom);
            icon.draw(canvas);
        }
        // The frame is a 3 px white stroke centred on the rect's edge. deleteflag leaves it out of
        // the draw that is saved.
        if (!deleteflag && current >= 0 && current < mImages.size()) {
            canvas.drawRect(mImages.get(current), framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch that hits no sticker leaves current at -1, which drops the frame and
                // makes the moves that follow do nothing.
                current = -1;
                // Searches from the last sticker down so that, where stickers overlap, the one
                // drawn on top is picked.
                for (int k = mImages.size() - 1; k >= 0 && current < 0; k--) {
                    if (mImages.get(k).contains(x, y)) current = k;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (current >= 0 && current < mImages.size()) {
                    // Moves by the distance since the previous event. lastX and lastY are also set
                    // on ACTION_DOWN, so the first move is measured from the touch point.
                    mImages.get(current).offset(x - lastX, y - lastY);
                }
                break;
        }
        // Updated for every action, including UP and any not handled above.
        lastX = x;
        lastY = y;
        invalidate();
        // Returning true consumes ACTION_DOWN, which Android requires before it delivers the rest
        // of the gesture's MOVE events to this view.
        return true;
    }
}
