/*
 * Lets the user place stickers on the bitmap in MainActivity.imgTemp, shown in a
 * StickerCanvasView, and pick them from a StickerGridView. The grid lists sticker entries most
 * recently used first, and that order is kept as JSON under "faces" in shared preferences.
 * onCreate wires the views and loads the list, or seeds it on first run. onItemClick adds the
 * picked sticker to canvasView.mIcons and moves its entry to the front. onClick removes the last
 * sticker, shows or hides the grid, or calls saveImage, which writes the canvas as a JPEG and
 * hands its path to FinalResultsActivity. Back first closes the grid; otherwise it may show a
 * dialog of house-ad apps that are not installed.
 */
package us.ZaldaLia.XrayScanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddStickerActivity extends Activity implements OnItemClickListener, OnClickListener {
    Boolean flag_addicon = false;
    StickerGridView gridView;
    StickerCanvasView canvasView;

    /**
     * Replaced in onCreate by the list parsed from "faces". Each item's getPath() is an index into
     * tabIcons.
     */
    public static List<StickerGridItem> mGridList=new ArrayList<StickerGridItem>();
    public static List<StickerGridItem> recentlist=new ArrayList<StickerGridItem>();
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor edit;
    public static ImageView currentSticker,deleteButton,save;
    public static Boolean Refreshflag=false;
    float scaledp;
    /**
     * Copied from canvasView's layout params, so each holds either pixels or the negative
     * MATCH_PARENT or WRAP_CONTENT constant, not a measured size.
     */
    public static int viewheight,viewwidth;
    /**
     * StickerGridItem.getPath() is used as an index into this array, so saved entries must stay
     * within 0 to 9. Reordering or removing entries changes which sticker a saved index points to.
     */
    public static int[] tabIcons={
        R.drawable.a,
            R.drawable.aa,
            R.drawable.b,
            R.drawable.c,
            R.drawable.d,
            R.drawable.e,
            R.drawable.f,
            R.drawable.g,
            R.drawable.h,
            R.drawable.i

    };
    ImageView menuButton;
    MenuItem menu;
    ImageView closeButton;
    /**
     * Built over mGridList. onItemClick changes that list in place and then calls
     * notifyDataSetChanged on this adapter.
     */
    StickerGridView.StickyGridAdapter gridAdapter;
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls have to come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.add);


        gridView=(StickerGridView)findViewById(R.id.y);
        // The grid starts hidden. The menu button (ttt) shows it, and the close button (as) or
        // Back hides it.
        gridView.setVisibility(View.GONE);


        canvasView=(StickerCanvasView)findViewById(R.id.q);

        // The same preferences object and editor are used again in onItemClick to store the
        // reordered list.
        prefs=getSharedPreferences("swagapp",
                Context.MODE_PRIVATE);
        edit=prefs.edit();
        scaledp = getResources().getDisplayMetrics().density;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        viewheight= canvasView.getLayoutParams().height;
        viewwidth=canvasView.getLayoutParams().width;

        currentSticker=(ImageView)findViewById(R.id.fff);
        save=(ImageView)findViewById(R.id.t);
        // The canvas gets the same MainActivity.imgTemp bitmap both as its displayed image and
        // through setBitmap, along with this activity.
        canvasView.setImageBitmap(MainActivity.imgTemp);
        canvasView.setBitmap(MainActivity.imgTemp,AddStickerActivity.this);
        deleteButton=(ImageView)findViewById(R.id.aaa);
        closeButton=(ImageView)findViewById(R.id.as);
        menuButton=(ImageView)findViewById(R.id.ttt);

        // All four buttons share onClick, which tells them apart by view id.
        deleteButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        save.setOnClickListener(this);

        Gson gson = new Gson();
        // An empty string means no list has been saved yet. In that case the ten stickers are
        // saved first, in tabIcons order.
        String json = prefs.getString("faces", "");
        // matches("") matches the whole string against an empty pattern, so it is true only when
        // json is empty.
        if(json.matches("")){
            List<StickerGridItem> firstList=new ArrayList<StickerGridItem>();
            // Each item stores its own tabIcons index, so the first saved list is the indices 0
            // through 9 in order.
            for(int k=0;k<tabIcons.length;k++) firstList.add(new StickerGridItem(k));
            json=gson.toJson(firstList);
            // commit writes synchronously, so the block below always has a non-empty json to
            // parse.
            edit.putString("faces",json).commit();
        }

        // The saved list, never empty by now, fills the grid through gridAdapter.
        if(!json.matches("")){
            // The TypeToken carries the full generic type past erasure, so Gson builds
            // StickerGridItem objects instead of generic maps.
            Type type = new TypeToken<ArrayList<StickerGridItem>>() {}.getType();
            mGridList = gson.fromJson(json, type);
            gridAdapter=new StickerGridView.StickyGridAdapter(AddStickerActivity.this,mGridList,gridView);

            gridView.setAdapter(gridAdapter);
        }

        // Taps on grid cells go to onItemClick, which maps the cell position to a mGridList entry.
        gridView.setOnItemClickListener(this);

    }
    /**
     * These four lists run in parallel: index i in each describes the same app. showListHouseAds
     * fills them and LazyAdapter reads them.
     */
    private ArrayList<String> packagesForListHouseAds = new ArrayList<>();
    private ArrayList<String> titlesForListHouseAds = new ArrayList<>();
    private ArrayList<String> descriptionsForListHouseAds = new ArrayList<>();
    private ArrayList<Integer> iconsForListHouseAds = new ArrayList<>();

    //function to check HouseAd installed or not
    private boolean isPackageInstalled(String packagename) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // only that case counts as not installed.
        boolean found = true;
        try {
            getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }
    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        // Back first closes an open grid. Otherwise it calls showListHouseAds only while closeApp
        // is false, and when closeApp is true, Back does nothing here.
        if(gridView.getVisibility()==View.VISIBLE){
            closeButton.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            canvasView.setVisibility(View.VISIBLE);
        }
        else if(!closeApp)
            showListHouseAds();

    }

    //method to show List of Housead
    boolean closeApp = false;
    /**
     * Reads MainActivity.housePackages, houseTitles, houseDescriptions and houseIcons at the same
     * index, so the last three must be at least as long as the first.
     */
    private void showListHouseAds() {
        // Set first, so later Back presses do not call this again. Only a tap on a list row resets
        // it.
        closeApp = true;

        // The lists are cleared first, so reopening the dialog lists each app once.
        packagesForListHouseAds.clear();
        titlesForListHouseAds.clear();
        descriptionsForListHouseAds.clear();
        iconsForListHouseAds.clear();
        //for displaying only that housead which is not installed
        for (int position = 0; position < MainActivity.housePackages.length; position++) {
            if (!isPackageInstalled(MainActivity.housePackages[position])) {
                packagesForListHouseAds.add(MainActivity.housePackages[position]);
                titlesForListHouseAds.add(MainActivity.houseTitles[position]);
                descriptionsForListHouseAds.add(MainActivity.houseDescriptions[position]);
                iconsForListHouseAds.add(MainActivity.houseIcons[position]);
            }
        }

        // The dialog appears only when three or more apps remain. For example, with five house
        // apps of which three are installed, two remain, and Back goes straight to the else
        // branch.
        if (packagesForListHouseAds.size() >= 3) {

            final AlertDialog.Builder b = new AlertDialog.Builder(this);
            final AlertDialog dialog = b.create();

            LayoutInflater li = getLayoutInflater();
            View dialogLayout = li.inflate(R.layout.account_list_houseads, null);
            dialog.setView(dialogLayout);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog cannot be dismissed with Back. It closes through the close image, which
            // also finishes this activity.
            dialog.setCancelable(false);
            dialog.show();

            ImageView allApps = (ImageView) dialog.findViewById(R.id.imageView2);

            ImageView close = (ImageView) dialog.findViewById(R.id.imageView1);
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    dialog.dismiss();
                    finish();

                }
            });

            allApps.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    try {
                        // If no app handles the market search link, startActivity throws, and a
                        // StartApp ad is shown instead.
                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.setData(Uri
                                .parse("market://search?q=pub:" + MainActivity.developerName));
                        startActivity(intent1);
                    } catch (Exception e) {
                        com.startapp.android.publish.adsCommon.StartAppAd
                                .showAd(AddStickerActivity.this);
                    }
                }
            });

            ListView list = (ListView) dialog.findViewById(R.id.list);
            // The adapter reads the four lists when rows are drawn, so they must not change while
            // the dialog is open.
            list.setAdapter(new LazyAdapter());

        } else {
            // With fewer than three apps, StartApp's back handling runs and then the normal Back,
            // which finishes the activity.
            StartAppAd.onBackPressed(this);
            super.onBackPressed();
        }
    }

    //listview adapter to show image Icon and app name
    class LazyAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater inflater = null;

        public LazyAdapter() {
            context=AddStickerActivity.this;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return packagesForListHouseAds.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the row position itself, not an entry from the lists.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            // Recycled rows are reused as they are, and only their text, icon and click listener
            // are replaced below.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.account_list_row, null);
            }

            TextView title = (TextView) vi.findViewById(R.id.title);
            final ImageView icon = (ImageView) vi.findViewById(R.id.list_image);
            TextView description = (TextView) vi.findViewById(R.id.artist);

            title.setText(titlesForListHouseAds.get(position));
            description.setText(descriptionsForListHouseAds.get(position));

            icon.setImageResource(iconsForListHouseAds.get(position));

            // Opens the store page for this row's package. A failed launch shows an ad instead.
            // Either way closeApp is reset, so a later Back can show the dialog again.
            vi.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.setData(Uri.parse("market://details?id="
                                + packagesForListHouseAds.get(position)));
                        startActivity(intent1);
                    } catch (Exception e) {
                        com.startapp.android.publish.adsCommon.StartAppAd
                                .showAd(AddStickerActivity.this);
                    }
                    closeApp = false;
                }
            });

            return vi;
        }
    }//end of LazyAdapter


    @SuppressLint("NewApi")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // when the sticker grid is shown and the user picks a sticker.
        gridView.setVisibility(View.INVISIBLE);
        canvasView.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);

        int tempindex;

        // Read before the entry is removed below, so the same index can be put back at the front.
        tempindex=mGridList.get(position).getPath();
        // getPath() must be a valid tabIcons index, 0 to 9, or this lookup throws.
        Bitmap tmp=BitmapFactory.decodeResource(getResources(),tabIcons[mGridList.get(position).getPath()]);

        // The full-size bitmap goes on the canvas, and a 48 by 48 copy becomes the preview in
        // currentSticker.
        canvasView.mIcons.add(new BitmapDrawable(tmp));
        canvasView.init(AddStickerActivity.this);

        canvasView.invalidate();
        // Filtering is off, so the preview is scaled without smoothing.
        tmp=Bitmap.createScaledBitmap(tmp, 48, 48, false);
        currentSticker.setImageBitmap(tmp);

        // Moves the picked entry to the front without changing the list size. For example, [3, 0,
        // 5] with position 2 picked becomes [5, 3, 0], which is then saved and shown by the grid.
        mGridList.remove(position);
        mGridList.add(0,new StickerGridItem(tempindex));
        Gson gson = new Gson();
        String json = gson.toJson(mGridList);
        edit.putString("faces",json);
        edit.commit();
        gridAdapter.notifyDataSetChanged();

    }

    /**
     * Saves the canvas image as a JPEG on external storage and opens the results screen with it.
     */
    private void saveImage(){
        // The flag is set before the cache is copied and is reset below only when saving fails.
        StickerCanvasView.deleteflag=true;
        canvasView.invalidate();
        // The drawing cache is copied into a new bitmap, which is then drawn and compressed.
        Bitmap bmp=Bitmap.createBitmap(canvasView.getDrawingCache());
        canvasView.setDrawingCacheEnabled(false);
        Canvas canvas=new Canvas(bmp);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/XrayScanner";

        File dir=new File(path);

        // mkdir creates only this one folder under external storage. If it does not exist,
        // FileOutputStream throws an IOException and the catch block runs.
        if(!dir.exists())
            dir.mkdir();
        // Each save gets a new file named by the current time in milliseconds.
        File imageFile=new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/XrayScanner" + "/"+ System.currentTimeMillis()+".jpg");
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(imageFile);
            canvas.drawBitmap(bmp,0,0,null);
            // At quality 100 the JPEG loses no detail to compression, though JPEG keeps no
            // transparency.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // This screen is finished before the results screen opens. The "path" extra carries
            // the file's absolute path as text, through File.toString.
            finish();
            Intent main  = new Intent(AddStickerActivity.this, FinalResultsActivity.class);
            main.putExtra("path",""+imageFile);
            startActivity(main);
        } catch (IOException e) {
            // The stream is closed here too, since the try block's close may not have run.
            if(out!=null) try { out.close(); } catch (IOException ignored) {}
            Toast.makeText(AddStickerActivity.this, "Not saved", Toast.LENGTH_SHORT).show();
            // The screen stays open, so the canvas gets its frame and cache back for another try.
            StickerCanvasView.deleteflag=false;
            canvasView.setDrawingCacheEnabled(true);
        }

    }
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v){

        // Removes the last entry from both mIcons and mImages, but only while mImages has any. The
        // preview then shows the new last icon, so with three stickers it shows the second. With
        // none left, the preview is left as it was.
        if(v.getId()==R.id.aaa){
            if(canvasView.mImages.size()>0){
                if(canvasView.mIcons!=null && canvasView.mIcons.size()>0) {
                    canvasView.mIcons.remove(canvasView.mIcons.size() - 1);

                }
                if(canvasView.mImages.size()>0){
                    canvasView.mImages.remove(canvasView.mImages.size() - 1);
                }
                canvasView.invalidate();
            }
            if(canvasView.mIcons!=null && canvasView.mIcons.size()>0) {
                Bitmap tmp = ((BitmapDrawable) canvasView.mIcons.get(canvasView.mIcons.size() - 1)).getBitmap();
                tmp = Bitmap.createScaledBitmap(tmp, 48, 48, false);
                currentSticker.setImageBitmap(tmp);
            }
        }
        else if(v.getId()==R.id.ttt){
            gridView.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        }

        if(v.getId()==R.id.as){
            closeButton.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            canvasView.setVisibility(View.VISIBLE);

        }

        // saveImage either leaves this screen for FinalResultsActivity or shows "Not saved" and
        // stays.
        if(v.getId()==R.id.t){
            saveImage();
        }

    }
}
