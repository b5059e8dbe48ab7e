/*
 * Fills a recycled or newly inflated episode_row with a title, a formatted date and either a
 * fetched thumbnail or a padded placeholder, and shades rows alternately by position parity. The
 * active value comes only from the four-argument constructor.
 */
package eu.weldador.bbtv.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import eu.weldador.bbtv.R;
import eu.weldador.bbtv.Utils;
import eu.weldador.bbtv.beans.Episode;
import eu.weldador.bbtv.imageutils.ImageFetcher;

/**
 * Row adapter for tablets. It builds rows the same way as EpisodeAdapter and also holds the
 * position of the episode last played, passed as active.
 */
public class EpisodeTabletAdapter extends ArrayAdapter<Episode>{
    Context context;
    Fragment f;
    Episode data[] = null;
    ImageFetcher mImageFetcher;
    int active;
 
    /**
     * Only the superclass is initialised here. The data array, fetcher, context and active keep
     * their default values.
     */
    public EpisodeTabletAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    /**
     * The active value is stored as given, with no range check against objects.length.
     */
    public EpisodeTabletAdapter(Context context, ImageFetcher imf, Episode[] objects, int active) {
        super(context, R.layout.episode_row, objects);
        this.context = context;
        this.data = objects;
        mImageFetcher = imf;
        this.active = active;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        StringHolder holder = null;
 
        if (row == null) {
            // The stored context has to be an Activity for this cast to succeed.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.episode_row, parent, false);
 
            holder = new StringHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.podcast_title);
            holder.date = (TextView) row.findViewById(R.id.podcast_date);
            holder.image = (ImageView) row.findViewById(R.id.podcast_image);
            
            // Later calls that receive this row as convertView read the holder back from the tag
            // instead of searching the view tree again.
            row.setTag(holder);
        } else {
            holder = (StringHolder) row.getTag();
        }
        
        // Padding and scale type are written on both paths because a reused row may come from the
        // other path. A null thumbnail would throw here.
        if(data[position].getThumbnail_file().equals("")){
        	holder.image.setPadding(20, 20, 20, 20);
        	holder.image.setScaleType(ScaleType.CENTER_INSIDE);
        	holder.image.setImageResource(R.drawable.empty_photo);
        } else {
        	holder.image.setScaleType(ScaleType.CENTER_CROP);
        	holder.image.setPadding(0, 0, 0, 0);
            mImageFetcher.loadImage(data[position].getThumbnail_file(), holder.image);
        }

        holder.txtTitle.setText(data[position].getTitle());
        holder.date.setText(Utils.formatDate(data[position].getDate()));
        
        holder.txtTitle.setTextColor(Color.parseColor("#feb513"));
        holder.date.setTextColor(Color.parseColor("#feb513"));
        
        // Parity picks the background: position 4 is grey and position 7 uses the other drawable.
        if ( (position % 2) == 0 ) {
        	row.setBackgroundResource(R.drawable.grey_selectable_background_idpodcast);
        } else {
        	row.setBackgroundResource(R.drawable.select_background_idpodcast);
        }
 
        return row;
    }
    
    /**
     * Per-row cache of the title, date and image views, stored as the row's tag.
     */
    static class StringHolder
    {
        TextView txtTitle;
        TextView date;
        ImageView image;
    }
}
