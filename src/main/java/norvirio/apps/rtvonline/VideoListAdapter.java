/*
 * Binds VideoItem2 entries into card rows and lets the list be searched by title. Each row shows
 * the title, the entry time in Bangla digits and the cover image loaded with Picasso; tapping it
 * opens WebViewActivity with HTML for a YouTube iframe, a share link, and the title and URL of the
 * matching video menu group from AppState. items is the list currently shown and allItems the list
 * given to the constructor; the Filter builds subsets of allItems and swaps them into items on
 * publish.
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

import com.mcc.RTV.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> implements Filterable {

    /**
     * Last filter result; publishResults copies it into items.
     */
    private ArrayList<VideoItem2> filteredItems;
    private ArrayList<VideoItem2> items;
    /**
     * Kept as the constructor's list so every search starts from all entries, not from the
     * previous result.
     */
    private ArrayList<VideoItem2> allItems;
    private Context context;
    private String formattedDate;

    private String placeholderImageUrl = "file:///android_res/drawable/company_credit_logo.png";

    public VideoListAdapter(final ArrayList<VideoItem2> items, Context context) {
        this.items = items;
        this.allItems = items;
        this.context = context;
        String template = "<img src=\"%s\"" +
                " />";
        String.format(template, placeholderImageUrl);
    }

    @Override
    public int getItemCount() {
        // Counts the current, possibly filtered, list.
        return items.size();
    }


    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        TextView textName;
        TextView textVersion;
        ImageView imageView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.textViewName);
            textVersion = itemView.findViewById(R.id.textViewVersion);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        TextView name = holder.textName;
        TextView version = holder.textVersion;
        ImageView img = holder.imageView;

        String title = items.get(position).getTitle();
        name.setText(title);
        // Declared final so the click listener can capture it; it selects the menu group whose
        // category id matches.
        final String categoryId = items.get(position).getParentCatId();

        String coverImageUrl = items.get(position).getCoverPhoto();
        String embedCode = items.get(position).getEmbedCode();
        String embed = "";
        // Worked example: ...embed/abc123"></iframe> gives abc123. With a quoted attribute after
        // the id, such as ...embed/abc123" allowfullscreen="1">, the cut stops at the quote
        // right after the id. On an exception, embed stays "".
        try {
            // Video id runs from after "embed/" up to the next quote.
            embed = embedCode.substring(embedCode.indexOf("embed") + 6,
                    embedCode.indexOf(34, embedCode.indexOf("embed") + 6));

            embed = "https://www.youtube.com/embed/" + embed;
        } catch (Exception e) {
            Log.d("", e.getMessage());
        }
        com.squareup.picasso.Picasso imageLoader = null;
        try {
            // Picasso.with is static, so calling it through the null variable goes through the
            // type and does not dereference the variable. On any exception the pending request for
            // this ImageView is cancelled and its image cleared, so a recycled row does not keep
            // an earlier cover.
            imageLoader.with(context)
                    .load(coverImageUrl)
                    .into(img);
        } catch (Exception e) {
            com.squareup.picasso.Picasso.with(context).cancelRequest(img);
            img.setImageDrawable(null);

        }

        String publishedDate = items.get(position).getEntryTime();

        // formattedDate is a field shared by all rows. When parsing throws ParseException, it
        // is set to an empty string.
        try {
            formattedDate = parseDate(publishedDate);
            // Only ASCII digits are replaced; worked example: 09:30 becomes ০৯:৩০, and any other
            // character stays as it is.
            formattedDate = toBanglaDigits(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            formattedDate = "";
        }


        version.setText(formattedDate);


        // Built per row and captured by the listener; the title is HTML-escaped with null becoming
        // the text null, embed is escaped into the iframe src, and formattedDate is inserted as
        // produced.
        final String htmlContent = "<div class='container'>" +
                "<div class='row'>" +
                "<iframe src=\"" + TextUtils.htmlEncode(embed) + "\" style=\"width:100%; height:200px\"> </iframe>" +
                "<br/><strong>প্রকাশ :</strong>" + formattedDate + " <br/>" + TextUtils.htmlEncode(String.valueOf(title)) + "<br/>" +
                "</div></div>";

        // The full embed URL, or empty when the id could not be cut out; sent as the share extra.
        final String shareLink = embed;
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String title = "";
                String url = "";
                // Skips the first entry of AppState.videoMenuGroups. A null categoryId
                // never matches, because equalsIgnoreCase(null) is false. With no match, title and
                // url stay "".
                for (int i = 1; i < AppState.videoMenuGroups.size(); i++) {


                    NavGroup item = AppState.videoMenuGroups.get(i);
                    if (item.getCategoryId().equalsIgnoreCase(categoryId)) {
                        title = item.getTitle();
                        url = item.getUrl();
                        break;
                    }
                }

                Context context = v.getContext();
                // The Intent is built with the adapter's constructor context but started from the
                // tapped view's context; a failure to start is only logged.
                Intent intent = new Intent(VideoListAdapter.this.context, WebViewActivity.class);
                // The URL extra carries HTML markup, not an address; rurl and ttl come from the
                // matched menu group, or are empty.
                intent.putExtra("URL", htmlContent);
                intent.putExtra("rurl", url);
                intent.putExtra("SURL", shareLink);
                intent.putExtra("ttl", title);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.d("msg", e.getMessage());
                }


            }
        });



    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = inflater.inflate(R.layout.card_layout, viewGroup, false);
        return new VideoViewHolder(itemView);
    }


    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // performFiltering runs on a worker thread; matching lowercases both sides, so the
                // query news matches the title District News.
                String searchChar = constraint.toString();
                // An empty query returns the full list given to the constructor.
                if (searchChar.isEmpty()) {
                    filteredItems = allItems;
                } else {

                    ArrayList<VideoItem2> filteredList = new ArrayList<>();
                    for (VideoItem2 item : allItems) {

                        if (item.getTitle().toLowerCase().contains(searchChar.toLowerCase())) {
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
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the main thread, where replacing items and notifying the
                // RecyclerView is allowed.
                filteredItems = (ArrayList<VideoItem2>) results.values;
                // items itself is replaced; each query searches the full list in allItems.
                items = filteredItems;
                notifyDataSetChanged();
            }
        };

        return filter;
    }


    /**
     * Same conversion as the fragments: input "yyyy-MM-dd HH:mm:ss", output bn-BD month names on a
     * 24-hour clock, default time zone on both sides.
     */
    private String parseDate(String originalDate) throws ParseException {

        String newDate = "";
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(originalDate);
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        format.setTimeZone(TimeZone.getDefault());
        newDate = format.format(date);
        return newDate;
    }

    public String toBanglaDigits(final String value) {
        // Chained replace calls map each ASCII digit to its Bengali digit, one digit value per
        // call.
        return value.replace("0", "০").replace("1", "১").replace("2", "২").replace("3", "৩")
                .replace("4", "৪").replace("5", "৫").replace("6", "৬").replace("7", "৭").replace("8",
                        "৮").replace("9", "৯");
    }
}
