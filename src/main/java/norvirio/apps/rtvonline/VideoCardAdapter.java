/*
 * Binds VideoItem2 entries to cards that show a title, a cover image and a Bengali-localized entry
 * time, and opens WebViewActivity when a card is tapped. The displayed list, items, starts as the
 * same list object as allItems. The Filter searches allItems by title and swaps items for the
 * result, so counting and binding always follow the latest search. A tap passes on an HTML
 * snippet, the built video link, and the label and URL of the menu group whose code matches the
 * entry's parent category.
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

public class VideoCardAdapter extends RecyclerView.Adapter<VideoCardAdapter.CardViewHolder> implements Filterable {
    private ArrayList<VideoItem2> items;
    private ArrayList<VideoItem2> filteredItems;
    /**
     * The unfiltered source for searches; it is the same list object passed to the constructor.
     */
    private ArrayList<VideoItem2> allItems;
    private Context context;
    private String placeholderImageUrl;
    /**
     * Shared by all binds: each bind overwrites it before building that card's snippet, so it
     * holds the time of the card bound last.
     */
    private String localizedTime;

    public VideoCardAdapter(ArrayList<VideoItem2> items, Context context) {
        this.items = items;
        this.allItems = items;
        this.context = context;
        placeholderImageUrl = "file:///android_res/drawable/company_credit_logo.png";
        String htmlStart = String.format("<img src=\"%s\" />", placeholderImageUrl);
    }

    @Override
    public void onBindViewHolder(CardViewHolder cardViewHolder, int i) {
        TextView titleTextView = cardViewHolder.titleView;
        TextView versionTextView = cardViewHolder.timeView;
        ImageView imageView = cardViewHolder.coverImageView;
        String titles = items.get(i).getTitle();
        titleTextView.setText(titles);
        String parentCatId = items.get(i).getParentCatId();
        String coverPhotoUrl = items.get(i).getCoverPhoto();
        String embed_code = items.get(i).getEmbedCode();
        String video_url = "";
        try {
            // Takes the text from six characters after the first "embed" up to the next double
            // quote as the video id and prefixes the YouTube embed path. On failure video_url
            // stays empty, and the tap still opens with an empty share link.
            video_url = embed_code.substring(embed_code.indexOf("embed") + 6, embed_code.indexOf('"', embed_code.indexOf("embed") + 6));
            video_url = "https://www.youtube.com/embed/" + video_url;
        } catch (Exception e) {
            Log.d("", e.getMessage());
        }

        try {
            ((com.squareup.picasso.Picasso) null)
                    .with(context)
                    .load(coverPhotoUrl)
                    .into(imageView);
        } catch (Exception e) {
            // When loading fails, any pending request for this recycled view is cancelled and the
            // image is cleared, so the card does not keep another card's cover.
            com.squareup.picasso.Picasso.with(context).cancelRequest(imageView);
            imageView.setImageDrawable(null);

        }
        try {
            // Formats with 24-hour time, then swaps ASCII digits for Bengali ones. A parse failure
            // shows an empty time.
            localizedTime = formatPublishTime(items.get(i).getEntryTime());
            String digitsInBengali = toBengaliDigits(localizedTime);
            localizedTime = digitsInBengali;
        } catch (ParseException e) {
            e.printStackTrace();
            localizedTime = "";
        }
        versionTextView.setText(localizedTime);



        // The snippet handed to WebViewActivity: an iframe of the built video URL, followed by the
        // entry time and the title.
        String html = "<div class='container'><div class='row'><iframe src=\"" + video_url + "\" style=\"width:100%; height:200px\"> </iframe>" +
                "<br/><strong>প্রকাশ :</strong>" + localizedTime + " <br/>" + titles + "<br/></div></div>";
        final String shareLink = video_url;
        cardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String rurl = "";
                String ttl = "";
                // find the tab whose code matches this video's category, skipping the first tab
                for (int i = 1; i < AppState.videoMenuGroups.size(); i++) {
                    NavGroup item = AppState.videoMenuGroups.get(i);
                    if (item.getCode().equalsIgnoreCase(parentCatId)) {
                        ttl = item.getLabel();
                        rurl = item.getUrl();
                        break;
                    }
                }
                Intent intent = new Intent(context, WebViewActivity.class);
                // The "URL" extra carries HTML, not an address; "SURL" carries the built video
                // link for sharing.
                intent.putExtra("URL", html);
                intent.putExtra("rurl", rurl);
                intent.putExtra("SURL", shareLink);
                intent.putExtra("ttl", ttl);
                try {
                    view.getContext().startActivity(intent);
                } catch (Exception e) {
                    Log.d("msg", e.getMessage());
                }
            }
        });
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_layout, viewGroup, false);
        CardViewHolder viewHolder = new CardViewHolder(v);
        return viewHolder;
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView timeView;
        ImageView coverImageView;

        public CardViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.textViewName);
            timeView = (TextView) itemView.findViewById(R.id.textViewVersion);
            coverImageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the current list, which after a search is the filtered one.
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                if (charString.isEmpty()) {
                    filteredItems = allItems;
                } else {
                    ArrayList<VideoItem2> filterList = new ArrayList<>();
                    for (VideoItem2 movie : allItems) {
                        if (movie.getTitle().toLowerCase().contains(charString.toLowerCase())) {
                            filterList.add(movie);
                        }
                    }
                    filteredItems = filterList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredItems;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                filteredItems = (ArrayList<VideoItem2>) filterResults.values;
                // Swapping the list and notifying redraws every card. allItems is left untouched,
                // so later searches still see every entry.
                items = filteredItems;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Uses the same input pattern as the fragments but prints 24-hour time with no AM/PM marker,
     * so 13:05:00 stays 13:05 before digit conversion. Text that does not match throws
     * ParseException.
     */
    private String formatPublishTime(String entryTime) throws ParseException {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = inputFormat.parse(entryTime);

        // Create output format
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        outputFormat.setTimeZone(TimeZone.getDefault());

        return outputFormat.format(date);
    }

    /**
     * Replaces each ASCII digit with its Bengali digit and leaves every other character unchanged,
     * so "12:05" becomes "১২:০৫".
     */
    public String toBengaliDigits(String number) {
        return number.replace("0", "০")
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
}
