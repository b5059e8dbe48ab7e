/*
 * Episode list pane for the tablet layout, hosted by TabletMain and sharing its state. Its adapter
 * is built from the activity's episodelist, image fetcher and active value, and tapping a row
 * hands the position to activity.setEpisode. On pull-to-refresh while online, processJson
 * downloads and parses the whole feed in the background. It then stores the new array in both this
 * fragment and TabletMain, rebuilds the adapter and ends the refresh animation. A PullToRefresh
 * analytics event is sent on the online and the offline path alike.
 */
package eu.weldador.bbtv;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import eu.erikw.PullToRefreshListView;
import eu.weldador.bbtv.adapters.EpisodeTabletAdapter;
import eu.weldador.bbtv.adapters.JSONParser;
import eu.weldador.bbtv.beans.Episode;
import eu.weldador.bbtv.imageutils.ImageFetcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListFragment extends Fragment {

  private Context ctx;
  public ImageFetcher mImageFetcher;
  public int mImageThumbSize;
  private PullToRefreshListView listView;
  private EpisodeTabletAdapter adapter;
  private Episode[] episodelist;
  public Parcelable[] episodes;
  static boolean player_active = false;
  private TabletMain activity;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);      
    // The host must be a TabletMain; any other activity makes this cast throw ClassCastException.
    activity = (TabletMain) getActivity();
    ctx = getActivity();
  }

  @Override
  public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    // The adapter reads the activity's fields at view creation, so TabletMain must have set
    // episodelist and mImageFetcher before this fragment's view is created.
    adapter = new EpisodeTabletAdapter(ctx,activity.mImageFetcher,activity.episodelist,activity.active);
    listView = new PullToRefreshListView(ctx);
    listView.setShowLastUpdatedText(true);
    listView.setLastUpdatedDateFormat(new SimpleDateFormat("yyyy-MM-dd"));
    listView.setAdapter(adapter);
    listView.setDivider(null);
    listView.setDividerHeight(0);
    // Single choice mode keeps the tapped row checked, so the episode shown in the detail pane
    // stays marked in the list.
    listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.setEpisode(position);                                             
      }
    });
    
    listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Offline, the spinner is stopped at once and the event is sent here; online, both happen
        // in onPostExecute once parsing ends.
        if(Utils.isOnline(ctx)){
          new processJson().execute();               
        }else{
          listView.onRefreshComplete();
          activity.mGaTracker.sendEvent("UserAction", "PullToRefresh", "", (long) 0);          
        }
      }
    });
    return listView;
  }   
  
  /**
   * A new instance runs for each refresh, because an AsyncTask can execute only once, and this
   * also starts eps empty each time.
   */
  private class processJson extends AsyncTask<String, Void, String> {

    private List<Episode> eps = new ArrayList<Episode>();

    @Override
    protected String doInBackground(String... params) {
        JSONParser jParser = new JSONParser();          
        // The feed URL comes from the episode_json resource, and the blocking download runs on the
        // worker thread.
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
                        // A flag counts as set only for the exact values "ON" or "on"; any other
                        // text, such as "On", leaves it false.
                        if((c.getString("splash").equals("ON"))||(c.getString("splash").equals("on"))){splash=true;}                      
                        boolean thumb = false;
                        if((c.getString("thumb").equals("ON"))||(c.getString("thumb").equals("on"))){thumb=true;}                     
                        boolean pre = false;
                        if((c.getString("pre").equals("ON"))||(c.getString("pre").equals("on"))){pre=true;}                        
                        boolean post = false;
                        if((c.getString("post").equals("ON"))||(c.getString("post").equals("on"))){post=true;}                   
                        String splash_file="";
                        // splash_file and thumb_file are read only when their flag is set,
                        // otherwise the file name stays empty.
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
        // The returned string is not read; onPostExecute takes its data from eps.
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
            // The chained assignment puts one shared array in both the activity and this fragment,
            // so setEpisode positions index the refreshed list.
            activity.episodelist = episodelist = new Episode[eps.size()];
            for(int i=0;i<eps.size();i++){
                    episodelist[i]=eps.get(i);
            }
            
            // A new adapter replaces the old one rather than updating it, so the list shows
            // exactly the freshly parsed episodes.
            adapter = new EpisodeTabletAdapter(ctx, activity.mImageFetcher, episodelist, activity.active);
            listView.setAdapter(adapter); 
            listView.onRefreshComplete();
            activity.mGaTracker.sendEvent("UserAction", "PullToRefresh", "", (long) 0);
    }
  }
}
