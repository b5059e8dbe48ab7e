/*
 * Plays an episode as up to three phases in one video view: an optional preroll clip, the main
 * video, and an optional postroll clip, with timed pop-up ads over the main video. Two background
 * tasks fetch the pop-up ad settings and the roll descriptions, and the rolls task's onPostExecute
 * starts the first phase. The completion listener then moves the ispre, isvideo and ispost flags
 * forward and closes the activity after the postroll. One Handler drives two self-reposting
 * runnables, position polling every 500 ms and ad rotation every advert_interval seconds, and
 * pause, stop and completion cancel both. Phase flags, rolls and the last position are saved so
 * that onResume can restart the current phase where it stopped.
 */
package eu.weldador.bbtv;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import eu.weldador.bbtv.adapters.JSONParser;
import eu.weldador.bbtv.beans.Ad;
import eu.weldador.bbtv.beans.Episode;
import eu.weldador.bbtv.beans.Roll;
import eu.weldador.bbtv.imageutils.ImageCache;
import eu.weldador.bbtv.imageutils.ImageFetcher;
import eu.weldador.bbtv.videoplayer.AnimLayout;
import eu.weldador.bbtv.videoplayer.PlayerVideoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All playback state lives in fields shared by the UI callbacks, the handler runnables and the two
 * AsyncTasks; doInBackground of those tasks writes ads, advert, advert_interval and videoroll off
 * the main thread.
 */
public class VideoPlayer extends FragmentActivity{
	
	private static final String IMAGE_CACHE_DIR = "ad";
	
	private PlayerVideoView videoView = null;
    private SeekBar seekMedia = null;
    private ImageView playButton = null, adClose = null,adPrePostClick = null, share = null, ad_image;
    private TextView durProg = null, maxProg = null, ad_text = null, ad_title = null;
    private AnimLayout controlLayout = null,adLayout = null;
    private String video;
    private String currentVideo = null;
    private LinearLayout ad_text_block, adContent = null;
    private RelativeLayout gest;
    /**
     * isStarted true means the view still holds a clip that start() can resume; stopPlay and
     * pausePlay clear it so that the play button and onResume reload the clip through startPlay
     * instead.
     */
    private boolean isStarted = true, isMoveingSeekBar = false,isPlay = false; 
    /**
     * videoWidth and videoHeight start as the clip's size from onPrepared and are then replaced by
     * changeSize with the scaled size; duration is in milliseconds.
     */
    private int videoWidth=0,videoHeight=0,duration,advert_interval;
    /**
     * Index 0 holds the preroll and index 1 the postroll; entries stay null if parsing fails.
     */
    private Roll videoroll[] = new Roll[2];
    private Context ctx;
    private ProgressBar progressBar;
    public ImageFetcher mImageFetcher;
    public int mImageThumbSize;
    /**
     * Starts as an empty array so updateAd's index arithmetic works before processAds replaces it.
     */
    private Ad[] ads = new Ad[0];
    private int ad_counter = 0; 
    /**
     * Position in milliseconds captured by stopPlay and pausePlay; startPlay resumes from it, and
     * it survives recreation through the saved state.
     */
    private int seek = 0;
    /**
     * ispre and ispost begin as whether the episode has rolls and are cleared as phases end;
     * isvideo is true only while the main video plays; advert comes from the ad settings.
     */
    private boolean isvideo,ispre,ispost,advert;
    private Roll preroll, postroll;
    private Episode episode; 
    public Parcelable ep;
    /**
     * Last polled position; getCurrentVideoTime reports it in whole seconds for analytics events.
     */
    private long positionInMs;
    
    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;

	/**
	 * Both runnables are posted to this one handler, so removeCallbacks on it stops polling and ad
	 * rotation.
	 */
	private final Handler handler = new Handler();
	/**
	 * updatePosition re-posts this runnable, so polling keeps going every 500 ms until it is
	 * removed.
	 */
	private final Runnable updatePositionRunnable = new Runnable() {
        public void run() {
                updatePosition();
        }};
        
    private final Runnable updateAd= new Runnable() {
    	public void run() {
        	updateAd();
        }};   
		
	private SeekBar.OnSeekBarChangeListener seekBarChanged = new SeekBar.OnSeekBarChangeListener(){

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
			if(isvideo){
				// Seek bar progress is in milliseconds, so dividing by 1000 reports whole seconds.
				mGaTracker.sendEvent("Episode", "Seeking end", episode.getTitle(), (long)(seekBar.getProgress() / 1000)); 
				 Log.d("Analitycs", "Seeking end"+(long) (seekBar.getProgress() / 1000));
			}
			isMoveingSeekBar = false;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isMoveingSeekBar = true;
			if(isvideo){
			mGaTracker.sendEvent("Episode", "Seeking start", episode.getTitle(), (long) (seekBar.getProgress() / 1000)); 
			Log.d("Analitycs", "Seeking start"+(long) (seekBar.getProgress() / 1000)); 
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags during the main video move playback; the setProgress calls from
			// updatePosition arrive while isMoveingSeekBar is false and are ignored, and roll
			// clips cannot be sought.
			if(isMoveingSeekBar&&isvideo){
				videoView.seekTo(progress);
			}
		}}; 		
		
		
	 /**
	  * Advances the phase state machine. With both rolls present, the end of the preroll starts
	  * the main video at 0 and the ad cycle, the end of the main video starts the postroll, and
	  * the end of the postroll closes the activity.
	  */
	 private android.media.MediaPlayer.OnCompletionListener onCompletion = new android.media.MediaPlayer.OnCompletionListener() {
		        @Override
		        public void onCompletion(android.media.MediaPlayer mp) {		            
		        if(ispre){
	            	ispre = false;
	    			isvideo = true;
	            	startPlay(video,0);
					mGaTracker.sendEvent("Episode", "Start", episode.getTitle(),0L);
					updateAd();
	            	}
	             else if(isvideo){
	            	// The main video has ended; the postroll plays next if one exists, otherwise
	            	// playback stops.
	            	ispre = false;	
	            	isvideo = false;
	                if(ispost){
	           	 
	                mGaTracker.sendEvent("PostRollAd", "Start", postroll.getTitle(),0L);	
	            	prepostAd(postroll,1);
	            	startPlay(postroll.getFile(),0);//postroll indítás A videó meg kell hogy álljon 
	            	// ispost stays true while isvideo is now false, so the next completion takes
	            	// the postroll-ending branch.
	            	ispost = true;
	            	} else{
	            		stopPlay();
	            	}
		        } else if(ispost && !isvideo){
		        	ispre = false;	
		        	isvideo = false;
		        	ispost = false;		        	
		        	//lezarni az ablakot
	            	stopPlay();
	            	handler.removeCallbacks(updatePositionRunnable);
	            	handler.removeCallbacks(updateAd);
	            	finish();
		        }else{
		        	stopPlay();
	            	handler.removeCallbacks(updatePositionRunnable);
	            	handler.removeCallbacks(updateAd);
		        }
		        } 
		    };
		    
		    
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
								 WindowManager.LayoutParams.FLAG_FULLSCREEN);			
	    if(Utils.isTablet(this)) {
	    	setContentView(R.layout.video_tablet);
	    } else {
	    	setContentView(R.layout.video);
	    }		
		
		ctx = this;

        // The cache and fetcher load pop-up ad images into ad_image asynchronously.
        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.2f); // Set memory cache to 20% of app memory
        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        mImageFetcher = new ImageFetcher(this, 100);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        
		
		Bundle extras = getIntent().getExtras(); 
		if(extras != null) {
		ep = extras.getParcelable("episode");	
		}
		// When the intent has no extras, ep and episode stay null.
		episode = (Episode)ep;
		// Ads are fetched on every creation, but rolls are fetched only on a fresh start because
		// saved state already holds them.
		new processAds().execute();
		if (savedInstanceState == null) new processRolls().execute();		
		// The views have to be bound before the restore below calls seekMedia.setMax.
		initializeUI();
		// Restores the fields written by onSaveInstanceState, the rolls and the phase among them;
		// onResume then plays the saved phase's file at the saved position.
		if (savedInstanceState != null) {
			ep = savedInstanceState.getParcelable("episode");	
			seek = savedInstanceState.getInt("seek",0);			
			video  = savedInstanceState.getString("video");
			preroll = savedInstanceState.getParcelable("preroll");	
			postroll = savedInstanceState.getParcelable("postroll");
			ispre = savedInstanceState.getBoolean("ispre");
			isvideo = savedInstanceState.getBoolean("isvideo");
			ispost = savedInstanceState.getBoolean("ispost");
			// Gives the seek bar its previous range before the restarted clip is prepared.
			seekMedia.setMax(duration = savedInstanceState.getInt("duration"));
		    // With isStarted false, onResume reloads the saved phase through startPlay instead of
		    // calling start on an empty view.
		    isStarted = false;
		    Log.d("MB","episode visszaállítva");
	    }else{
	    	Log.d("MB","episode nincs visszaállítva");
		    // On a fresh start the roll flags come from the episode; processRolls clears either
		    // flag when its roll cannot be parsed.
		    ispre = episode.isPre();
		    ispost = episode.isPost();
		    video = episode.getUrl();
	    }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("episode",ep);
		outState.putInt("seek",seek);
		outState.putString("video", video);
		outState.putParcelable("preroll", preroll);
		outState.putParcelable("postroll", postroll);
		outState.putBoolean("ispre", ispre);
		outState.putBoolean("isvideo", isvideo);
		outState.putBoolean("ispost", ispost);
		outState.putInt("duration", duration);
	}
	
		
	@Override
	public void onConfigurationChanged(Configuration newConfig) {	
    super.onConfigurationChanged(newConfig);
	changeSize();
	}
		
	/**
	 * Scales the video by the larger of its height and width ratios to the display, so the whole
	 * picture fits. Example: a 640x360 clip on a 1280x800 display gives scaleH 0.45 and scaleW
	 * 0.5, so both sides are divided by 0.5 and the result is 1280x720.
	 */
	private void changeSize(){
		 DisplayMetrics dm = new DisplayMetrics();
		  getWindowManager().getDefaultDisplay().getMetrics(dm);
		  float scaleH = (float) videoHeight / (float) dm.heightPixels;
		  float scaleW = (float) videoWidth / (float) dm.widthPixels;
		  if (scaleH > scaleW) {
			  videoHeight = (int) Math.ceil((float)videoHeight/scaleH);
			  videoWidth = (int) Math.ceil((float) videoWidth/scaleH);
		  }
		  else {
			  videoHeight = (int) Math.ceil((float) videoHeight/scaleW);
			  videoWidth = (int) Math.ceil((float) videoWidth/scaleW);
		  }
		  videoView.setDimensions(videoWidth,videoHeight);
	}

	
	/**
	 * Binds the views, sizes the video to the full display until onPrepared gives real dimensions,
	 * and wires the control listeners.
	 */
	private void initializeUI(){
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		videoView = (PlayerVideoView) findViewById(R.id.videoSurface);
		share = (ImageView)findViewById(R.id.shareButton);
        seekMedia = (SeekBar) findViewById(R.id.seekMedia);
        playButton = (ImageView) findViewById(R.id.playPauseButton);
        playButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        controlLayout = (AnimLayout)findViewById(R.id.controlLayout);
        adLayout = (AnimLayout)findViewById(R.id.adlayout);
        adClose = (ImageView)adLayout.findViewById(R.id.adClose);
        gest = (RelativeLayout)findViewById(R.id.gestureOverlayView);
		ad_image = (ImageView)findViewById(R.id.ad_image);
		adContent = (LinearLayout)findViewById(R.id.adContent);
		adPrePostClick = (ImageView)adLayout.findViewById(R.id.prepost_click);
		ad_text_block = (LinearLayout)findViewById(R.id.ad_text_block);
		ad_text = (TextView)findViewById(R.id.ad_text);
    	ad_title = (TextView)findViewById(R.id.ad_title);
        durProg = (TextView) findViewById(R.id.currentTime);
        maxProg = (TextView) findViewById(R.id.durationTime);
        adLayout.setVisibility(View.GONE);
        isPlay = false;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		videoView.setDimensions(dm.widthPixels, dm.heightPixels);
		videoView.setOnCompletionListener(onCompletion);
		seekMedia.setOnSeekBarChangeListener(seekBarChanged);

        playButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Pausing cancels both runnables so that no position updates or new pop-ups
                	// happen while paused.
                	if(isPlay){
                		handler.removeCallbacks(updatePositionRunnable);
                		handler.removeCallbacks(updateAd);
                		videoView.pause();
                		playButton.setImageResource(R.drawable.play);
                		isPlay = false;
                		if(isvideo)
                		  mGaTracker.sendEvent("Episode", "Pause", episode.getTitle(),getCurrentVideoTime());                		  
                		else if(ispre)
               			mGaTracker.sendEvent("PreRollAd", "Pause", preroll.getTitle(),getCurrentVideoTime());
                			
                		else if(ispost)
                           mGaTracker.sendEvent("PostRollAd", "Pause", postroll.getTitle(),getCurrentVideoTime());
                		    
                        
                	}else{               		
                		// If the view still holds its clip it resumes in place; otherwise the last
                		// file is reloaded at the saved position.
                		if(isStarted){
                			videoView.start();
                			playButton.setImageResource(R.drawable.pause);
                			updatePosition();
                			isPlay = true;
                		} else {
                			startPlay(currentVideo,seek);
                			isPlay = true;
                		}
                		if(isvideo)
                		 mGaTracker.sendEvent("Episode", "Play", episode.getTitle(),getCurrentVideoTime());              		 
                		else if(ispre)
               			mGaTracker.sendEvent("PreRollAd", "Play", preroll.getTitle(),getCurrentVideoTime());
                			
                		else if(ispost)
                           mGaTracker.sendEvent("PostRollAd", "Play", postroll.getTitle(),getCurrentVideoTime());
                		
                	}              	
                	// On play, updateAd then shows or cancels pop-up ads according to the current phase.
                	if(isPlay) updateAd();
                }
        });     
        
        gest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				controlLayout.showT();
			}
		});
        
         share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 
				 // Shares the episode title as the subject and its share URL as the text.
				 Intent share = new Intent(android.content.Intent.ACTION_SEND); 
				 share.setType("text/plain"); 				 
				 share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET); 	                             
				 share.putExtra(android.content.Intent.EXTRA_SUBJECT, episode.getTitle()); 				
				 share.putExtra(android.content.Intent.EXTRA_TEXT, episode.getShare_url());
				 startActivity(Intent.createChooser(share, "Megosztás a következőkkel"));
				 mGaTracker.sendEvent("UserAction", "Share", episode.getTitle(), 0L);
			}
		});
        
         adClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only hides the overlay; the next updateAd run shows the following ad again.
				adLayout.hideAd();
				Log.d("MB","ad close");
				mGaTracker.sendEvent("PopUpAd", "HideAd", episode.getTitle(),0L);
			}
		});
	}


	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		stopPlay();
		if(ispre)
    		mGaTracker.sendEvent("PreRollAd", "Quit", preroll.getTitle(),getCurrentVideoTime());    			
    	else if(isvideo)
             mGaTracker.sendEvent("Episode", "Quit", episode.getTitle(),getCurrentVideoTime());
    	else if(ispost)
          mGaTracker.sendEvent("PostRollAd", "Quit", postroll.getTitle(),getCurrentVideoTime());
		
		finish();
	}
	
	/**
	 * Loads a clip and starts it at the given position. currentVideo remembers the file so that
	 * the play button can reload it after a stop.
	 */
	private void startPlay(String file, int currentMediaPosition){
		currentVideo = file;
		progressBar.setVisibility(View.VISIBLE);
		seekMedia.setProgress(currentMediaPosition);
        try {        	
        	videoView.setVideoURI(Uri.parse(file));
        }  catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (IllegalStateException e) {
          e.printStackTrace();
        } catch (NullPointerException e) {
                e.printStackTrace();
        }        
        
        int startPosition = currentMediaPosition;
        // A start position within 200 ms of the seek bar's max restarts from 0; for example, with
        // a max of 60000, position 59900 starts at 0.
        if (currentMediaPosition >= seekMedia.getMax()-200)
                startPosition = 0;
        videoView.seekTo(startPosition);
        videoView.start();
        mGaTracker.sendEvent("Episode", "Play", episode.getTitle(),0L);
        // onPrepared supplies the real frame size and duration, updates the seek bar range and
        // hides the loading spinner.
        videoView.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                        Log.d("BBTV","VideoView onprepared");
                        videoWidth = mp.getVideoWidth();
						videoHeight = mp.getVideoHeight();
						changeSize();
                        duration = videoView.getDuration();
                        seekMedia.setMax(duration);
                        progressBar.setVisibility(View.GONE);
                }       
        }); 
        videoView.setOnErrorListener(new OnErrorListener(){

			
			// The error ends the current phase as its completion would; returning true keeps
			// VideoView from showing its own error dialog.
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.d("BBTV"," "+what +" :"+extra);
				progressBar.setVisibility(View.GONE);
				// Passing the error on to the completion listener skips the failed phase; for
				// example, a preroll that cannot play moves straight to the main video.
				onCompletion.onCompletion(mp);
				return true;
			}        	
        });
        
        // Polling starts at once, before the clip is prepared, so the labels show 0 until playback
        // moves.
        isPlay = true;
        playButton.setImageResource(R.drawable.pause);        
        updatePosition();
	}
	
	/**
	 * The position is read before stopPlayback releases the clip, and clearing isStarted makes the
	 * next play go through startPlay.
	 */
	private void stopPlay(){ 
		seek = videoView.getCurrentPosition();
		videoView.stopPlayback();
        playButton.setImageResource(R.drawable.play);
        seekMedia.setProgress(0);
        isStarted = false;       
        isPlay = false;
        handler.removeCallbacks(updatePositionRunnable);
		handler.removeCallbacks(updateAd);
       
	}
	
	/**
	 * Like stopPlay but keeps the clip loaded and the seek bar where it is; onPause uses it.
	 */
	private void pausePlay(){ 
		seek = videoView.getCurrentPosition();		
		videoView.pause();
        playButton.setImageResource(R.drawable.play);
        isStarted = false;
        isPlay = false;
        handler.removeCallbacks(updatePositionRunnable);
		handler.removeCallbacks(updateAd);
        if(ispre)
    		mGaTracker.sendEvent("PreRollAd", "Pause", episode.getTitle(),0L);
    			
    	else if(isvideo)
             mGaTracker.sendEvent("Episode", "Pause",  episode.getTitle(),0L);
    	else if(ispost)
          mGaTracker.sendEvent("PostRollAd", "Pause", episode.getTitle(),0L);
    		
        
	}
	
	/**
	 * Updates the elapsed and remaining labels and the seek bar. For example, with duration 90000
	 * and position 30500, it shows 00:30 and -00:59. It then re-posts itself after 500 ms.
	 */
	private void updatePosition(){		
		positionInMs = videoView.getCurrentPosition();
		durProg.setText(getMinTime(positionInMs));		
		maxProg.setText("-"+getMinTime(duration-positionInMs));
		seekMedia.setProgress((int)positionInMs );		
		isStarted = true;
		isPlay = true;
        handler.postDelayed(updatePositionRunnable,  500); 
	}
	
	/**
	 * Shows the overlay for a roll with a transparent background, hides the pop-up content and the
	 * close button, and shows the click target only when the roll has a click URL; type 0 reports
	 * events as preroll and 1 as postroll.
	 */
	private void prepostAd(final Roll roll,final int type){
		adLayout.setVisibility(View.VISIBLE);
		adLayout.setBackgroundColor(Color.parseColor("#00000000"));
		adContent.setVisibility(View.GONE);
		if(!roll.getClick_url().equals(""))
			  adPrePostClick.setVisibility(View.VISIBLE);
		else  adPrePostClick.setVisibility(View.GONE);
		adClose.setVisibility(View.INVISIBLE);
		
		adPrePostClick.setOnClickListener(new OnClickListener() {
			
					@Override
					public void onClick(View v) {
						if(type==0)
						   mGaTracker.sendEvent("PreRollAd", "OpenAd", roll.getTitle(), 0l);
						else   
							mGaTracker.sendEvent("PostRollAd", "OpenAd", roll.getTitle(),0l);
						
							try{
								String url;
								// Tablets open click_url and other devices open the mobile URL,
								// which processRolls falls back to click_url when it is empty.
								if(isTablet(ctx))
									url=roll.getClick_url();
								else
									url=roll.getMobile_Click_url();							
								if(!url.startsWith("https://") && !url.startsWith("http://")){
									 url = "http://" + url;
								}
								Intent openUrlIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(openUrlIntent);
								}
								catch(ActivityNotFoundException ex){ 
									// Shown when no activity can handle the view intent.
									Toast.makeText(ctx, "Az ön készülékén nem található böngésző program!", Toast.LENGTH_SHORT).show();
								}
					}
				});
		adLayout.showAd();		
	}
	
	/**
	 * Rotates the pop-up ad during the main video and otherwise cancels the rotation.
	 */
	private void updateAd(){
		// ads stays empty until processAds fills it. The index is advanced before showing, so with
		// 3 ads the order is 1, 2, 0, 1.
		if(ad_counter < ads.length - 1)
			ad_counter++;
		else ad_counter = 0;
		if(isvideo&&advert){
		adLayout.setVisibility(View.VISIBLE);
		adLayout.setBackgroundColor(Color.parseColor("#80000000"));
		mGaTracker.sendEvent("PopUpAd", "Start", ads[ad_counter].getTitle(),0L);
		adContent.setVisibility(View.VISIBLE);
		adPrePostClick.setVisibility(View.GONE);		
		adClose.setVisibility(View.VISIBLE);
		ad_text.setVisibility(View.VISIBLE);
		ad_image.setVisibility(View.VISIBLE);
		ad_title.setText(ads[ad_counter].getTitle());
		ad_text.setText(ads[ad_counter].getDescription());
		mImageFetcher.loadImage(ads[ad_counter].getImage(), ad_image);
		// The listener reads ad_counter when it is clicked, so it opens whichever ad is current at
		// that moment.
		ad_text_block.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					mGaTracker.sendEvent("PopUpAd", "OpenAd", ads[ad_counter].getTitle(),0l);
					String url;
					if(isTablet(ctx)){
						url=ads[ad_counter].getClick_url();
					}
					else{
						url=ads[ad_counter].getMobileClick_url();
					}
					
					if(!url.startsWith("https://") && !url.startsWith("http://")){
						 url = "http://" + url;
					}
					
					Intent openUrlIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(openUrlIntent);
			}
		});
		adLayout.showAd();
    	// Reschedules itself every advert_interval seconds while the main video plays with adverts
    	// on; in any other phase the pending post is cancelled, and with adverts off the main video
    	// plays without the overlay.
    	handler.postDelayed(updateAd,  advert_interval*1000);
		}
		else{
			// The overlay is hidden only in the main-video phase, so a roll's click overlay stays
			// up during pre and post phases.
			if(isvideo) adLayout.setVisibility(View.GONE);
			handler.removeCallbacks(updateAd);
		}
	
	}
	
	/**
	 * Formats milliseconds as mm:ss, ignoring whole hours; for example, 3725000 ms is 1 h 2 min 5
	 * s and shows as 02:05.
	 */
	private String getMinTime(double d){
		
		StringBuilder dur = new StringBuilder();
		int time = (int)d;
		int min = (time%(1000 * 60 * 60)) / (1000 * 60);
		int sec = ((time%(1000 * 60 * 60)) % (1000 * 60)) / 1000;
		dur.append(String.format("%02d", min)).append(":").append(String.format("%02d", sec));
		return dur.toString();
	}
	
	/**
	 * Integer division truncates, so 30999 ms reports as 30 seconds.
	 */
	private long getCurrentVideoTime(){
		return positionInMs/1000;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d("MB","Videoview onpause");
		if(isPlay)
			pausePlay();
	}
	
	@Override       
    public void onResume() {
        super.onResume();
        Log.d("MB","Videoview onresume");
        if(isStarted){
			videoView.start();
			playButton.setImageResource(R.drawable.pause);
			updatePosition();
			isPlay = true;
		} else if(ispre) {
			if(!preroll.getClick_url().equals(""))
			   prepostAd(preroll,0);
			startPlay(preroll.getFile(),seek);	
			isPlay = true;
		} else if(isvideo){
			startPlay(video,seek);
			isPlay = true;
			updateAd();
		}
		 
		else if(ispost){
			if(!postroll.getClick_url().equals(""))
			 prepostAd(postroll,1);
	   	 startPlay(postroll.getFile(),seek);
	   	 isPlay = true;
		}
    }

	@Override
	public void onStart()
	{
	  super.onStart();
	  // The tracker is obtained here, and the screen view is reported with the episode title.
	  mGaInstance = GoogleAnalytics.getInstance(this);
	  mGaTracker = mGaInstance.getTracker(getString(R.string.analytics_code));
	  mGaTracker.sendView("VideoPlayer - "+episode.getTitle());
	}

	@Override
	public void onStop() {
	  super.onStop();
	}

	
	 /**
	  * Treats a screen as a tablet when its diagonal is over 6 inches, computed from pixels
	  * divided by dpi on each axis. For example, 1280x800 at 213 dpi is about 6.01 by 3.76 inches,
	  * a diagonal of about 7.09. Any failure leaves the diagonal at 0, which returns false.
	  */
	 public static boolean isTablet(Context ctx){

	        boolean ret = false;
	        double screenInches = 0;

	        try{
	            DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
	            double x = Math.pow(dm.widthPixels/dm.xdpi,2);
	            double y = Math.pow(dm.heightPixels/dm.ydpi,2);
	            screenInches = Math.sqrt(x+y);
	        }catch(Throwable t){

	        }

	        if(screenInches > 6){
	            ret = true;
	        }

	        return ret;
	    }
	    
    /**
     * Reads the pop-up ad settings and items on a background thread. There is no onPostExecute, so
     * updateAd picks up the new values the next time it runs. On a JSON error, fields not yet
     * assigned keep their defaults, with advert false.
     */
    public class processAds extends AsyncTask<String, Void, String> {
		  
		
			@Override
			protected String doInBackground(String... params) {
				JSONParser jParser = new JSONParser();                
				JSONObject json = jParser.getJSONFromUrl(ctx.getString(R.string.ads_json));
				
		        try {
		        	JSONObject ad = json.getJSONObject("ad");
		        	JSONObject settings = ad.getJSONObject("settings");
					JSONArray ads_product = ad.getJSONArray("ads_product");
				
					// Adverts are on only when the value is exactly ON.
					if(settings.getString("advert").equals("ON"))
						advert = true;
					else advert = false;
					advert_interval = settings.getInt("advert_intervall");
										
					ads = new Ad[ads_product.length()];
				
					for (int i = 0; i < ads_product.length(); i++) {
			                JSONObject adItem = ads_product.getJSONObject(i);
			                ads[i] = new Ad(adItem.getString("title"),adItem.getString("description"),adItem.getString("click_url"),adItem.getString("mobile_click_url"),adItem.getString("image"),adItem.getInt("bezar"));
			                ads[i].toString();
			        }
		        } catch (JSONException e) {
					 e.printStackTrace();
				}catch (IllegalStateException e) {
					Log.d("MB","sa"+e);
				}
			return " ";	        	
			}
		     
		}


	        
	    /**
	     * Fetches the preroll and postroll descriptions, then starts the first phase on the main
	     * thread.
	     */
	    private class processRolls extends AsyncTask<String, Void, String> {  
				
				@Override
				protected String doInBackground(String... params) {				
					JSONParser jParser = new JSONParser();                
					JSONObject json = jParser.getJSONFromUrl(ctx.getString(R.string.prepost_json));
					String mobile_pre_click,mobile_post_click;
			        try {
			        	JSONObject prerollJson = json.getJSONObject("preroll");					 				  
 			        	JSONObject postrollJson = json.getJSONObject("postroll");
			        	// optString returns an empty string for a missing key, so an absent or
			        	// empty mobile_click_url falls back to click_url.
			        	mobile_pre_click = prerollJson.optString("mobile_click_url");
			        	if(mobile_pre_click.equals(""))
			        		mobile_pre_click=prerollJson.optString("click_url");
			        	mobile_post_click = postrollJson.optString("mobile_click_url");
			        	if(mobile_post_click.equals(""))
			        		mobile_post_click=postrollJson.optString("click_url");
			        	
			            // The roll's file is its mobile_file entry, and a missing id, duration or
			            // priority throws and leaves both rolls null.
			            videoroll[0] =  new Roll(prerollJson.getInt("id"),prerollJson.optString("title"),prerollJson.optString("mobile_file"),prerollJson.optString("click_url"),mobile_pre_click,prerollJson.optString("click_text"),prerollJson.getInt("duration"),prerollJson.getInt("priority"));			        	
			            videoroll[1] =  new Roll(postrollJson.getInt("id"),postrollJson.optString("title"),postrollJson.optString("mobile_file"),postrollJson.optString("click_url"),mobile_post_click,postrollJson.optString("click_text"),postrollJson.getInt("duration"),postrollJson.getInt("priority"));			        					
			
			        } catch (JSONException e) {
						 e.printStackTrace();
					}catch (IllegalStateException e) {
						Log.d("MB","sa"+e);
					}
				return " ";	        	
				}
				
				protected void onPostExecute(String result) {
					    	// videoroll entries stay null when parsing fails, and a missing roll is
					    	// skipped: a missing preroll falls through to the main video, which also
					    	// starts the pop-up ad cycle.
					    	preroll = videoroll[0];
					    	postroll = videoroll[1];
					    	// Clearing a flag whose roll is missing keeps onResume and the
					    	// completion listener from using a null roll.
					    	ispre = ispre && preroll != null;
					    	ispost = ispost && postroll != null;
					    	if(ispre&&preroll!=null){					    		
					    		mGaTracker.sendEvent("PreRollAd", "Start", preroll.getTitle(),0L);
					    		startPlay(preroll.getFile(),0);
					        	changeSize();	    					    		
					        	if(!preroll.getClick_url().equals(""))
					        	prepostAd(preroll,0);	
					    		
					    	} else{
					    		isvideo=true;  
					        	mGaTracker.sendEvent("Episode", "Start", episode.getTitle(),0L);
					        	startPlay(video,0);
					        	changeSize();
					        	updateAd();
					        } 
				}     
			}


}
