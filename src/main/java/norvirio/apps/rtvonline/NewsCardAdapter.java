/*
 * Binds news items to card rows in a RecyclerView, showing each row's title, image and date in
 * Bengali digits. Tapping a row opens SlidingWebViewActivity with an HTML article page.
 * onBindViewHolder fills the row views and builds HTML, but its click listener rebuilds the HTML
 * from the item at click time, so the page handed to the activity is the one built in the
 * listener. The Filter narrows the shown list by title: items is what the adapter displays, while
 * allItems keeps the constructor's list and is what every filter pass reads. The fields videoUrl,
 * htmlContent and formattedDate are shared by all rows and are overwritten on each bind.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import com.mcc.RTV.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NewsCardAdapter extends RecyclerView.Adapter<NewsCardAdapter.CardViewHolder> implements Filterable {

    /**
     * items is the list currently displayed and may be replaced by a filter result. allItems
     * starts as the same list object and only the filter reads it, so an empty query brings back
     * the full list.
     */
    private ArrayList<NewsItem> items, filteredItems, allItems;
    private Context context;
    /**
     * Shared across rows: each bind and each click overwrite videoUrl and htmlContent, so they
     * hold the last row handled rather than any particular row.
     */
    private String videoUrl;


    private String htmlContent;

    private String formattedDate;
    private String creditLogoUrl;


    /**
     * Same conversion as in the detail fragment: "yyyy-MM-dd HH:mm:ss" in the device time zone to
     * a Bengali-locale "dd MMM yyyy HH:mm", on a 24-hour clock.
     */
    private String formatDate(String dateStr) throws ParseException {
        SimpleDateFormat parserSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
        Date date = parserSDF.parse(dateStr);
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm",new Locale("bn","BD"));
        sdf.setTimeZone(TimeZone.getDefault());
        String formatted = sdf.format(date);
        return formatted;
    }

    /**
     * Replaces each ASCII digit 0–9 with its Bengali digit, one digit value per pass, and leaves
     * every other character alone; e.g. "14:07" becomes "১৪:০৭". The passes cannot interfere,
     * because no Bengali digit contains an ASCII digit.
     */
    public String toBanglaDigits(String engDigits) {
        String[] bnDigits= {"০","১","২","৩","৪","৫","৬","৭","৮","৯"};
        String[] elDigits = {"0","1","2","3","4","5","6","7","8","9"};
        String input = engDigits;
        for (int i = 0; i < elDigits.length; i++) {
            input = input.replace(elDigits[i], bnDigits[i]);
        }
        return input;
    }

    /**
     * Both items and allItems refer to the caller's list, so that list is what gets displayed and
     * filtered.
     */
    public NewsCardAdapter(ArrayList<NewsItem> items, Context context) {
        this.items = items;
        this.allItems = items;
        this.context = context;
        creditLogoUrl = "file:///android_res/drawable/company_credit_logo.png";
        String credit = String.format("<img src=\"%s\" />", creditLogoUrl);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, final int position) {


        final TextView tvName = holder.titleView;
        final ImageView playButton = holder.playButton;
        final TextView tvVersion = holder.dateView;
        final ImageView imageView = holder.imageView;


        final String title = items.get(position).getVideoTitle();
        tvName.setText(title);
        String occupation = items.get(position).getCoverPhoto();
        String author = items.get(position).getEmbedCode();
        final String imageUrl = items.get(position).getOperator();
        final String bodyHtml = items.get(position).getCategoryId();
        final String caption = items.get(position).getSummary();

        final  String video_ = items.get(position).getVideoId();
        videoUrl = items.get(position).getUpdateTime();


        // The play icon shows only when the video id is exactly "1"; a null id hides it, since
        // "1".equals(null) is false.
        if ("1".equals(video_)){

            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
        }


        final String subtitle = occupation;

        // An empty reporter name falls back to "Rtv Desk" for the HTML byline.
        if (author.equalsIgnoreCase("")) {
            author = "Rtv Desk";
        }

        // Any exception thrown while starting the image load only clears the image, so the rest
        // of the row still binds.
        try {
            Picasso.with(context)
                    .load(imageUrl)
                    .into(imageView);

        }catch (Exception ex){
            com.squareup.picasso.Picasso.with(context).cancelRequest(imageView);
            imageView.setImageDrawable(null);
        }

        try {
            // On success a value such as "2020-03-05 14:07:00" is reformatted and its digits
            // turned Bengali; on a parse failure the row shows an empty date.
            formattedDate = formatDate(items.get(position).getParentCategoryId());
            formattedDate = toBanglaDigits(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            formattedDate = "";
        }

        tvVersion.setText(formattedDate);
        // rowDate freezes this row's date for the click listener, because formattedDate is a
        // shared field that later binds overwrite.
        final String rowDate = formattedDate;

        try {
            formatDate(items.get(position).getEntryTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A null video id builds the image layout, and an id of "1" with a non-empty videoUrl
        // builds the video layout; any other case leaves htmlContent as it was. The listener below
        // rebuilds htmlContent before sending it, so this value is not what a tap passes on.
        if (video_!=null){

                if(video_.equalsIgnoreCase("1")){
                      if (videoUrl!=null){
                        if (!videoUrl.equalsIgnoreCase("")) {
                            // The regex renames an attribute only where "style" starts a word and
                            // is followed by optional spaces and "=". For example, <p style="x">
                            // becomes <p style1="x">, while a word like "lifestyle" is left alone.
                            htmlContent = "<div class='container'><div class='row'><h2>" + title +
                                    "</h2><strong>প্রকাশ :</strong>" + formattedDate + "<br/>" + author + "<br/>" + this.videoUrl + "<br/><br/><center> " + caption + "</center> " + bodyHtml.replaceAll("\\bstyle(?=\\s*=)","style1") + "</div></div></div><style>img{width:100%} </style>";
                        }
                    }

                }

        }
        else {

            htmlContent = "<div class='container'><div class='row'><h2>" + title +
                    "</h2><strong>প্রকাশ :</strong>" + formattedDate + "<br/>" + author + "<br/><img style='width:100%' src='" + imageUrl + "'><div style='overflow-x:hidden;'><br/><br/><center> " + caption + "</center> " + bodyHtml.replaceAll("\\bstyle(?=\\s*=)","style1") + "</div></div></div><style>img{width:100%} </style>";
       }

        // The item's detail URL, sent as the SURL extra alongside the HTML.
        final String htmlUrl = items.get(position).getSubcategoryId();

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                // Re-reads the item when the row is tapped, using the position captured when the
                // row was bound.
                String id = items.get(position).getVideoId();
                String title = items.get(position).getVideoTitle();
                String occupation = items.get(position).getCoverPhoto();
                String author = items.get(position).getEmbedCode();
                String imageUrl = items.get(position).getOperator();
                String bodyHtml = items.get(position).getCategoryId();
                String caption = items.get(position).getSummary();

                videoUrl=items.get(position).getUpdateTime();

                // The layout is chosen by videoUrl: a non-empty value puts the raw videoUrl markup
                // above the caption and adds iframe sizing CSS, while a null or empty value uses
                // the top-image layout.
                if (videoUrl != null) {
                    if (!videoUrl.equalsIgnoreCase("")) {
                        // Renaming style attributes to "style1" stops the body's inline styles from
                        // applying.
                        htmlContent = "<div class='container'><div class='row'><h2>" + title +
                                "</h2><strong>প্রকাশ :</strong>" + rowDate + "<br/>" + author + "<br/>" + videoUrl + "<br/><br/><center> " + caption + "</center> " + bodyHtml.replaceAll("\\bstyle(?=\\s*=)","style1") + "</div></div></div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;}</style>";
                    } else {
                        htmlContent = "<div class='container'><div class='row'><h2>" + title +
                                "</h2><strong>প্রকাশ :</strong>" + rowDate + "<br/>" + author + "<br/><img style='width:100%' src='" + imageUrl + "'><div style='overflow-x:hidden;'><br/><br/><center> " + caption + "</center> " + bodyHtml.replaceAll("\\bstyle(?=\\s*=)","style1") + "</div></div></div><style>img{width:100%} </style>";
                    }
                } else {
                    htmlContent = "<div class='container'><div class='row'><h2>" + title +
                            "</h2><strong>প্রকাশ :</strong>" + rowDate + "<br/>" + author + "<br/><img style='width:100%' src='" + imageUrl + "'><div style='overflow-x:hidden;'><br/><br/><center> " + caption + "</center> " + bodyHtml.replaceAll("\\bstyle(?=\\s*=)","style1") + "</div></div></div><style>img{width:100%} </style>";
                }

                // URL carries the finished HTML, SURL the detail URL, lposition the row index and
                // rurl a fixed feed address.
                Intent intent = new Intent(context, SlidingWebViewActivity.class);

                intent.putExtra("URL", htmlContent);
                intent.putExtra("SURL", htmlUrl);
                intent.putExtra("lposition", position);
                intent.putExtra("rurl", "https://www.rtvonline.com/json-feed/lifestyle.json");

                // A failure to start the activity is only logged, so the tap then has no visible
                // effect.
                try {
                    view.getContext().startActivity(intent);

                } catch (Exception ex) {

                    Log.d("msg", ex.getMessage());
                }

            }
        });

    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout, parent, false);
        CardViewHolder viewHolder = new CardViewHolder(v);
        return viewHolder;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Filter getFilter() {
        // Matches when the lowercased title contains the lowercased query.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs off the UI thread; it reads allItems and stores its result in filteredItems
                // without touching items, which changes only in publishResults.
                String charString = charSequence.toString();
                if (charString.isEmpty()) {
                    filteredItems = allItems;
                } else {
                    ArrayList<NewsItem> filteredList = new ArrayList<>();
                    for (NewsItem item : allItems) {
                        if (item.getVideoTitle().toLowerCase().contains(charString.toLowerCase())) {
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
                // On the UI thread the result becomes the displayed list and the whole view is
                // refreshed; after an empty query, items is again the same object as allItems.
                filteredItems = (ArrayList<NewsItem>) filterResults.values;
                items = filteredItems;
                notifyDataSetChanged();
            }
        };
    }



    /**
     * Holds the four views each card row uses, looked up once per inflated row rather than on
     * every bind.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView dateView;
        ImageView imageView;
        ImageView playButton;

        public CardViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textViewName);
            dateView = (TextView) itemView.findViewById(R.id.textViewVersion);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);

            playButton=(ImageView)itemView.findViewById(R.id.playButton);
            CardView cardView = (CardView) itemView.findViewById(R.id.card_view);

        }
    }
}
