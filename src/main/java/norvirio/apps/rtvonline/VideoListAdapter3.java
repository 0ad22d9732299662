/*
 * Binds VideoItem2 entries to card views that show the title, the cover image and the entry time
 * with Bengali month and digits, and filters the entries by title. onBindViewHolder also derives a
 * YouTube embed URL and an HTML snippet for each item. A click looks up the item's parent category
 * in AppState.videoMenuGroups and opens WebViewActivity with the snippet, the embed URL and the
 * category's label and URL. items is what the list shows; allItems keeps the full list so that an
 * empty query can restore it, and the filter swaps items for its result.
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

public class VideoListAdapter3 extends RecyclerView.Adapter<VideoListAdapter3.VideoViewHolder> implements Filterable {

    /**
     * items and allItems start as the same list object the caller passed in; filtering reassigns
     * items but never changes allItems.
     */
    private ArrayList<VideoItem2> items;
    private ArrayList<VideoItem2> filteredItems;
    private ArrayList<VideoItem2> allItems;
    private Context context;
    private String logoUrl;
    /**
     * Shared by all binds and overwritten on each one; each click handler gets its own value
     * through the final html string.
     */
    private String formattedDate;

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView dateView;
        ImageView imageView;
        public VideoViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.textViewName);
            dateView = (TextView) itemView.findViewById(R.id.textViewVersion);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

    public VideoListAdapter3(ArrayList<VideoItem2> data, Context ctx) {
        this.items = data;
        this.allItems = data;
        this.context = ctx;
        logoUrl = "file:///android_res/drawable/company_credit_logo.png";
        String html = String.format("<img src=\"%s\" />", logoUrl);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_layout, parent, false);

        VideoViewHolder viewHolder = new VideoViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int listPosition) {

        TextView nameView = holder.nameView;
        TextView dateView = holder.dateView;
        ImageView imageView = holder.imageView;

        String title = items.get(listPosition).getTitle();
        nameView.setText(title);

        final String parentCategoryId = items.get(listPosition).getParentCatId();
        // cat_id holds the cover photo value, which Picasso loads into the card image below.
        String cat_id = items.get(listPosition).getCoverPhoto();
        String embedCode = items.get(listPosition).getEmbedCode();
        String embedCodeTem = "";
        try {
            int aIndex = embedCode.indexOf("embed");
            // 34 is the code point of the double quote, so this matches the fragment's extraction:
            // the id runs from just past embed/ up to the next quote, and on failure the embed URL
            // stays empty.
            int bIndex = embedCode.indexOf(34, aIndex + 6);

            embedCodeTem = "https://www.youtube.com/embed/" + embedCode.substring(aIndex + 6,
                    bIndex);

        } catch (Exception e) {
            Log.d("",e.getMessage());
        }

        try {
            ((com.squareup.picasso.Picasso) null).with(context).load(cat_id).into(imageView);
        } catch (Exception e) {
            // image loading failures clear the image
            com.squareup.picasso.Picasso.with(context).cancelRequest(imageView);
            imageView.setImageDrawable(null);
        }
        try {

            // Same conversion as FourthVideoFragment.formatDisplayDate, followed by the digit
            // replacement; an unparsable time shows as an empty string.
            formattedDate = formatListDate(items.get(listPosition).getEntryTime());
            //converting to Bangla number
            formattedDate = toBengaliDigits(formattedDate);

        } catch (ParseException e) {
            e.printStackTrace();
            formattedDate = "";
        }

        dateView.setText(formattedDate);

        // Built on each bind and captured by the listener, so each card opens its own snippet; the
        // embed URL and the title are HTML-encoded.
        final String html = "<div class='container'><div class='row'>" +
                "<iframe src=" + '"' + TextUtils.htmlEncode(embedCodeTem) + '"' + " style=\"width:100%; height:200px\"> </iframe><br/>" +
                "<strong>প্রকাশ :</strong>" + formattedDate +" <br/>" + TextUtils.htmlEncode(title) + "<br/>" +
                "</div></div>";

        // Empty when the embed id could not be extracted.
        final String shareLink = embedCodeTem;
        holder.itemView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String label = "";
                String url = "";
                // the first tab is skipped
                for (int index = 1; index < AppState.videoMenuGroups.size(); index++) {
                    NavGroup navigationGroup = AppState.videoMenuGroups.get(index);
                    // Codes match case-insensitively. With no match, label and url stay empty
                    // strings. With fewer than two tabs the loop never runs.
                    if(navigationGroup.getCode().equalsIgnoreCase(parentCategoryId)) {

                        label = navigationGroup.getLabel();
                        url = navigationGroup.getUrl();

                        break;
                    }
                }

                // The URL extra carries the HTML snippet, not an address; SURL carries the embed
                // URL, while rurl and ttl carry the matched category's url and label.
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("URL", html );
                intent.putExtra("rurl",url);
                intent.putExtra("SURL", shareLink);
                intent.putExtra("ttl",label);
                try {
                    v.getContext().startActivity(intent);
                } catch (Exception ex) {
                    Log.d("msg", ex.getMessage());
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        // After a search this counts the filtered list, since publishResults replaces items.
        return items.size();
    }

    private String formatListDate(String date) throws ParseException {

        String inputPattern = "yyyy-MM-dd HH:mm:ss";

        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);

        Date dateObj = inputFormat.parse(date);

        String displayPattern = "dd MMM yyyy HH:mm";
        SimpleDateFormat displayFormat = new SimpleDateFormat(displayPattern, new Locale("bn", "BD"));
        TimeZone tz = TimeZone.getDefault();
        displayFormat.setTimeZone(tz);

        return displayFormat.format(dateObj);
    }

    @Override
    public Filter getFilter() {

        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // Runs on a worker thread. Matching is a case-insensitive substring test in the
                // default locale, so the query news keeps the title Evening News.
                String charString = charSequence.toString();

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

                // Runs on the UI thread; replacing items and notifying rebinds every visible card.
                filteredItems = (ArrayList<VideoItem2>) filterResults.values;
                items = filteredItems;
                notifyDataSetChanged();

            }
        };
    }

    // replaces ASCII digits with Bengali digits
    public String toBengaliDigits(String s1){
        // Each replace changes only ASCII digits, and the inserted characters are outside ASCII,
        // so later passes never touch earlier results; in 13:05 the colon stays and each of the
        // four digits is replaced.
        String s2 = s1.replace("0", "\u09e6");
        s2 = s2.replace("1", "\u09e7");
        s2 = s2.replace("2", "\u09e8");
        s2 = s2.replace("3", "\u09e9");
        s2 = s2.replace("4", "\u09ea");
        s2 = s2.replace("5", "\u09eb");
        s2 = s2.replace("6", "\u09ec");
        s2 = s2.replace("7", "\u09ed");
        s2 = s2.replace("8", "\u09ee");
        s2 = s2.replace("9", "\u09ef");
        return s2;
    }

}
