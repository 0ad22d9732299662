/*
 * Binds VideoItem2 entries to cards with a title, a cover image and a publish time in Bengali
 * digits, and opens WebViewActivity with an HTML snippet when a card is tapped. Two list
 * references drive it: videos, used for binding and the item count, and allVideos, the
 * constructor's list, which the filter searches. Filtering points videos at the matching entries
 * and refreshes the grid; an empty query restores the original list. On a tap, the entry's parent
 * category is looked up in AppState.videoMenuGroups to pass a menu title and address along with
 * the snippet and the video's embed address.
 */
package norvirio.apps.rtvonline;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mcc.RTV.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class VideoListAdapter2 extends RecyclerView.Adapter<VideoListAdapter2.VideoViewHolder> implements Filterable {
    private String logoUrl;
    /**
     * The list currently shown; the filter replaces it.
     */
    private ArrayList<VideoItem2> videos;
    /**
     * Last filter result; it ends up as the same list object as videos after publishResults.
     */
    private ArrayList<VideoItem2> filteredList;
    /**
     * The unfiltered source every filter pass searches.
     */
    private ArrayList<VideoItem2> allVideos;

    private String formattedDate;
    /**
     * Used for Picasso loads and as the Intent's context.
     */
    private Context context;

    // For simple list adapter
    public VideoListAdapter2(ArrayList<VideoItem2> videos, Context context) {
        // Both fields start as the same list object; filtering later repoints videos, while
        // allVideos keeps this one.
        this.videos = videos;
        this.allVideos = videos;
        this.context = context;
        logoUrl = "file:///android_res/drawable/company_credit_logo.png";
        String img = String.format("<img src=\"%s\" />", logoUrl);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" and writes a 24-hour "dd MMM yyyy HH:mm" in bn-BD,
     * so 14:07:00 becomes 14:07.
     */
    private String formatDate(String entryTime) throws ParseException {
        // Locale.US makes parsing read ASCII digits whatever the device locale; parse ignores
        // trailing text and throws ParseException only when the start does not match.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        //converts the date format from String to Date. )
        Date dt = formatter.parse(entryTime);

        // will parse and convert using the new format and locale.
        SimpleDateFormat newSdf = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        newSdf.setTimeZone(TimeZone.getDefault());
        return newSdf.format(dt);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Create a view with card_layout as its Layout
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_layout, parent, false);

        // Create ViewHolder
        VideoViewHolder viewHolder = new VideoViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(VideoViewHolder videoViewHolder, int i) {
        // Stays empty if the id can't be cut out, so the iframe and the share extra get an empty
        // address.
        String uriString = "";
        // Get references of VideoViewHolder
        TextView textViewTitle = videoViewHolder.titleView;
        TextView textViewDate = videoViewHolder.dateView;
        ImageView imageView = videoViewHolder.imageView;

        // Get current position item from arrays
        String currentTitle = videos.get(i).getTitle();
        // Set the title
        textViewTitle.setText(currentTitle);

        // final so the click listener can capture it.
        final String parentCatId = videos.get(i).getParentCatId();

        // Get current cover photo url from arrays
        String currentCoverPhoto = videos.get(i).getCoverPhoto();

        // get current video embed code
        String currentEmbed = videos.get(i).getEmbedCode();
        try {

            // Takes the text between six characters past the first "embed" and the next double
            // quote. Example: src=".../embed/abc123" gives abc123. With no quote after that point,
            // substring throws and uriString stays empty.
            uriString = "https://www.youtube.com/embed/"
                    + currentEmbed.substring(currentEmbed.indexOf("embed") + 6, currentEmbed.indexOf('"', currentEmbed.indexOf("embed") + 6));

        } catch (Exception ex) {
            Log.d("", ex.getMessage());
        }

        // Set the cover photo
        com.squareup.picasso.Picasso imageLoader = null;
        try {
            imageLoader.with(context).load(currentCoverPhoto).into(imageView);
        } catch (Exception ex) {
            // On any failure, cancels a pending load into this view and clears it, so a recycled
            // card does not keep the previous cover.
            com.squareup.picasso.Picasso.with(context).cancelRequest(imageView);
            imageView.setImageDrawable(null);
        }

        // formattedDate is a field, so on a ParseException it is set to an empty string.
        try {
            formattedDate = formatDate(videos.get(i).getEntryTime());
            // Example: a formatted 14:07 becomes ১৪:০৭.
            formattedDate = toBengaliDigits(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            formattedDate = "";
        }

        textViewDate.setText(formattedDate);

        // Holds the embed iframe, the publish time and the title. It is built on each bind and
        // captured by the listener.
        final String htmlCode = "<div class='container'><div class='row'>"
                + "<iframe src=\"" + uriString + "\" style=\"width:100%; height:200px\"> "
                + "</iframe>"
                + "<br/>"
                + "<strong>প্রকাশ :</strong>" + formattedDate + " <br/>"
                + currentTitle
                + "<br/></div></div>";

        final String shareLink = uriString;
        videoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String t1 = "";
                String t2 = "";

                // Skips the first tab. With no match, t1 and t2 stay empty and empty
                // extras are sent.
                for (int i = 1; i < AppState.videoMenuGroups.size(); i++) {
                    // The first match wins, and letter case is ignored.
                    if (AppState.videoMenuGroups.get(i).getCategoryId().equalsIgnoreCase(parentCatId)) {
                        t1 = AppState.videoMenuGroups.get(i).getTitle();
                        t2 = AppState.videoMenuGroups.get(i).getUrl();
                        break;
                    }
                }
                Intent intent = new Intent(context, WebViewActivity.class);
                // "URL" carries the HTML snippet itself, not an address; "SURL" carries the embed
                // address.
                intent.putExtra("URL", htmlCode);

                intent.putExtra("rurl", t2);
                intent.putExtra("SURL", shareLink);
                intent.putExtra("ttl", t1);

                try {
                    // Started from the tapped view's context; a failure such as a missing activity
                    // is only logged.
                    view.getContext().startActivity(intent);
                } catch (Exception ex) {
                    Log.d("msg", ex.getMessage());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts the current list, so the grid shrinks after filtering.
        return videos.size();
    }

    @Override
    public Filter getFilter() {
        // Filter runs performFiltering on a worker thread and publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Example: the key "NeWs" matches the title "Evening news" because both sides are
                // lowercased below.
                String key = charSequence.toString();
                if (key.isEmpty()) {
                    // An empty key returns the list given to the constructor.
                    filteredList = allVideos;
                } else {
                    ArrayList<VideoItem2> listFiltered = new ArrayList<>();
                    for (VideoItem2 row : allVideos) {
                        // case-insensitive title match
                        if (row.getTitle().toLowerCase().contains(key.toLowerCase())) {
                            listFiltered.add(row);
                        }
                    }
                    filteredList = listFiltered;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // Replaces videos, so getItemCount and binds work on this filtered list.
                filteredList = (ArrayList<VideoItem2>) filterResults.values;
                // With an empty key this points videos back at allVideos.
                videos = filteredList;
                notifyDataSetChanged();
            }
        };
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder.
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        /**
         * Caches the three lookups so each bind skips findViewById.
         */
        TextView titleView;
        TextView dateView;
        ImageView imageView;

        public VideoViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.textViewName);
            dateView = (TextView) view.findViewById(R.id.textViewVersion);
            imageView = (ImageView) view.findViewById(R.id.imageView);
        }


    }

    /**
     * Swaps each ASCII digit for the Bengali digit in its place, one digit per pass. No
     * replacement puts an ASCII digit back, so the order of the ten passes does not matter, and
     * letters, spaces and the colon pass through unchanged.
     */
    public String toBengaliDigits(String dateInEng) {

        String toBeRemove = new String("0");
        String toBeReplace = new String("০");
        // replace changes every occurrence, not just the first.
        String newStg = dateInEng.replace(toBeRemove, toBeReplace);

        toBeRemove = new String("1");
        toBeReplace = new String("১");
        newStg = newStg.replace(toBeRemove, toBeReplace);

        toBeRemove = new String("2");
        toBeReplace = new String("২");
        newStg = newStg.replace(toBeRemove, toBeReplace);

        toBeRemove = new String("3");
        toBeReplace = new String("৩");
        newStg = newStg.replace(toBeRemove, toBeReplace);

        toBeRemove = new String("4");
        toBeReplace = new String("৪");
        newStg = newStg.replace(toBeRemove, toBeReplace);

        toBeRemove = new String("5");
        toBeReplace = new String("৫");
        newStg = newStg.replace(toBeRemove, toBeReplace);

        toBeRemove = new String("6");
        toBeReplace = new String("৬");
        newStg = newStg.replace(toBeRemove, toBeReplace);

        toBeRemove = new String("7");
        toBeReplace = new String("৭");
        newStg = newStg.replace(toBeRemove, toBeReplace);

        toBeRemove = new String("8");
        toBeReplace = new String("৮");
        newStg = newStg.replace(toBeRemove, toBeReplace);

        toBeRemove = new String("9");
        toBeReplace = new String("৯");
        newStg = newStg.replace(toBeRemove, toBeReplace);

        return newStg;
    }
}
