/*
 * Main screen of an image app. The user picks a picture from the camera or the gallery; it is
 * decoded at reduced size, turned upright from its EXIF tag, scaled to the screen width and left
 * in the static imgTemp before AddStickerActivity starts. Camera and gallery clicks may first pass
 * through a rating prompt, shown on alternate launches until the user taps install. Around this
 * flow sit ad paths: ads() chooses among three ad SDKs, a background task fetches a text file
 * naming a package and may show a fullscreen promo, and the back key opens a list of promoted apps
 * that are not yet installed. Many failures, from a missing store app to a failed download, end in
 * a call to ads().
 */
package us.ZaldaLia.XrayScanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appnext.ads.interstitial.Interstitial;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.Target;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.unity3d.ads.UnityAds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

public class MainActivity extends Activity {
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult compares them to tell a
	 * camera result (2) from a gallery pick (3).
	 */
	private final static int TAKE_PICTURE = 2;
	private final static int PICK_FROM_FILE = 3;
	
	/**
	 * Ids handed to the ad SDKs in onCreate: the first to the Interstitial constructor, the second
	 * to StartAppSDK.init and the third to UnityAds.initialize.
	 */
	public static final String appnext = "YOUR_APPNEXT_PLACEMENT_ID"; 
	public static final String startapp = "YOUR_STARTAPP_APP_ID"; 
	public static final String unity = "YOUR_UNITY_GAME_ID"; 
	public static final String privacypolicy = "https://policy.example/privacy"; 
	
	/**
	 * Opened in onCreate; it must be set before any click handler reads the rating flag.
	 */
	private SharedPreferences prefs;

	private ImageView start, gallery, other;
	/**
	 * The activity itself, kept as a field so anonymous listeners and the inner classes can start
	 * activities and reach system services through it.
	 */
	private Context c = this;
	/**
	 * True on launches where the rating prompt may appear; onCreate overwrites this default with
	 * the stored toggle.
	 */
	boolean askRating = true;
	
	/**
	 * Parallel lists kept index-aligned, so entry i in each describes the same promoted app.
	 * showListHouseAds rebuilds them and LazyAdapter reads them by row position.
	 */
	private ArrayList<String> packagesForListHouseAds = new ArrayList<String>();
	private ArrayList<String> titlesForListHouseAds = new ArrayList<String>();
	private ArrayList<String> descriptionsForListHouseAds = new ArrayList<String>();
	private ArrayList<Integer> iconsForListHouseAds = new ArrayList<Integer>();
	
	/**
	 * Only created on API 14 and later; below that it stays null, which is why ads() checks the
	 * version before touching it.
	 */
	private Interstitial interstitial_Ad;
	
	
	/**
	 * Shows one full-screen ad, trying sources in order: the loaded interstitial (API 14+ only),
	 * then Unity Ads if ready, then StartApp, which gets no readiness check here. After the
	 * interstitial is shown, a new one is requested at once so the next call may find it loaded.
	 */
	private void ads() {
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
  			if (interstitial_Ad.isAdLoaded()) {
		  		interstitial_Ad.showAd();
		  		interstitial_Ad.loadAd();
		  	} else {
		  		if(UnityAds.isReady()) UnityAds.show(this);
				else {
			  		StartAppAd.showAd(this);
				}
		  	}
  		} else {
  			if(UnityAds.isReady()) UnityAds.show(this);
			else {
		  		StartAppAd.showAd(this);
			}
  		}
	}
	

	
	/**
	 * Gate in front of openCamera. While the stored "rating" flag is false and this launch allows
	 * asking, a non-cancelable rating dialog appears. Its close button continues to the camera,
	 * while its install button opens the store page, sets "rating" to true so the dialog never
	 * returns, and dismisses without opening the camera.
	 */
	private void startCamera() {
		 if (!prefs.getBoolean("rating", false) && askRating) {
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		  final AlertDialog dialog = builder.create();
	    		  LayoutInflater inflater = getLayoutInflater();
	    		  View dialogLayout = inflater.inflate(R.layout.account_rating,null);
	    		  dialog.setView(dialogLayout);
	    		  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    		  dialog.setCancelable(false);
	    		  dialog.show();
	    		  ImageView close = (ImageView)dialog.findViewById(R.id.imageView1);
	    		  close.setOnClickListener(new OnClickListener() {
	    			  @Override
	    			  public void onClick(View arg0) {
	    				  dialog.dismiss();
	    				openCamera();
	    			  }
	    		  });
	    		  
	    		  ImageView install = (ImageView)dialog.findViewById(R.id.install);
	    		  install.setOnClickListener(new OnClickListener() {
	    			  public void onClick(View v) {
	    				  // If no installed app handles the market scheme, startActivity throws
	    				  // and an ad is shown instead; the rating flag below is still saved in
	    				  // that case.
	    				  try {
		    				  Intent myIntent = new Intent(Intent.ACTION_VIEW);
		    				  myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    				  myIntent.setData(Uri.parse("market://details?id=" + c.getPackageName()));
		    				  c.startActivity(myIntent);
		    				  } catch (Exception e) {
		    					  ads();
		    				  }
	    				  Editor e = prefs.edit();
	    				  e.putBoolean("rating", true);
	    				  e.commit();
	    				  dialog.dismiss();
	    			  }
	    		  });
	         } else {
	        	 openCamera();
	         }
	}
	
	/**
	 * Starts the system camera for a full-size shot, after making sure an XrayScanner folder
	 * exists on external storage and recording a timestamped file Uri in mImageCaptureUri.
	 */
	private void openCamera() {
    	try {
    		final File sdCard = Environment.getExternalStorageDirectory();
          	File mediaStorageDir = new File(sdCard + "/XrayScanner");
          	if (!mediaStorageDir.exists()) {
          		mediaStorageDir.mkdirs();
          	}
          	final Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
	        File file        = new File(sdCard+ "/XrayScanner/" + System.currentTimeMillis() + ".jpg");
			mImageCaptureUri = Uri.fromFile(file);
			
			try {
				// This local Uri shadows the field, so the camera is told to write photo.jpg, the
				// file name the TAKE_PICTURE branch of onActivityResult decodes.
				Uri mImageCaptureUri = Uri.parse("file:///sdcard/photo.jpg");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
				intent.putExtra("return-data", true);
			    startActivityForResult(intent, TAKE_PICTURE);
			    
  			} catch (Exception e) {
  				// Any failure here, such as no camera app being present, shows an ad instead of a
  				// picture screen.
  				ads();
  			}
        } catch (Exception e) {
        	ads();
        }
	}
	
	/**
	 * Same rating gate as startCamera, with the same flag handling, but it continues to
	 * openGallery.
	 */
	private void startGallery() {
		 if (!prefs.getBoolean("rating", false) && askRating) {
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		  final AlertDialog dialog = builder.create();
	    		  LayoutInflater inflater = getLayoutInflater();
	    		  View dialogLayout = inflater.inflate(R.layout.account_rating,null);
	    		  dialog.setView(dialogLayout);
	    		  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    		  dialog.setCancelable(false);
	    		  dialog.show();
	    		  ImageView close = (ImageView)dialog.findViewById(R.id.imageView1);
	    		  close.setOnClickListener(new OnClickListener() {
	    			  @Override
	    			  public void onClick(View arg0) {
	    				  dialog.dismiss();
	    				  openGallery();
	    			  }
	    		  });
	    		  
	    		  ImageView install = (ImageView)dialog.findViewById(R.id.install);
	    		  install.setOnClickListener(new OnClickListener() {
	    			  public void onClick(View v) {
	    				  try {
		    				  Intent myIntent = new Intent(Intent.ACTION_VIEW);
		    				  myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    				  myIntent.setData(Uri.parse("market://details?id=" + c.getPackageName()));
		    				  c.startActivity(myIntent);
		    				  } catch (Exception e) {
		    					  ads();
		    				  }
	    				  Editor e = prefs.edit();
	    				  e.putBoolean("rating", true);
	    				  e.commit();
	    				  dialog.dismiss();
	    			  }
	    		  });
	         } else {
	        	 openGallery();
	         }
	}
	
	/**
	 * Opens a chooser over apps that can pick from the external image store; the picked item comes
	 * back to onActivityResult with PICK_FROM_FILE.
	 */
	private void openGallery() {
    	try {
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	 	    startActivityForResult(Intent.createChooser(photoPickerIntent, "Select background from"), PICK_FROM_FILE);
		} catch (Exception e) {
			ads();
		}
    }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The file is named after the package and holds both the "rating" and the "askRating"
		// flags.
		prefs = this.getSharedPreferences(getPackageName(), MODE_PRIVATE);
	    
		// The ad SDKs are set up before any ads() call can happen, including the one the
		// background task below may make when it finishes.
		StartAppSDK.init(this, startapp, true);
		StartAppAd.disableSplash();
		UnityAds.initialize(this, unity, null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			interstitial_Ad = new Interstitial(this, appnext);
			interstitial_Ad.loadAd();
  		}
	 
		 
		setContentView(R.layout.first_activity);
    	
    	// The rating prompt is offered only on every other launch
    	askRating = prefs.getBoolean("askRating", false);
        // Trace: the first launch reads false and stores true, so no prompt; the second reads true
        // and stores false, so prompting is allowed; the third reads false again.
        prefs.edit().putBoolean("askRating", !askRating).commit();
        
        // The fullscreen house ad is only fetched after a fixed point in time
        if(System.currentTimeMillis() > 1522531403000L) {
        	// The argument is not read by doInBackground, which fetches its own fixed address.
        	new ShowFullscreenHouseAds().execute("");
        }
       
		// Three image buttons from the layout: camera, gallery, and one whose click only shows an
		// ad.
		start = (ImageView) findViewById(R.id.imageView1);
		gallery = (ImageView) findViewById(R.id.imageView2);
		other = (ImageView) findViewById(R.id.imageView3);
		
		start.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startCamera();
			}
		});
		
		gallery.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startGallery();
			}
		});
		 
		other.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ads();
			}
		});
		 
	}
	
	/**
	 * Set by showListHouseAds and cleared when a list row is tapped; while it is true,
	 * onBackPressed ignores the key.
	 */
	boolean closeApp = false;
	
	/**
	 * The first back press opens the promo list instead of leaving. The activity finishes only
	 * through that list's close button, or right away when fewer than three apps remain to
	 * promote.
	 */
	@Override
    public void onBackPressed() {
		if(!closeApp) {
			showListHouseAds();
		}
	}
	
	
	/**
	 * Decodes a picture with a power-of-two reduction so its longer side is no more than the
	 * screen height. A bounds-only pass reads the size without pixels, then a second stream
	 * decodes with inSampleSize. Any Exception yields null; an OutOfMemoryError is not caught here
	 * and reaches the caller.
	 */
	@SuppressLint("NewApi")
	private Bitmap decodeFile(File f) {
	    Bitmap b = null;
	    
	    try {
		    
		    BitmapFactory.Options o = new BitmapFactory.Options();
		    o.inJustDecodeBounds = true;
	
		    FileInputStream fis = new FileInputStream(f);
		    BitmapFactory.decodeStream(fis, null, o);
		    fis.close();
		    int scale = 1;
		    
		    Display display = getWindowManager().getDefaultDisplay();
		    Point size = new Point();
		    display.getSize(size);
		    int height = size.y;
		    
		    if (o.outHeight > height || o.outWidth > height) {
		        // Example: screen height 1920 and image 4000x3000 give 1920/4000 = 0.48. Log base
		        // 0.5 of 0.48 is about 1.06, the ceiling is 2 and the scale is 4, so the decode is
		        // 1000x750.
		        scale = (int)Math.pow(2, (int) Math.ceil(Math.log(height / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
		    }
	
		    BitmapFactory.Options o2 = new BitmapFactory.Options();
		    o2.inSampleSize = scale;
		    FileInputStream fis2 = new FileInputStream(f);
		    b = BitmapFactory.decodeStream(fis2, null, o2);
	    	fis2.close();
	    } catch (Exception e) {
	
		}
	    return b;
	}
	
	/**
	 * Fallback decoder for a small image: it doubles the sample size as long as both sides would
	 * stay at least 70 pixels. Only IOException is caught, and those failures return null.
	 */
	private Bitmap decodeFileSmall(File f){
		Bitmap bitmap = null;
		try {
		    //Decode image size
		    BitmapFactory.Options o = new BitmapFactory.Options();
		    o.inJustDecodeBounds = true;
		    FileInputStream fis = new FileInputStream(f);
		    BitmapFactory.decodeStream(fis, null, o);
		    fis.close();
		
		    //Find the correct scale value. It should be the power of 2.
		    final int REQUIRED_SIZE=70;
		    int width_tmp=o.outWidth, height_tmp=o.outHeight;
		    int scale=1;
		    // Example: 640x480 gives 320/240 at scale 1, so scale becomes 2; then 160/120, so 4;
		    // then 80/60 stops the loop. Decoding at 4 yields 160x120. Images under 140 pixels on
		    // a side keep scale 1.
		    while(true){
		        if(width_tmp/scale/2<REQUIRED_SIZE || height_tmp/scale/2<REQUIRED_SIZE)
		            break;
		        scale*=2;
		    }
		
		    //Decode with inSampleSize
		    BitmapFactory.Options o2 = new BitmapFactory.Options();
		    o2.inSampleSize=scale;
		    FileInputStream fis2 = new FileInputStream(f);
		    bitmap = BitmapFactory.decodeStream(fis2, null, o2);
		    fis2.close();
		} catch (IOException e) {}
		return bitmap;
	}
	
	/**
	 * Static and public; each result branch resets it, then sets it just before AddStickerActivity
	 * is started.
	 */
	public static Bitmap imgTemp = null;
	/**
	 * Set to the timestamped file in openCamera and to the picked content Uri in the gallery
	 * branch.
	 */
	private Uri mImageCaptureUri;
	/**
	 * Holds the last gallery file path; the camera branch uses its own local path instead.
	 */
	private String path;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera branch: decodes photo.jpg from external storage, rotates it by its EXIF tag,
		// scales it and starts AddStickerActivity when a bitmap results.
		if (requestCode==TAKE_PICTURE && resultCode==RESULT_OK) {
			
				imgTemp = null;
				final File file = new File(Environment.getExternalStorageDirectory().getPath(), "photo.jpg");
				final Uri uri = Uri.fromFile(file);
				final String path = uri.getPath();
				
				if(imgTemp != null && !imgTemp.isRecycled()) {
					imgTemp.recycle();
					imgTemp = null;
				}
				
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither=false;
				options.inPurgeable=true;
				options.inInputShareable=true;
				options.inTempStorage=new byte[1024 * 10];
					
				Bitmap temp = null;
				// decodeFile catches Exception itself, so this catch mainly matters for an
				// OutOfMemoryError, which is retried at thumbnail size.
				try {
					temp = decodeFile(file);
				} catch (Exception | OutOfMemoryError e) {
					temp = decodeFileSmall(file);
				}
				
				// A null from decodeFile, meaning a swallowed exception, also falls back to the
				// thumbnail decoder.
				if(temp == null) {
					temp = decodeFileSmall(file);
				}
				
				// Still null means the file could not be read at either size, so the gallery
				// picker is offered.
				if(temp == null) {
					openGallery();
				}
				
				try
				{
					ExifInterface ei = new ExifInterface(path);
					String orientation = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
					 
					// Standard EXIF orientation values: 6 means the stored image must turn 90
					// degrees clockwise to stand upright, 8 needs 270 and 3 needs 180. Anything
					// else, including a missing tag, is left as is.
					if("6".equalsIgnoreCase(orientation)) {
						temp = rotateImage(temp,90);
					} else if("8".equalsIgnoreCase(orientation)) {
						temp = rotateImage(temp,270);
					} else if("3".equalsIgnoreCase(orientation)) {
						temp = rotateImage(temp,180);
					}
					
					// A null from scaleToActualAspectRatio means there is nothing to show, so the
					// next screen is not started.
					imgTemp = scaleToActualAspectRatio(temp);
					if(imgTemp != null) {
					    startActivity(new Intent(c,AddStickerActivity.class));
					}
				} catch (Exception e) {
					Log.v("ERROR",e.getMessage().toString());
				}
		} else if (requestCode==PICK_FROM_FILE && resultCode==RESULT_OK) {
		    mImageCaptureUri = data.getData();
		    
		    DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		    
			imgTemp = null;
			Bitmap temp = null;
			
			path = getRealPathFromURI(mImageCaptureUri);
			
        	// Falls back to the Uri's own path when MediaStore gives none, as with file Uris; if
        	// both are null, temp stays null and nothing starts.
        	if(path == null) path = mImageCaptureUri.getPath();
        		 
        	if(path != null) {
	        	temp = decodeFile(new File(path));
        	}
           
        	imgTemp = scaleToActualAspectRatio(temp);
        	
        	if(imgTemp != null) {
				startActivity(new Intent(c,AddStickerActivity.class));
        	}
        	
		}
	}
	/**
	 * Returns a new, filtered, rotated bitmap; a quarter turn swaps the sides, so 1000x750 becomes
	 * 750x1000. The source is not recycled here.
	 */
	public Bitmap rotateImage(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
	
	 /**
	  * Looks up the file path of a picked image through the MediaStore DATA column. It returns
	  * null when the query gives no cursor, no row or no DATA column.
	  */
	 public String getRealPathFromURI(Uri contentUri) {
		 String path = null;
		 String[] proj = { MediaStore.Images.Media.DATA };
		 // managedQuery lets the activity manage the cursor's lifecycle, so it is not closed here.
		 Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		 if(cursor != null) {
			 int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			 if(column_index >= 0 && cursor.moveToFirst()) path = cursor.getString(column_index);
		}
		 
		return path;
	 }
	
	 /**
	  * Scales a bitmap to the screen width, derives the height from its ratio, then caps the
	  * height at the screen height. Both branches compute the same size, so small images are
	  * enlarged and large ones shrunk. Null passes through, and a failed scale returns the input
	  * unchanged.
	  */
	 public Bitmap scaleToActualAspectRatio(Bitmap bitmap) {
		 if(bitmap != null) {
			 int deviceWidth = getWindowManager().getDefaultDisplay().getWidth();
			 int deviceHeight = getWindowManager().getDefaultDisplay().getHeight();
			 
			 int bitmapWidth = bitmap.getWidth();
			 int bitmapHeight = bitmap.getHeight();
			 
			 if(bitmapWidth > deviceWidth) {
			    float scaledWidth = deviceWidth;
			    // The multiply and divide happen in int before conversion, so the height is
			    // truncated: a 1000x750 bitmap on a 1080-wide screen gives 1080*750/1000 = 810.
			    float scaledHeight = deviceWidth * bitmapHeight/bitmapWidth;
			    
			    if(scaledHeight > deviceHeight) {
			    	scaledHeight = deviceHeight;
			    }
			    
			    try {
			    	
			    	bitmap = Bitmap.createScaledBitmap(bitmap, (int)scaledWidth, (int)scaledHeight, true);
			 
			    } catch(Exception e) {	
					
			    }
			 } else {
				 float scaledWidth = deviceWidth;
				 float scaledHeight = deviceWidth * bitmapHeight/bitmapWidth;
				 
				 if(scaledHeight > deviceHeight) {
					 scaledHeight = deviceHeight;
				 }
				    
				 try {
					 bitmap = Bitmap.createScaledBitmap(bitmap, (int)scaledWidth, (int)scaledHeight, true);
				 } catch (Exception e) {	
						e.printStackTrace();
				 }
			 }
		 }
		 return bitmap;
		 
	 }
	 
	 /* list house ads */
	 
	 public static String[] housePackages = {
		"us.ZaldaLia.ClapToFindPhone", //clap>
		"us.RealFun4Free.cigarette", //cig>
		"us.RealFun4Free.clapfinder", //clapfinder>
		"us.RealFun4Free.fakecall", //fakecall>
		"us.ZaldaLia.BodyScanner", //nude>
		"us.RealFun4Free.xray", //xray>
		};
	 
	/**
	 * Parallel to housePackages and the other two arrays. Index k in each must name the same app,
	 * and all four must have equal length, since showListHouseAds reads them with the same k.
	 */
	public static String[] houseTitles = {
		"Clap to find phone", 
		"Virtual cigarette", 
		"Clap phone finder", 
		"Fake call", 
		"Nude scanner", 
		"X-ray",
		};
	 
	public static String[] houseDescriptions = {
		"When you lost your phone - clap your hands!", 
		"Smoke cigarettes straight from your phone!", 
		"Clap to find your lost phone easily!", 
		"Pretend that someone famous is calling to you!", 
		"Check what people have under their clothes!", 
		"Make X-ray scans using your phone!",
		};
	 
	 /**
	  * Publisher name put into the store search query opened by the list dialog's all-apps button.
	  */
	 static public final String developerName = "WeAps";
	 
	 public static int[] houseIcons = {
		R.drawable.my_clap, 
		R.drawable.account_cigarette, 
		R.drawable.account_clap, 
		R.drawable.account_fakecall, 
		R.drawable.account_nude, 
		R.drawable.account_xray,
		};
	 
	/**
	 * Builds the promo list from the apps in the arrays that are not installed and shows it in a
	 * non-cancelable dialog. With fewer than three such apps, it skips the dialog and performs the
	 * normal back action. Setting closeApp first makes later back presses be ignored until a row
	 * is tapped.
	 */
	private void showListHouseAds() {
		
		closeApp = true;
		
		// The lists are cleared first, so reopening the dialog lists each app once.
		packagesForListHouseAds.clear();
		titlesForListHouseAds.clear();
		descriptionsForListHouseAds.clear();
		iconsForListHouseAds.clear();
		for(int k = 0; k < housePackages.length; k++) {
			if(!isPackageInstalled(housePackages[k])) {
				packagesForListHouseAds.add(housePackages[k]);
				titlesForListHouseAds.add(houseTitles[k]);
				descriptionsForListHouseAds.add(houseDescriptions[k]);
				iconsForListHouseAds.add(houseIcons[k]);
			}
		}
	
		// Example: if four of the six apps are installed, two remain, so the StartApp back-press
		// hook runs and then the default back behavior.
		if(packagesForListHouseAds.size() < 3) {
			StartAppAd.onBackPressed(this);
		    super.onBackPressed();
		    
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		LayoutInflater inflater = getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.account_list_houseads,null);
		dialog.setView(dialogLayout);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dialog.setCancelable(false);
		dialog.show();
		
		ImageView allApps = (ImageView)dialog.findViewById(R.id.imageView2);
		ImageView close = (ImageView)dialog.findViewById(R.id.imageView1);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Closing the list ends the activity, since the list stands in for the exit step.
				finish();
			}
		});
		allApps.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {	
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setData(Uri.parse("market://search?q=pub:" + developerName));
					startActivity(myIntent);
				} catch (Exception e) {
					ads();
				}
			}
		});
		
		// Set last, after the lists are filled, because LazyAdapter reads them directly.
		ListView list = (ListView)dialog.findViewById(R.id.list);
		list.setAdapter(new LazyAdapter());	
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for an unknown package; that is the only thing
	 * that turns the result false.
	 */
	private boolean isPackageInstalled(String packagename) {

		boolean found = true;
	
		try {
			getPackageManager().getPackageInfo(packagename, 0);
		} catch (NameNotFoundException e) {
			found = false;
		}
	
		return found;
	}
	
	/**
	 * Adapter over the enclosing activity's filtered lists. getItem and getItemId both return the
	 * position, since rows are looked up by index.
	 */
	class LazyAdapter extends BaseAdapter {
	   
	    private LayoutInflater inflater = null;
	    
	    public LazyAdapter() {
	        inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	    
	    public int getCount() {
	        return packagesForListHouseAds.size();
	    }
	    
	    public Object getItem(int position) {
	        return position;
	    }
	    
	    public long getItemId(int position) {
	        return position;
	    }
	    
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        View vi=convertView;
	       
	        // Reuses a recycled row when the list passes one; otherwise it inflates a fresh row.
	        if(convertView==null)
	            vi = inflater.inflate(R.layout.account_list_row, null);
	        
	        TextView title = (TextView)vi.findViewById(R.id.title);
	        ImageView icon = (ImageView)vi.findViewById(R.id.list_image);
	        TextView description = (TextView)vi.findViewById(R.id.artist);
	        
	        title.setText(titlesForListHouseAds.get(position));
	        description.setText(descriptionsForListHouseAds.get(position));
	        icon.setImageResource(iconsForListHouseAds.get(position));

	        // A tap opens the app's store page, or an ad if no store app handles it, and clears
	        // closeApp so the next back press shows the list again.
	        vi.setOnClickListener(new OnClickListener() {
	        	@Override
				public void onClick(View arg0) {
	        		 try {
	 					Intent myIntent = new Intent(Intent.ACTION_VIEW);
						myIntent.setData(Uri.parse("market://details?id=" + packagesForListHouseAds.get(position)));
						startActivity(myIntent);
						} catch (Exception e) {
						ads();
					}
	        		closeApp = false;
	        	}
	        });
	        return vi;
	    }
	}
	
	//SHOW FULLSCREEN HOUSE ADS:
	private Target houseAdTarget;
	/**
	 * Shows a downloaded promo picture in a non-cancelable dialog. The picture and two buttons
	 * each open the store page for packagehouse and dismiss; the close button dismisses and then
	 * shows an ad.
	 */
	private void showFullscreen(Bitmap bitMapImage, final String packagehouse){
	    
	      AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  final AlertDialog dialog = builder.create();
		  LayoutInflater inflater = getLayoutInflater();
		  View dialogLayout = inflater.inflate(R.layout.account_fullscreen_houseads,null);
		  dialog.setView(dialogLayout);
		  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		  dialog.setCancelable(false);
		  dialog.show();
		  
		  ImageView image = (ImageView)dialog.findViewById(R.id.icon);
		  image.setImageBitmap(bitMapImage);
		  
		  ImageView getit = (ImageView)dialog.findViewById(R.id.getit);
		  ImageView install = (ImageView)dialog.findViewById(R.id.install);
		  image.setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View arg0) {
				try {
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setData(Uri.parse("market://details?id=" + packagehouse));
					startActivity(myIntent);
				} catch (Exception e) {
					ads();
				}
				dialog.dismiss();
			 }
		  });
		  getit.setOnClickListener(new OnClickListener() {
				 @Override
				 public void onClick(View arg0) {
					try {
						Intent myIntent = new Intent(Intent.ACTION_VIEW);
						myIntent.setData(Uri.parse("market://details?id=" + packagehouse));
						startActivity(myIntent);
					} catch (Exception e) {
						ads();
					}
					dialog.dismiss();
				 }
			  });
		  
		  install.setOnClickListener(new OnClickListener() {
				 @Override
				 public void onClick(View arg0) {
					try {
						Intent myIntent = new Intent(Intent.ACTION_VIEW);
						myIntent.setData(Uri.parse("market://details?id=" + packagehouse));
						startActivity(myIntent);
					} catch (Exception e) {
						ads();
					}
					dialog.dismiss();
				 }
			  });
		  ImageView close = (ImageView)dialog.findViewById(R.id.imageView1);
		  close.setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View arg0) {
				 dialog.dismiss();
				 ads();
			 }
		  });
	}
	
	/**
	 * Fetches a small text file off the main thread and acts on it in onPostExecute on the main
	 * thread. The text up to the first '?' is a package name: if it is installed an ad is shown,
	 * otherwise a picture is loaded with Picasso and shown by showFullscreen. Each failure path
	 * ends in ads() unless the activity is finishing.
	 */
	public class ShowFullscreenHouseAds extends AsyncTask<String, Void, String> {
		/**
		 * Same check as the activity's own isPackageInstalled, made through the activity context.
		 */
		private boolean isPackageInstalled(String packagename) {
			boolean found = true;
			try {
				c.getPackageManager().getPackageInfo(packagename, 0);
			} catch (NameNotFoundException e) {
				found = false;
			}
			return found;
		}
		protected void onPostExecute(String result) {
		    super.onPostExecute(result);
		    
		    if(result != null) {
	    		// isFinishing guards each display call, since the task can end after the user has
	    		// left, and showing a dialog on a finishing activity can fail.
	    		if(!isFinishing()) {
			    	try {
				    	// Example: "com.example.app?x=1" gives "com.example.app"; text with no '?'
				    	// is used whole.
				    	final String p = result.split("\\?")[0];
			    		if(isPackageInstalled(p)) {
			    			//installed
			    			if(!isFinishing()) ads();
			    		} else {
			    			if(!isFinishing()) {
			    				// A failed image load falls back to a regular ad, so the user sees
			    				// exactly one of the two.
			    				// Picasso keeps its Target only weakly, so the field holds it until the picture arrives.
			    				Picasso.with(c).load("http://ads.example/fullscreenad.jpg").into(houseAdTarget = new Target() {
			    					@Override
			    					public void onBitmapLoaded(Bitmap bitmap, LoadedFrom from) {
			    					    if(!isFinishing()) showFullscreen(bitmap, p);
			    					}
			    
			    					@Override
			    					public void onBitmapFailed(Drawable errorDrawable) {
			    						  if(!isFinishing()) ads();
			    						  
			    					}
			    
			    					@Override
			    					public void onPrepareLoad(Drawable placeHolderDrawable) {
			    					}
			    				});
			    			}
			    		}
			    	} catch (Exception e) {
			    		if(!isFinishing()) ads();
			    	}
			    }
		    } else {
    			if(!isFinishing()) ads();
    		}
		}
		/**
		 * readLine drops line endings and the lines are joined with nothing between, so "ab" and
		 * "c" on two lines become "abc". The reader is closed even when reading fails.
		 */
		private String downloadUrl(URL myUrl) throws IOException {
		    BufferedReader bufferReader = new BufferedReader(new InputStreamReader(myUrl.openStream()));
		    String stringText = "";
		    String line;
		    
		    try {
		        while ((line = bufferReader.readLine()) != null) {
		            stringText += line;
		        }
		    } finally {
		        bufferReader.close();
		    }
		    return stringText;
		}
	    @Override
		protected String doInBackground(String... urls) {
			String tmp = null;
			try {
				tmp = downloadUrl(new URL("http://ads.example/fullscreenad.html"));
		    } catch (Exception e) {
		    	// tmp stays null, so onPostExecute shows the regular ad on the main thread.
		    }
			
			return tmp;
		}
	}

}
