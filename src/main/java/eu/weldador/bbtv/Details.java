/*
 * Shows one episode: its title, formatted date, description and either a splash image loaded
 * through a disk- and memory-cached ImageFetcher or a padded placeholder. The episode arrives as
 * the Parcelable extra "episode", and state saved in onSaveInstanceState replaces it when the
 * activity is recreated. Tapping the image starts VideoPlayer with the same episode. When opened
 * from the episode notification (extra notif equal to 1), an analytics event is sent and the Up
 * button opens Splash before finishing.
 */
package eu.weldador.bbtv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import eu.weldador.bbtv.beans.Episode;
import eu.weldador.bbtv.imageutils.ImageCache;
import eu.weldador.bbtv.imageutils.ImageFetcher;

public class Details extends SherlockFragmentActivity{

  private Context ctx;
  public ImageFetcher mImageFetcher;
  public int mImageThumbSize;
  private static final String IMAGE_CACHE_DIR = "details";
  private Episode episode;
  static boolean player_active = false;
  public Parcelable ep;
  private GoogleAnalytics mGaInstance;
  private Tracker mGaTracker;
  private ActionBar mActionBar;
  /**
   * Set to 1 by the notification built in GCMIntentService and 0 otherwise; it decides the
   * analytics event in onCreate and where Up leads.
   */
  private int notif=0;
  
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.episode_detail);
    
    mGaInstance = GoogleAnalytics.getInstance(this);        
    mGaTracker = mGaInstance.getTracker(getString(R.string.analytics_code));        
    
    mActionBar = getSupportActionBar();
    mActionBar.setLogo(R.drawable.actionbar_icon);
    mActionBar.setDisplayShowTitleEnabled(true);
    mActionBar.setDisplayHomeAsUpEnabled(true);
    
    Bundle extras = getIntent().getExtras();
    if (extras != null)
    {
      ep = extras.getParcelable("episode");
      notif= extras.getInt("notif",0);
    }
    
    // Saved state wins over the intent extra, so a recreated activity shows the episode it saved
    // rather than re-reading the launch intent.
    if(savedInstanceState!=null)
    ep = savedInstanceState.getParcelable("episode");
    
    // An episode is required here: either the launch intent or saved state must carry it, because
    // every later step reads episode.
    episode = (Episode) ep;       
    mGaTracker.sendView("DetailView - "+episode.getTitle());   
    ctx=this;
    
    if(notif==1){
      
      mGaTracker.sendEvent("UserAction", "StartWithNotification", episode.getTitle(), (long) 0);
    }
    
    // The cache directory "details" is separate from the "thumb" directory that Main uses, and
    // this cache gets a smaller memory share (0.2 against 0.35).
    ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
    cacheParams.setMemCacheSizePercent(0.2f);

    mImageFetcher = new ImageFetcher(this, 500);
    mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

    TextView title = (TextView)findViewById(R.id.detail_title);
    TextView date = (TextView)findViewById(R.id.detail_date);
    TextView desc = (TextView)findViewById(R.id.detail_desc);
    ImageView image = (ImageView)findViewById(R.id.detail_image);
    
    Log.d("MB", "episode"+episode.toString()+" ,image"+image+" ,splash:"+episode.getSplash_file());  
    // With a splash the remote image fills the view edge to edge (FIT_XY, no padding); without one
    // the placeholder is centred inside 20-pixel padding.
    if(episode.isSplash()){
      mImageFetcher.loadImage(episode.getSplash_file(), image);
      image.setPadding(0, 0, 0, 0);
      image.setScaleType(ImageView.ScaleType.FIT_XY);      
    }else{
      image.setImageResource(R.drawable.empty_photo);
      image.setPadding(20, 20, 20, 20);
      image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);      
    }      
    mActionBar.setTitle(episode.getTitle());
    title.setText(episode.getTitle());
    date.setText(Utils.formatDate(episode.getDate()));
    desc.setText(episode.getDescription());
    image.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View arg0) {
        // ctx is used instead of this because inside the listener this is the anonymous
        // OnClickListener, not the activity.
        Intent i = new Intent(ctx,VideoPlayer.class);
        i.putExtra("episode", episode);
        startActivity(i);
      }
    });

  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case android.R.id.home:

        // The case has no break, so control falls into default and the method returns false in
        // both branches.
        if(notif==1){          
          Intent i = new Intent(ctx,Splash.class);
          startActivity(i);
          finish();           
        }else{
          finish();          
        }
 
      default:
    }
    return false;
  }
  
  /**
   * The original Parcelable ep is stored, not the cast episode; onCreate reads it back under the
   * same "episode" key.
   */
  public void onSaveInstanceState (Bundle outState){
    super.onSaveInstanceState(outState);
    outState.putParcelable("episode", ep);    
  }
  
  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }
  

}
