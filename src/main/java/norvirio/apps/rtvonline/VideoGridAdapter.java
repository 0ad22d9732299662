/*
 * Binds feed entries to grid cards that show a cover image, a title and a date in Bengali digits,
 * and opens WebViewActivity when a card is tapped. For each item, onBindViewHolder rebuilds a
 * YouTube embed URL from the entry's embed code and wraps it in an HTML snippet. On tap, both go
 * to the activity together with the URL of the menu group that matches the entry's parent
 * category. The cards show videos, which getFilter swaps for a title-filtered subset, while
 * allVideos keeps the full list; both start as the list passed to the constructor.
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
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.VideoViewHolder> implements Filterable {

    private String logoUrl;
    private ArrayList<VideoItem2> videos;
    private Context context;
    /**
     * Result of the latest filter run; publishResults makes it the shown list.
     */
    private ArrayList<VideoItem2> filteredVideos;
    /**
     * Full list that every filter run searches, so a query can be narrowed and then widened again.
     */
    private ArrayList<VideoItem2> allVideos;
    /**
     * Shared by all binds and overwritten on each one; its value is copied into the local markup
     * right away, so a later click does not depend on it.
     */
    private String formattedDate;

    public VideoGridAdapter(ArrayList<VideoItem2> videos, Context context) {
        this.videos = videos;
        this.allVideos = videos;
        this.context = context;
        logoUrl = "file:///android_res/drawable/company_credit_logo.png";
        String html = String.format("<img src=\"%s\" />", logoUrl);

    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss and reformats it on a 24-hour clock in the Bengali (Bangladesh)
     * locale, using the default time zone on both sides.
     */
    private String formatDate(String date) throws ParseException {
        Date dt = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
        SimpleDateFormat datetimeFormatter = new SimpleDateFormat(
                "dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        datetimeFormatter.setTimeZone(TimeZone.getDefault());
        return datetimeFormatter.format(dt);
    }


    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {

        final String html;
        final String parentCatId, title, embedCode, coverPhoto;
        String embedString;
        TextView txtViewTitle = holder.nameView;

        TextView txtViewVersion = holder.dateView;
        ImageView imageView = holder.imageView;
        title = videos.get(position).getTitle();
        txtViewTitle.setText(title);
        parentCatId = videos.get(position).getParentCatId();
        coverPhoto = videos.get(position).getCoverPhoto();
        embedCode = videos.get(position).getEmbedCode();
        String embedString2 = "";
        try {
            // the video id sits between "embed/" and the next quote of the embed code
            int i = embedCode.indexOf("embed");
            int j = embedCode.indexOf('"', i + 6);

            embedString2 = "https://www.youtube.com/embed/" + embedCode.substring(i + 6, j);
        } catch (Exception e) {
            Log.d("", e.getMessage());
        }

        try {
            Picasso loader = null;
            // with is static, so calling it through the null variable resolves to Picasso.with and
            // does not dereference the variable. If loading throws, any pending request for this
            // view is cancelled and the image cleared, so a recycled card shows no old cover.
            loader.with(context).load(coverPhoto).into(imageView);
        } catch (Exception e) {
            com.squareup.picasso.Picasso.with(context).cancelRequest(imageView);
            imageView.setImageDrawable(null);
        }
        try {
            formattedDate = formatDate(videos.get(position).getEntryTime());
            // Example: a time of 12:30 becomes ১২:৩০.
            formattedDate = toBengaliDigits(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            formattedDate = "";
        }

        txtViewVersion.setText(formattedDate);
        embedString = embedString2;
        // Only the extracted URL and the title are escaped; the formatted date is inserted as it
        // is.
        html = "<div class='container'>" +
                "<div class='row'>" +
                "<iframe src=\"" + TextUtils.htmlEncode(embedString) + "\" " +
                "style=\"width:100%; height:200px\"> </iframe><br/>" +
                "<strong>প্রকাশ :</strong>" + formattedDate + " " +
                "<br/>" + TextUtils.htmlEncode(title) + "<br/>" +
                "</div></div>";

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {

                String parentUrl = "";

                // The search starts at index 1, so the first menu group is never matched; when
                // nothing matches, parentUrl stays empty.
                int i = 1;

                Intent intent;

                while (i < AppState.videoMenuGroups.size()) {
                    NavGroup menuGroup = AppState.videoMenuGroups.get(i);
                    if (menuGroup.getCode().equalsIgnoreCase(parentCatId)) {
                        parentUrl = menuGroup.getUrl();
                        break;
                    }
                    i++;
                }

                intent = new Intent(context, WebViewActivity.class);
                // Extras: "rurl" is the category URL, "SURL" the embed URL and "URL" the HTML
                // snippet.
                intent.putExtra("rurl", parentUrl);
                intent.putExtra("SURL", embedString);
                intent.putExtra("URL", html);
                try {
                    view.getContext().startActivity(intent);
                } catch (Exception e) {
                    Log.d("msg", e.getMessage());
                }

            }
        });
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_layout, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public Filter getFilter() {
        // performFiltering runs on a worker thread and publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                String charString = constraint.toString();
                // An empty query restores the full list.
                if (charString.isEmpty()) {
                    filteredVideos = allVideos;
                } else {
                    ArrayList<VideoItem2> filteredList = new ArrayList<>();
                    for (VideoItem2 videoItem : allVideos) {
                        // The match ignores case. Example: the query "news" keeps the title "Night
                        // News" and drops "Talk".
                        if (videoItem.getTitle().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(videoItem);
                        }
                    }
                    filteredVideos = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredVideos;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredVideos = (ArrayList<VideoItem2>) results.values;
                // The shown list is swapped and every card rebinds.
                videos = filteredVideos;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Replaces each ASCII digit with its Bengali counterpart and leaves all other characters
     * unchanged.
     */
    public String toBengaliDigits(String string) {
        String new_str = string.replace("0", "০")
                .replace("1", "১")
                .replace("2", "২")
                .replace("3", "৩")
                .replace("4", "৪")
                .replace("5", "৫")
                .replace("6", "৬")
                .replace("7", "৭")
                .replace("8", "৮")
                .replace("9", "৯");
        return new_str;
    }


    /**
     * Caches the title, date and image views of one card_layout.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView dateView;

        ImageView imageView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.textViewName);
            dateView = itemView.findViewById(R.id.textViewVersion);
            imageView = itemView.findViewById(R.id.imageView);

        }

    }
}
