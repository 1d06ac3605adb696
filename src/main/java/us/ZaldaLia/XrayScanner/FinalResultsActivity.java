/*
 * Shows the JPEG whose path comes in the "path" extra and lets the user keep it, share it or go
 * home. onCreate starts the StartApp, Unity Ads and Appnext SDKs, and ads() picks one of them
 * after a save. saveflag links onClick and onBackPressed: leaving by Back without first saving
 * deletes the file.
 */
package us.ZaldaLia.XrayScanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;
import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.unity3d.ads.UnityAds;

import java.io.File;

public class FinalResultsActivity extends Activity implements OnClickListener {
	private File imageFile;
	private ImageView ivpreview;
	public ImageView share,save,home;
	/**
	 * Created only on API 14 and up, so ads() checks the same version before using it.
	 */
	private Interstitial interstitial_Ad;
	/**
	 * Set by the save button. onBackPressed reads it to decide whether the file is deleted.
	 */
	private Boolean saveflag=false;
	/**
	 * Tries ad sources in order: a loaded Appnext interstitial, then Unity Ads when ready, then a
	 * StartApp ad.
	 */
	private void ads(){


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			if (interstitial_Ad.isAdLoaded()) {
				interstitial_Ad.showAd();
				// Starts loading the next interstitial right after showing one, so a later save
				// can show it too.
				interstitial_Ad.loadAd();
			} else if (UnityAds.isReady()) {
				UnityAds.show(FinalResultsActivity.this);

			} else {
				StartAppAd.showAd(this);
			}
		}
		else{
			if (UnityAds.isReady()) {
				UnityAds.show(FinalResultsActivity.this);

			} else {
				StartAppAd.showAd(this);
			}
		}
	}
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView below, as Android requires window features to be set
		// before content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		//StartApp
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		StartAppAd.showSplash(this, savedInstanceState,
				new SplashConfig()
						.setTheme(SplashConfig.Theme.BLAZE)

		);
		UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			interstitial_Ad = new Interstitial(this,"YOUR_APPNEXT_PLACEMENT_ID");
			interstitial_Ad.loadAd();
		}
		setContentView(R.layout.results);

		share = (ImageView) findViewById(R.id.se);
		share.setOnClickListener(this);
		home = (ImageView) findViewById(R.id.bac);
		home.setOnClickListener(this);
		save = (ImageView) findViewById(R.id.oo);
		save.setOnClickListener(this);

		String path=getIntent().getStringExtra("path");
		// imageFile is set only when the path extra is not empty. Without a path there is no image
		// to show, so the screen closes.
		if(path!=null && !path.matches("")){

			imageFile=new File(path);

		} else {
			finish();
			return;
		}
		ivpreview = (ImageView) findViewById(R.id.rrr);
		// decodeFile returns null when the file is missing or unreadable, which leaves the preview
		// empty.
		Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

		ivpreview.setImageBitmap(myBitmap);

	}

	@Override
	public void onBackPressed() {
		// Only Back deletes an unsaved file. The home button leaves it on disk.
		if(!saveflag && imageFile.exists())
			imageFile.delete();
		com.startapp.android.publish.adsCommon.StartAppAd.onBackPressed(this);
		super.onBackPressed();
	}


	@Override
	public void onClick(View v) {

		if(v.getId()==R.id.oo){
			if(imageFile.exists()){
				saveflag=true;
				Uri uri = Uri.fromFile(imageFile);
				Intent scanFileIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
				// Asks the media scanner to index the file, so galleries list it.
				sendBroadcast(scanFileIntent);
				Toast.makeText(FinalResultsActivity.this, "Saved",Toast.LENGTH_SHORT).show();
				ads();
			}
		}
		else if(v.getId()==R.id.bac){
			// Finishes this screen and starts a new MainActivity, keeping the file.
			finish();
			Intent i1=new Intent(FinalResultsActivity.this,MainActivity.class);
			startActivity(i1);

		}else if(v.getId()==R.id.se){
			if(imageFile.exists()){
				Uri pictureUri = Uri.fromFile(imageFile);
				// The shared text is this app's store link, built from its package name.
				String shareBody="http://play.google.com/store/apps/details?id="+getPackageName();
				Intent shareIntent = new Intent(Intent.ACTION_SEND);

				shareIntent.setType("image/jpg");

				shareIntent.putExtra(Intent.EXTRA_STREAM,pictureUri);
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,getString(R.string.app_name)+":- ");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,shareBody);
				startActivity(Intent.createChooser(shareIntent,"Share image using"));
			}
		}
	}
}
