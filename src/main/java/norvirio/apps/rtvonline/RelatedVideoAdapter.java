/*
 * Binds related videos to cards that show each title and cover image; tapping a card opens
 * WebViewActivity with an HTML snippet holding the video iframe, the entry time in Bengali digits
 * and the title. Each bind pulls the YouTube id out of the item's embed code and formats the date
 * through formatDate and then toBengaliDigits. It then fixes the row's HTML and share link inside
 * that row's click listener. Filtering swaps the items list, which getItemCount and
 * onBindViewHolder read, for the titles that match in allItems.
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

public class RelatedVideoAdapter extends RecyclerView.Adapter<RelatedVideoAdapter.RelatedViewHolder> implements Filterable {

    /**
     * Shared by every bind: each onBindViewHolder overwrites it before copying it into that row's
     * HTML, so after binding it holds the last bound row's date.
     */
    private String formattedDate;
    private Context context;
    /**
     * The list being shown. It starts as the constructor's list, and publishResults replaces it
     * with each filter result.
     */
    private ArrayList<VideoItem2> items;
    private ArrayList<VideoItem2> filteredItems;
    /**
     * Filter source. It is the same list object the constructor gives to items, so changes the
     * caller makes to that list show up in both.
     */
    private ArrayList<VideoItem2> allItems;
    private String placeholderUrl;

    /**
     * Parses yyyy-MM-dd HH:mm:ss text in the default time zone, then prints day, bn-BD month name,
     * year and 24-hour time. It throws ParseException when the start of the text doesn't fit the
     * pattern.
     */
    private String formatDate(String strDate) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(strDate);

        SimpleDateFormat srcDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        srcDateFormat.setTimeZone(TimeZone.getDefault());
        String formatedSrcDate = srcDateFormat.format(date);
        return formatedSrcDate;

    }

    public RelatedVideoAdapter(ArrayList<VideoItem2> items, Context context) {
        this.items = items;
        this.allItems = items;
        this.context = context;
        this.placeholderUrl = "file:///android_res/drawable/company_credit_logo.png";
        final String html = String.format("<img src=\"%s\" />", placeholderUrl);
    }

    @Override
    public void onBindViewHolder(RelatedViewHolder holder, final int position) {

        TextView textViewName = holder.titleView;
        TextView textViewVersion = holder.subtitleView;
        ImageView imageView = holder.thumbnailView;

        // position indexes items, the filtered list, so rows follow the current filter.
        String title = items.get(position).getTitle();
        textViewName.setText(title);
        final String parentId = items.get(position).getParentCatId();
        String coverPhoto = items.get(position).getCoverPhoto();
        String youtubeID;
        String url = "";


        String embedCode = items.get(position).getEmbedCode();
        // Cut the video id out of the iframe embed code
        try {
            // Uses the same cut as the fragment: the id sits between "embed/" and the next quote.
            // On failure url stays "" and the iframe src is empty.
            int hpos = embedCode.indexOf("embed");
            // hpos points at the first letter of the first "embed", so con is the first character
            // after "embed/". For example, in src=".../embed/abc123" the id read is abc123, ending
            // at the closing quote.
            int con = hpos + 6;
            int con1 = embedCode.indexOf('"', con);
            youtubeID = embedCode.substring(con, con1);
            url = "https://www.youtube.com/embed/" + youtubeID;

        } catch (Exception e) {
            Log.d("", e.getMessage());
        }

        // Loads the cover photo into the thumbnail through Picasso. If starting the load throws,
        // any pending request for this view is cancelled and the image is cleared, so a recycled
        // view doesn't keep another row's picture.
        try {
            ((com.squareup.picasso.Picasso) null).with(context).load(coverPhoto).into(imageView);
        } catch (Exception e) {
            com.squareup.picasso.Picasso.with(context).cancelRequest(imageView);
            imageView.setImageDrawable(null);
        }

        // On a parse failure the shared field is reset to empty, so this row doesn't show the
        // previous row's date.
        try {
            formattedDate = formatDate(items.get(position).getEntryTime());

            formattedDate = toBengaliDigits(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            formattedDate = "";
        }
        // Built at bind time and captured by the listener, so a tap uses this row's values; an
        // empty url leaves the iframe src blank.
        final String htmlData = "<div class='container'><div class='row'><iframe src=\"" + url + "\" style=\"width:100%; height:200px\"> </iframe><br/><strong>প্রকাশ :</strong>" + formattedDate + " <br/>" + title + "<br/></div></div>";

        // The bare embed URL, sent as the share link; it is empty when the id cut failed.
        final String shareLink = url;
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                String cat_name_un = "";
                String parent_un = "";

                // Find the label and URL of the video's parent category
                int size = AppState.videoMenuGroups.size();
                // Runs on each tap: the first group whose code equals parentId, ignoring case,
                // supplies the label and URL. With no match, both extras stay empty strings.
                for (int i = 0; i < size; i++)

                    if (AppState.videoMenuGroups.get(i).getCode().equalsIgnoreCase(parentId)) {

                        cat_name_un = AppState.videoMenuGroups.get(i).getLabel();
                        parent_un = AppState.videoMenuGroups.get(i).getUrl();
                        break;
                    }


                // The URL extra carries HTML markup rather than an address; rurl is the parent
                // category URL, SURL the share link and ttl the category label.
                Intent myIntent = new Intent(context, WebViewActivity.class);
                myIntent.putExtra("URL", htmlData);
                myIntent.putExtra("rurl", parent_un);
                myIntent.putExtra("SURL", shareLink);
                myIntent.putExtra("ttl", cat_name_un);
                try {
                    v.getContext().startActivity(myIntent);

                } catch (Exception e) {
                    Log.d("msg", e.getMessage());
                }

            }
        });
    }

    @Override
    public RelatedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the card to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout_related, parent, false);
        RelatedViewHolder viewHolder = new RelatedViewHolder(v);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        // Returns a new Filter on each call. performFiltering runs off the main thread and sets
        // filteredItems; publishResults then puts that list into items on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();

                // An empty query restores the full list. Otherwise a title is kept when it
                // contains the query ignoring case, so the query "News" keeps the title "Evening
                // news".
                if (charString.isEmpty()) {
                    filteredItems = allItems;
                } else {
                    ArrayList<VideoItem2> filteredList = new ArrayList<>();
                    for (VideoItem2 item : allItems) {

                        if (item.getTitle().toLowerCase().contains(charString.toLowerCase())) {

                            filteredList.add(item);
                        }
                    }

                    filteredItems = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredItems;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Positions no longer match the old list, so every row is redrawn.
                filteredItems = (ArrayList<VideoItem2>) filterResults.values;
                items = filteredItems;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Each replace call swaps one ASCII digit for the Bengali digit of the same value across the
     * whole string; other characters stay as they are.
     */
    public String toBengaliDigits(String str) {
        return str.replace("0", "০")
                .replace("1", "১")
                .replace("2", "২")
                .replace("3", "৩")
                .replace("4", "৪")
                .replace("5", "৫")
                .replace("6", "৬")
                .replace("7", "৭")
                .replace("8", "৮")
                .replace("9", "৯");
    }

    /**
     * Finds the card's three views once per holder, so binding doesn't repeat findViewById.
     */
    public static class RelatedViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView thumbnailView;
        TextView subtitleView;

        public RelatedViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textViewName);
            subtitleView = (TextView) itemView.findViewById(R.id.textViewVersion);
            thumbnailView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

}
