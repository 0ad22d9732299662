/*
 * Binds VideoItem2 entries to cards in a RecyclerView, each showing a title, a cover image and an
 * entry date written in Bengali digits. Tapping a card opens WebViewActivity with a generated HTML
 * block. getFilter narrows the shown list by title: performFiltering builds the result from
 * allItems, and publishResults swaps it into items and refreshes. Binding and getItemCount read
 * items, while allItems keeps the constructor's list so every search starts from the full set.
 */
package norvirio.apps.rtvonline;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import com.mcc.RTV.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class VideoListAdapter4 extends RecyclerView.Adapter<VideoListAdapter4.VideoViewHolder> implements Filterable {

    /**
     * The list currently shown. It starts as the constructor list and is replaced by each filter
     * result.
     */
    private ArrayList<VideoItem2> items;
    private ArrayList<VideoItem2> filteredItems;
    /**
     * The same reference as the starting items; filtering reads it and does not modify it.
     */
    private ArrayList<VideoItem2> allItems;

    private Context context;

    private String placeholderUrl;
    /**
     * Shared across binds. Each onBindViewHolder overwrites it before use, so it only holds the
     * most recently bound card's date.
     */
    private String formattedDate;


    /**
     * The list is stored by reference, so changes the caller makes to it appear after the next
     * notify call.
     */
    public VideoListAdapter4(ArrayList<VideoItem2> items, Context context) {
        this.items = items;
        this.allItems = items;
        this.context = context;
        placeholderUrl = "file:///android_res/drawable/company_credit_logo.png";
        String.format("<img src=\"%s\" />", placeholderUrl);


    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" text into day, short month, year and 24-hour time in the Bengali
     * (Bangladesh) locale, and throws ParseException for other input.
     */
    private String formatDate(String entryTime) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = simpleDateFormat.parse(entryTime);
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        outputFormat.setTimeZone(TimeZone.getDefault());
        return outputFormat.format(date);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder viewHolder, int i) {
        TextView titleTextView = viewHolder.titleView;
        TextView dateTextView = viewHolder.dateView;
        ImageView thumbnail = viewHolder.thumbnailView;

        final String title = items.get(i).getTitle();
        titleTextView.setText(title);

        final String parentCatId = items.get(i).getParentCatId();
        String thumbnailPhoto = items.get(i).getCoverPhoto();

        String embedCode = items.get(i).getEmbedCode();

        // Stays empty if the extraction below fails, and then the card's iframe src and share link
        // are empty too.
        String embedCodeToDisplay = "";
        try {
            // Builds the YouTube embed URL from the part between "embed/" and the next quote
            embedCodeToDisplay = "https://www.youtube.com/embed/" + embedCode.substring(embedCode.indexOf("embed") + 6, embedCode.indexOf('"', embedCode.indexOf("embed") + 6));


        } catch (Exception e) {
            Log.d("",e.getMessage());
        }

        // Thumbnail loading; any failure leaves the image unset
        try {
            ((Picasso) null)
                    .with(context)
                    .load(thumbnailPhoto)
                    .into(thumbnail);
        } catch (Exception e) {
            // On a load error, cancels any pending request for this view and clears it, so a
            // recycled card does not keep the previous row's image.
            com.squareup.picasso.Picasso.with(context).cancelRequest(thumbnail);
            thumbnail.setImageDrawable(null);
        }
        // The date is formatted first and then converted to Bengali digits; a ParseException
        // leaves the date text empty.
        try {
            formattedDate = formatDate(items.get(i).getEntryTime());
            formattedDate=toBengaliDigits(formattedDate);

        } catch (ParseException e) {
            e.printStackTrace();
            formattedDate = "";
        }

        dateTextView.setText(formattedDate);

        // Built per card and captured by the click listener, so each card opens with its own
        // title, date and video.
        final String htmlContent = "<div class='container'>" +
                "<div class='row'>" +
                "<iframe src=\"" + TextUtils.htmlEncode(embedCodeToDisplay) + "\" style=\"width:100%; height:200px\"> </iframe><br/>" +
                "<strong>প্রকাশ :</strong>" + formattedDate + " <br/>" + TextUtils.htmlEncode(title) + "<br/></div></div>";

        final String shareLink = embedCodeToDisplay;
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String sectionUrl = "";
                String categoryTitle = "";
                // Starts at index 1, so the first menu group is skipped, and stops at the first
                // group whose code matches the item's parent category, ignoring case. With no
                // match, the title and section URL stay empty.
                for (int i = 1; i < AppState.videoMenuGroups.size(); i++) {
                    NavGroup navGroup = AppState.videoMenuGroups.get(i);
                    if (navGroup.getCode().equalsIgnoreCase(parentCatId)) {
                        categoryTitle = navGroup.getLabel();
                        // The section URL is the group's URL with "video-info" appended.
                        sectionUrl = navGroup.getUrl() + "video-info";
                        break;
                    }
                }

                // The HTML goes under "URL", the section URL under "rurl", the embed URL under
                // "SURL" and the category label under "ttl".
                Intent toWebView = new Intent(context, WebViewActivity.class);
                toWebView.putExtra("URL", htmlContent);
                toWebView.putExtra("rurl", sectionUrl);
                toWebView.putExtra("SURL", shareLink);
                toWebView.putExtra("ttl", categoryTitle);

                try {
                    // The activity is started from the clicked view's context, and a failure is
                    // only logged.
                    v.getContext().startActivity(toWebView);
                } catch (Exception e) {
                    Log.d("msg", e.getMessage());
                }
            }
        });
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_layout, viewGroup, false);

        VideoViewHolder videoViewHolder = new VideoViewHolder(itemView);
        return videoViewHolder;
    }

    @Override
    public int getItemCount() {
        // Counts items, so after a search only the matches are counted.
        return items.size();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs off the main thread, and an empty query restores the full list. Example:
                // the query "News" keeps every item whose title contains "news" in any letter
                // case.
                String charString = charSequence.toString();
                if (charString.isEmpty()) {
                    filteredItems = allItems;
                } else {
                    ArrayList<VideoItem2> list = new ArrayList<>();
                    for (VideoItem2 item : allItems) {
                        if (item.getTitle().toLowerCase().contains(charString.toLowerCase())) {
                            list.add(item);
                        }
                    }

                    filteredItems = list;

                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredItems;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread, replaces the shown list and redraws every card.
                filteredItems = (ArrayList<VideoItem2>) filterResults.values;
                items = filteredItems;
                notifyDataSetChanged();
            }
        };
    }
    /**
     * Replaces each ASCII digit 0 to 9 with the matching Bengali digit, one digit at a time. The
     * order of the replacements does not matter, because no replacement adds an ASCII digit.
     * Example: "12" becomes the Bengali digits for one and two, while month names and separators
     * pass through unchanged.
     */
    public String toBengaliDigits(String dateTime) {
        dateTime = dateTime.replace("0", "০");
        dateTime = dateTime.replace("1", "১");
        dateTime = dateTime.replace("2", "২");
        dateTime = dateTime.replace("3", "৩");
        dateTime = dateTime.replace("4", "৪");
        dateTime = dateTime.replace("5", "৫");
        dateTime = dateTime.replace("6", "৬");
        dateTime = dateTime.replace("7", "৭");
        dateTime = dateTime.replace("8", "৮");
        dateTime = dateTime.replace("9", "৯");
        return dateTime;
    }


    /**
     * Holds the card's title, date and image views. They are looked up once when the card is
     * inflated, so binding does not search the layout again.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView dateView;
        ImageView thumbnailView;

        public VideoViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.textViewName);
            dateView = (TextView) v.findViewById(R.id.textViewVersion);
            thumbnailView = (ImageView) v.findViewById(R.id.imageView);
        }
    }
}
