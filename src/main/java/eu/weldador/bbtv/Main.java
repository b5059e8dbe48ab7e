/*
 * Phone-layout episode list. onCreate takes the Parcelable episode array from the launch intent,
 * converts it to Episode objects for EpisodeAdapter and shows them in a pull-to-refresh list that
 * is the whole screen. Tapping a row opens Details with the episode at that position. Pulling to
 * refresh while online reparses the entire feed in processJson, then replaces both episode arrays
 * with one shared array and installs a new adapter. The analytics tracker is created in onStart,
 * and the refresh result handler uses it.
 */
package eu.weldador.bbtv;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.sbstrm.appirater.Appirater;

import eu.erikw.PullToRefreshListView;
import eu.weldador.bbtv.adapters.EpisodeAdapter;
import eu.weldador.bbtv.adapters.JSONParser;
import eu.weldador.bbtv.beans.Episode;
import eu.weldador.bbtv.imageutils.ImageCache;
import eu.weldador.bbtv.imageutils.ImageFetcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends SherlockFragmentActivity {
  
    private ActionBar mActionBar;
    private Context ctx;
    public ImageFetcher mImageFetcher;
    public int mImageThumbSize;
    private PullToRefreshListView listView;
    private EpisodeAdapter adapter;
    private Episode[] episodelist;
    /**
     * Set from the launch intent and, after a refresh, to the same array as episodelist; row
     * clicks index into it.
     */
    public Parcelable[] episodes;
    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;
    static boolean player_active = false;
    /**
     * Disk cache directory for list thumbnails, distinct from the "details" directory used by
     * Details.
     */
    private static final String IMAGE_CACHE_DIR = "thumb";

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);      
      
      mActionBar = getSupportActionBar();
      mActionBar.setIcon(R.drawable.actionbar_icon);
      mActionBar.setTitle("BB.Tv");       
      
      Bundle extras = getIntent().getExtras();
      if (extras != null)
      {
        // Without extras this field stays null and is handed to Episode.toMyObjects as is.
        episodes = extras.getParcelableArray("episodes");
      }
      ctx=this;      
      episodelist = Episode.toMyObjects(episodes);
      
      ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(ctx, IMAGE_CACHE_DIR);
      // The list cache gets a larger memory share (0.35) than the detail screen's 0.2.
      cacheParams.setMemCacheSizePercent(0.35f);
      
      mImageFetcher = new ImageFetcher(this, 400);
      mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
      
      adapter = new EpisodeAdapter(this,mImageFetcher,episodelist);     
      listView = new PullToRefreshListView(this); 
      listView.setShowLastUpdatedText(true);
      listView.setLastUpdatedDateFormat(new SimpleDateFormat("yyyy-MM-dd"));   
      listView.setAdapter(adapter);
      listView.setDivider(null);
      listView.setDividerHeight(0);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          Intent i = new Intent(ctx,Details.class );
          // The position is used directly as an index into episodes, the same array the adapter
          // was built from.
          i.putExtra("episode",episodes[position]);
          startActivity(i);                                             
        }
      });
      
      listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
          // Offline, the refresh animation is simply stopped and no analytics event is sent,
          // unlike the tablet list, which logs one either way.
          if(Utils.isOnline(ctx)){
            new processJson().execute();               
          }else{
            listView.onRefreshComplete();  
          }
        }
      });
      
      // The list itself is the content view, so there is no layout resource for this screen.
      setContentView(listView);
      
      // Reports each onCreate as a launch to Appirater, which counts launches toward its rating
      // prompt.
      Appirater.appLaunched(this);
    }
    
    
    @Override
    public void onStart() {
      super.onStart();
      // The tracker is created on every start; refresh results arrive only while the activity is
      // running, after this has set mGaTracker.
      mGaInstance = GoogleAnalytics.getInstance(this);        
      mGaTracker = mGaInstance.getTracker(getString(R.string.analytics_code));      
      mGaTracker.sendView("ListView");      
    }

    @Override
    public void onStop() {
      super.onStop();
    }
    
    /**
     * Created anew for each refresh, since an AsyncTask runs only once, so eps always starts
     * empty.
     */
    private class processJson extends AsyncTask<String, Void, String> {

      private List<Episode> eps = new ArrayList<Episode>();

      @Override
      protected String doInBackground(String... params) {
          JSONParser jParser = new JSONParser();          
          JSONObject json = jParser.getJSONFromUrl(ctx.getString(R.string.episode_json));

          try {
                  JSONArray episodes = json.getJSONArray("episodes");                    
                  for(int i = 0; i < episodes.length(); i++){
                          JSONObject c = episodes.getJSONObject(i);  
                          int id = c.getInt("id");
                          String title = c.getString("title");                  
                          String description = c.getString("description");                    
                          String date = c.getString("public_from_time");                      
                          boolean splash = false;
                          // Only "ON" or "on" set a flag; for example "On" leaves splash false,
                          // and then no splash_file is read.
                          if((c.getString("splash").equals("ON"))||(c.getString("splash").equals("on"))){splash=true;}                      
                          boolean thumb = false;
                          if((c.getString("thumb").equals("ON"))||(c.getString("thumb").equals("on"))){thumb=true;}                     
                          boolean pre = false;
                          if((c.getString("pre").equals("ON"))||(c.getString("pre").equals("on"))){pre=true;}                        
                          boolean post = false;
                          if((c.getString("post").equals("ON"))||(c.getString("post").equals("on"))){post=true;}                   
                          String splash_file="";
                          if(splash){splash_file = c.getString("splash_file");}                       
                          String thumbnail_file="";
                          if(thumb){thumbnail_file = c.getString("thumb_file");}                                       
                          String url = c.getString("mobile_file");
                          String share = c.getString("share_url");
                          Episode episode = new Episode(id,title,description,date,splash_file,splash,thumbnail_file,thumb,pre,post,url,share);                       
                          eps.add(episode);
                  }
          } catch (JSONException e) {
                  e.printStackTrace();
          }
          // The result string is ignored; onPostExecute works from eps.
          return " ";
      }
      
      @Override
      protected void onPreExecute() {
      }

      @Override
      protected void onProgressUpdate(Void... values) {
      }

      @Override
      protected void onPostExecute(String result) {
              // Both fields now refer to one Episode array, so item clicks after a refresh open
              // the refreshed episodes at matching positions.
              episodes = episodelist = new Episode[eps.size()];
              for(int i=0;i<eps.size();i++){
                      episodelist[i]=eps.get(i);
              }
              
              // Main.this is needed because inside the inner task this refers to the AsyncTask.
              adapter = new EpisodeAdapter(Main.this, mImageFetcher, episodelist);
              listView.setAdapter(adapter); 
              listView.onRefreshComplete();
              mGaTracker.sendEvent("UserAction", "PullToRefresh", "", (long) 0);
      }
    }
}
