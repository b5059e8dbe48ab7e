/*
 * Shows a splash screen that checks for a network connection, sets up GCM push registration,
 * downloads the episode list and then opens the main screen. Offline, it only shows an error
 * dialog and goes no further. Online, it registers a broadcast receiver for display messages and
 * gets a registration id: with none, it asks GCM to register; with an id not yet known to the
 * server, a background task sends it. The processJson task then fetches and parses the episode
 * JSON and starts TabletMain or Main with the resulting array.
 */
package eu.weldador.bbtv;

import static eu.weldador.bbtv.CommonUtilities.DISPLAY_MESSAGE_ACTION;
import static eu.weldador.bbtv.CommonUtilities.EXTRA_MESSAGE;
import static eu.weldador.bbtv.CommonUtilities.SENDER_ID;
import static eu.weldador.bbtv.CommonUtilities.TAG;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import eu.weldador.bbtv.adapters.JSONParser;
import eu.weldador.bbtv.beans.Episode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends Activity {
	/**
	 * Both hold this activity so the inner tasks can use it as a Context or an Activity.
	 */
	private Context ctx;
	private Activity activity;
	JSONArray episode;
	/**
	 * Starts as an empty array, so the extra put in onPostExecute is never null, even when parsing
	 * yields nothing.
	 */
	private Episode[] episodelist = new Episode[0];

	AlertDialogManager alert = new AlertDialogManager();
	ConnectionDetector cd;
	AsyncTask<Void, Void, Void> mRegisterTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);

	    ctx= this;
	    activity = this;

		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        if (!cd.isConnectingToInternet()) {
        	alert.showAlertDialog(this, ctx.getString(R.string.error_header),
    				ctx.getString(R.string.no_net_error),
    				false);
		} else {
		
			GCMRegistrar.checkDevice(this);
	
			registerReceiver(mHandleMessageReceiver, new IntentFilter(DISPLAY_MESSAGE_ACTION));
	
			final String regId = GCMRegistrar.getRegistrationId(this);	
			Log.d(TAG, "Regisztrációs id: " + regId);
	
			 // With no stored id, registration is only requested from GCM for SENDER_ID; nothing
			 // is sent to the app's server on this path.
			 if (regId.equals("")) {			 
		           GCMRegistrar.register(this, SENDER_ID);
		           Log.d(TAG, "Regid res");
	
		     } else {
		           Log.d(TAG, "Regisztrációs id van: " + regId);
		           // Try to register again, but not in the UI thread.
		           // It's also necessary to cancel the thread onDestroy(),
		           // hence the use of AsyncTask instead of a raw thread.
		    	 if (!GCMRegistrar.isRegisteredOnServer(this)) {
		    		 AccountManager accMgr = AccountManager.get(this);
		     		// The first Google account's name goes to the server, or an empty string when
		     		// the device has none.
		     		final Account[] accounts = accMgr.getAccountsByType("com.google");
		             mRegisterTask = new AsyncTask<Void, Void, Void>() {	
		            	 @Override
		                 protected Void doInBackground(Void... params) {		                     
		                     ServerUtilities.register(Splash.this, accounts.length > 0 ? accounts[0].name : "", Integer.toString(android.os.Build.VERSION.SDK_INT) , regId);
		                     return null;
		                     
		                 }
	
		                 @Override
		                 protected void onPostExecute(Void result) {
		                     // Clearing the field after completion keeps onDestroy from cancelling
		                     // a task that has already finished.
		                     mRegisterTask = null;
		                     Log.d(TAG, "Eszköz registrálva: ");
		                 }
		                 
		             };
		             mRegisterTask.execute(null, null, null);
		     	}
		     }
	    
	    // Runs only on the online path, so the app never leaves the splash screen when there is no
	    // connection.
	    new processJson().execute();
		}
	}
	
	@Override
	protected void onDestroy() {
		 if (mRegisterTask != null) {
		         mRegisterTask.cancel(true);
		     }
		// When the activity was created offline, the receiver was never registered and
		// unregisterReceiver throws; the catch absorbs that so super.onDestroy still runs.
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}
	
	/**
	 * Shows a long toast with the EXTRA_MESSAGE text for each DISPLAY_MESSAGE_ACTION broadcast
	 * while the activity is alive.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	String newMessage = intent.getExtras().getString(EXTRA_MESSAGE);
	    	Toast.makeText(getApplicationContext(), "New Message: " + newMessage, Toast.LENGTH_LONG).show();
	    	
	    	
	    	}
	};
	

	
	 private class processJson extends AsyncTask<String, Void, String> {
		   private List<Episode> eps = new ArrayList<Episode>();
  
		   @Override
		   protected String doInBackground(String... params) {
		    int id = 0;
		    String title = "";
		    String description = "";
		    String date = "";
		    String splash_file = "";
		    String thumbnail_file = "";
		    String url = "";
		    String share_url = "";
		    boolean splash = false;  
		    boolean thumb = false;
		    boolean pre = false;
		    boolean post = false;
		  
	       try
		        {
	    	   	
	    	    JSONParser jParser = new JSONParser();		 
	        	JSONObject json = jParser.getJSONFromUrl(ctx.getString(R.string.episode_json));
	       
	       try
		        {
		          JSONArray episodes = json.optJSONArray("episodes");
		            if (episodes != null) {
		            	
		            	for (int i = 0; i <  episodes.length(); i++) {	      
		            			
		                JSONObject c = episodes.getJSONObject(i);

		                id = c.getInt("id");
		                title = c.getString("title");
		                description = c.getString("description");
		                date = c.getString("public_from_time");
		                share_url = c.getString("share_url");
		                // Each flag is true only for "ON" or "on"; any other value, such as "On"
		                // or "off", gives false. A missing key throws JSONException, which ends
		                // the whole loop.
		                if (c.getString("splash").equals("ON")) splash= true;
		                else if (c.getString("splash").equals("on")) splash=true;	
		                else splash= false;
		                if (c.getString("thumb").equals("ON")) thumb= true;
		                else if (c.getString("thumb").equals("on")) thumb=true;	                
		                else thumb= false;
		                if (c.getString("pre").equals("ON")) pre= true;
		                else if (c.getString("pre").equals("on")) pre=true;
		                else pre= false;
		                if (c.getString("post").equals("ON")) post= true;
		                else if (c.getString("post").equals("on")) post=true;
		                else post= false;
		                // Reset on each pass so an episode without a splash does not keep the
		                // previous episode's file name; the same holds for the thumbnail below.
		                splash_file = "";
		                if (splash) splash_file =  c.getString("splash_file");
		                thumbnail_file = "";
		                if (thumb) thumbnail_file =  c.getString("thumb_file");		                
		                url = c.getString("mobile_file");
		                Episode episodeItem = new Episode(id, title, description, date, splash_file, splash, thumbnail_file, thumb, pre, post, url, share_url);
		                eps.add(episodeItem);
		        	    
		            	}
		           
		            }
		            	
		        
		        } catch (JSONException e) {
		            // Parsing stops at the first bad episode; those already added to eps are kept
		            // and still passed on.
		            e.printStackTrace();
		        }
	       			 
	       }
	       catch(IllegalStateException e){
	    	   Log.d("MB", "sa"+e);
	       }
	       // The return value is not used; onPostExecute reads eps directly.
	       return " ";
	   }

	   @Override
	   protected void onPostExecute(String result) {
		   // When nothing was parsed, episodelist keeps its previous value (empty on first run),
		   // and that value goes into the extra.
		   if (eps.size() > 0) {
			   // The list is copied into an array because the extra is sent as a Parcelable array,
			   // which TabletMain reads back with getParcelableArray.
			   episodelist = new Episode[eps.size()];
			   for (int i=0; i<eps.size();i++){
				   episodelist[i] = eps.get(i);
			   }
		   }
		   Intent i;
			// Tablets get the two-pane TabletMain, other devices get Main.
			if (Utils.isTablet(activity)){
				 i = new Intent(ctx,
						    TabletMain.class);
			} else {
				i = new Intent(ctx,
					    Main.class);
			}
			 i.putExtra("episodes", episodelist);
			 startActivity(i);
			 // Finishing removes the splash from the back stack, so Back from the main screen does
			 // not return here.
			 finish();
	
		   
	   }

	   @Override
	   protected void onPreExecute() {
	   }

	   @Override
	   protected void onProgressUpdate(Void... values) {
	   }
	 }
}
