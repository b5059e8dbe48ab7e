package eu.weldador.bbtv;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.agimind.widget.SlideHolder;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.sbstrm.appirater.Appirater;

import eu.weldador.bbtv.beans.Episode;
import eu.weldador.bbtv.imageutils.ImageCache;
import eu.weldador.bbtv.imageutils.ImageFetcher;

/**
 * Tablet screen with a list in a SlideHolder and a detail pane for one episode. Tapping the image
 * opens VideoPlayer.
 */
public class TabletMain extends SherlockFragmentActivity{
	private SlideHolder mSlideHolder;	
	public int active = 0;
	public Parcelable[] episodes;
	public Episode [] episodelist;
	private Episode episode;
	private static final String IMAGE_CACHE_DIR = "thumb";
	public int mImageThumbSize;
	public ImageFetcher mImageFetcher;
	public GoogleAnalytics mGaInstance;
	public Tracker mGaTracker;
	private ActionBar mActionBar;
	static boolean player_active = false; 
	private Context ctx;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar = getSupportActionBar();
     	mActionBar.setHomeButtonEnabled(true);
     	mActionBar.setDisplayShowTitleEnabled(true);
     	mActionBar.setIcon(R.drawable.actionbar_icon);
     	mActionBar.setDisplayShowHomeEnabled(true);
     	mActionBar.setDisplayHomeAsUpEnabled(true);
     	
     	ctx = this;
        
      
        Bundle extras = getIntent().getExtras();
		// The list comes from the intent extras. Without extras only the saved episode is read;
		// episodelist is not restored then and stays null.
		if(extras !=null)
		{
		    episodes = extras.getParcelableArray("episodes");
		    episodelist = Episode.toMyObjects(episodes);
		    // The first episode in the list is shown at start, none when the list is empty; a
		    // recreated activity shows the saved one.
		    episode = savedInstanceState != null ? (Episode) savedInstanceState.getParcelable("episode")
		            : episodelist.length > 0 ? episodelist[0] : null;
		}
		else
		{
			// Check to see if a recreate is happening with savedInstanceState
			if (savedInstanceState != null) {
				episode = (Episode) savedInstanceState.getParcelable("episode");
				
			}
		}
		
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, IMAGE_CACHE_DIR);

		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of
													// app memory
		// The ImageFetcher takes care of loading images into our ImageView
		// children asynchronously
		mImageFetcher = new ImageFetcher(this, 600);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.tablet_main);
        
     // Find the slide holder
   		mSlideHolder = (SlideHolder)findViewById(R.id.slideHolder);
        
		Configuration config = getResources().getConfiguration();

		// In portrait the list slides over the detail pane and can be dragged open. In landscape
		// it stays open beside the detail pane.
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mSlideHolder.setAlwaysOpened(false);
			mSlideHolder.setAllowInterceptTouch(true);
		} else {
			mSlideHolder.setAlwaysOpened(true);
		}
        
    	
        TextView title = (TextView) findViewById(R.id.detail_title);
    	TextView date = (TextView) findViewById(R.id.detail_date);
    	TextView desc = (TextView) findViewById(R.id.detail_desc);
    	ImageView image = (ImageView) findViewById(R.id.detail_image);
    	
    	
    	// With no episode the detail pane stays empty.
    	if (episode != null) {
    	// A splash image is stretched to fill the view. The placeholder is centered without
    	// stretching.
    	if (episode.isSplash()){
    		  mImageFetcher.loadImage(episode.getSplash_file(), image);
    		  image.setScaleType(ImageView.ScaleType.FIT_XY);
    	} else {
    		image.setImageResource(R.drawable.empty_photo);
    		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	}
    	
    	mActionBar.setTitle(episode.getTitle());
    	title.setText(episode.getTitle());
    	date.setText(Utils.formatDate(episode.getDate()));
    	desc.setText(episode.getDescription());
    	
    	image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	
        		Intent i = new Intent(ctx,
					    VideoPlayer.class);
			   i.putExtra("episode", episode);
			   startActivity(i);
			   //send to a new activity
            }
        });
    	}
    	
    	Appirater.appLaunched(this);
    	

    }
	
	/**
	 * Shows episodelist[position] in the detail pane and keeps it in `episode`. It uses mGaTracker,
	 * which is set in onStart, so it must be called after onStart.
	 */
	public void setEpisode(final int position) {
		episode = episodelist[position];
		
		mActionBar.setDisplayHomeAsUpEnabled(true);
		
		// Check device orientation
		Configuration config = getResources().getConfiguration();

		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Log Google Analytics				
			mGaTracker.sendView("DetailView - " + episodelist[position].getTitle());
			mSlideHolder.close();
		}
		
        TextView title = (TextView) findViewById(R.id.detail_title);
    	TextView date = (TextView) findViewById(R.id.detail_date);
    	TextView desc = (TextView) findViewById(R.id.detail_desc);
    	ImageView image = (ImageView) findViewById(R.id.detail_image);
    	
    	 
    	if (episodelist[position].isSplash()){
    		  mImageFetcher.loadImage(episodelist[position].getSplash_file(), image);
    		  image.setScaleType(ImageView.ScaleType.FIT_XY);
    	} else {
    		image.setImageResource(R.drawable.empty_photo);
    		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	}
    	
    	mActionBar.setTitle(episodelist[position].getTitle());
    	title.setText(episodelist[position].getTitle());
    	date.setText(Utils.formatDate(episodelist[position].getDate()));
    	desc.setText(episodelist[position].getDescription());
    	
    	image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	
        		// active is set when playback is tapped, not when the episode is selected.
        		active = position;
        		Intent i = new Intent(ctx,
					    VideoPlayer.class);
			   i.putExtra("episode", episodelist[position]); 
			   startActivity(i);
			   //send to a new activity
            }
        });
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Home opens the list and hides the up arrow, and setEpisode shows the arrow again. Every
		// item returns false.
		if (item.getItemId() == android.R.id.home) {
			mActionBar.setDisplayHomeAsUpEnabled(false);
			mSlideHolder.open();
		}
		return false;
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the episode shown in the detail pane.
		outState.putParcelable("episode", episode);
	}

	
	@Override
	public void onStart() {
		super.onStart();
		// The tracker is fetched again on each onStart, so "ListView" is sent every time the
		// activity becomes visible.
		mGaInstance = GoogleAnalytics.getInstance(this);

		mGaTracker = mGaInstance.getTracker(getString(R.string.analytics_code));
	
		mGaTracker.sendView("ListView");
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
