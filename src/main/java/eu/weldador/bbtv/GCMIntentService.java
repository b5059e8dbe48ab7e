/*
 * Handles GCM push events for the app. Registration sends the first Google account name (or an
 * empty string), the SDK level and the registration id to ServerUtilities, and unregistration
 * forwards the id. A message carrying "episode_id" starts a background task that downloads the
 * episode feed, looks up that id and then posts a notification that opens Details with the
 * episode, or a generic one that opens Splash when the lookup finds nothing. Only one lookup is
 * kept at a time: a new message cancels the pending one. A deleted-messages event also posts the
 * generic notification.
 */
package eu.weldador.bbtv;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import eu.weldador.bbtv.adapters.JSONParser;
import eu.weldador.bbtv.beans.Episode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "PUSH";
    /**
     * Holds the result of the most recently completed lookup; onPostExecute overwrites it.
     */
    private Episode ep;
    /**
     * The single lookup in flight, replaced on each message that carries an episode id.
     */
    private processJson pnotif = null;
    
    public GCMIntentService() {
        super(CommonUtilities.SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        Log.d(TAG, "Regisztrálva");
        // Only the first "com.google" account is sent; with no such account the server receives an
        // empty string as the name.
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        ServerUtilities.register(context, accounts.length > 0 ? accounts[0].name : "", Integer.toString(Build.VERSION.SDK_INT), registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        ServerUtilities.unregister(context, registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message"); 
            Bundle extras = intent.getExtras();
            String message = extras.getString("msg");
            String episode_id = extras.getString("episode_id");           
            // Messages without an episode id are logged and otherwise ignored, so no notification
            // is shown for them.
            if(episode_id!=null){
            Log.d(TAG, "Kapott adatok msg:"+message+" ,episode_id:"+episode_id);
            // A cancelled AsyncTask does not run onPostExecute, so when two messages arrive close
            // together only the later one produces a notification.
            if(pnotif!=null){pnotif.cancel(true);pnotif=null;}
                // episode_id must be a decimal integer string; Integer.parseInt throws
                // NumberFormatException for anything else, such as "12a".
                pnotif = new processJson(context,Integer.parseInt(episode_id),message);
                pnotif.execute();
            }    
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        // The gcm_deleted string is formatted with the count of messages the server dropped.
        String message = getString(R.string.gcm_deleted, total);
        generateNotification(context, message);
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Generic notification: it always uses id 0 and request code 0, so each new one replaces the
     * previous generic notification, and tapping it opens Splash with CLEAR_TOP and SINGLE_TOP.
     */
    private static void generateNotification(Context context, String message) {
        int icon = R.drawable.icon;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = context.getString(R.string.app_name);
        Intent notificationIntent = new Intent(context, Splash.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(message).setWhen(when).setContentTitle(title).setContentText(message).setContentIntent(intent).build();
        // Auto-cancel removes the notification when tapped; the default sound and vibration are
        // added to whatever defaults the builder set.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify(0, notification);
    }
    
    /**
     * The episode id serves both as the PendingIntent request code and as the notification id.
     * Different episodes therefore get separate notifications whose intents keep their own extras,
     * while a second message for the same episode replaces the first one.
     */
    private static void generateNotification(Context context, String message,int eid,Episode ep) {
        int icon = R.drawable.icon;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = context.getString(R.string.app_name);
        Intent notificationIntent = new Intent(context, Details.class );
        notificationIntent.putExtra("episode",ep);
        // Tells Details it was opened from a notification, which changes its analytics and Up
        // behaviour.
        notificationIntent.putExtra("notif",1);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);        
        PendingIntent intent = PendingIntent.getActivity(context, eid, notificationIntent, 0);
        Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(message).setWhen(when).setContentTitle(title).setContentText(message).setContentIntent(intent).build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify(eid, notification);
    }
    
    /**
     * Runs the feed lookup off the main thread; execute is called with no arguments, and the id
     * and message come from the constructor.
     */
    private class processJson extends AsyncTask<String, Void, Episode> {        

      private Episode e=null;
      private int eid;
      private Context ctx;
      private String msg;
      public processJson(Context c,int id, String message){
      eid=id;
      ctx=c;
      msg=message;
      }
      @Override
      protected Episode doInBackground(String... params) {
          try{
          Log.d(TAG, "Kapott adatok json feldolgozás");
          JSONParser jParser = new JSONParser();          
          // The feed URL comes from the episode_json resource; the download blocks, which is why
          // it runs in doInBackground.
          JSONObject json = jParser.getJSONFromUrl(ctx.getString(R.string.episode_json));          
          try{
          JSONArray episodes = json.getJSONArray("episodes");          
          // Linear scan in feed order; the first entry whose id matches is used and the loop stops
          // there.
          for(int i = 0; i < episodes.length(); i++){
                  JSONObject c = episodes.getJSONObject(i);             
                  int id = c.getInt("id");
                  if(eid==id){                    
                  String title = c.getString("title");                  
                  String description = c.getString("description");                    
                  String date = c.getString("public_from_time");
                  String share = c.getString("share_url");
                  boolean splash = false;
                  // Only the exact values "ON" and "on" count as true, so "On" or "1" leave the
                  // flag false; pre and post below follow the same rule.
                  if((c.getString("splash").equals("ON"))||(c.getString("splash").equals("on"))){splash=true;}
                  boolean thumb = false;
                  if((c.getString("thumb").equals("ON"))||(c.getString("thumb").equals("on"))){thumb=true;}
                  boolean pre = false;
                  if((c.getString("pre").equals("ON"))||(c.getString("pre").equals("on"))){pre=true;}
                  boolean post = false;
                  if((c.getString("post").equals("ON"))||(c.getString("post").equals("on"))){post=true;}
                  String splash_file="";
                  // The file names are read only when their flag is set, so an entry with splash
                  // off needs no splash_file key and keeps an empty string.
                  if(splash){splash_file = c.getString("splash_file");}
                  String thumbnail_file="";
                  if(thumb){thumbnail_file = c.getString("thumb_file");}                  
                  String url = c.getString("mobile_file");                                   
                  e = new Episode(id,title,description,date,splash_file,splash,thumbnail_file,thumb,pre,post,url,share);       
                  break;                  
                  }                  
          }
          }catch(JSONException e){
              // On a JSON error the result stays null, because e is assigned only right before the
              // break, so the generic notification is shown.
              e.printStackTrace();
          }
          }catch (IllegalStateException ex) {
            // An IllegalStateException is only logged, and the task still returns null unless a
            // match was already built.
            Log.d("MB", "sa"+ex);
        }    
          return e;
      }
      
      /**
       * Shows the notification for the fetched episode, or, when the feed doesn't hold it, one
       * that opens Splash.
       */
      @Override
      protected void onPostExecute(Episode e) {        
          // The service-level field is overwritten with each completed lookup before the
          // notification is chosen.
          ep = e;
          if(ep == null) generateNotification(ctx, msg);
          else generateNotification(ctx, msg ,eid,ep);
      }
 }
}
