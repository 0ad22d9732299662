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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mcc.RTV.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Binds VideoItem2 cards. Tapping a card opens WebViewActivity with a generated player page, and
 * the filter matches on title.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> implements Filterable {
    private ArrayList<VideoItem2> items,filteredItems,allItems;
    private Context context;
    private String logoUrl;
    private String formattedTime;

    /**
     * The list is kept by reference, so changes made by the caller show on the next bind.
     */
    public CardAdapter(ArrayList<VideoItem2> items, Context context) {
        this.items = items;
        this.allItems = items;
        this.context = context;
        logoUrl = "file:///android_res/drawable/company_credit_logo.png";

        String.format("<img src=\"%s\" />", logoUrl);
    }

    public String toBengaliDigits(String englishNumber) {
        return englishNumber.replace("0", "০")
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

    private String formatDate(String entryDate) throws ParseException {
        // Define date-time formatter
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = inputFormat.parse(entryDate);
        // Change to your desired output format for the date and time
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        outputFormat.setTimeZone(TimeZone.getDefault());
        // return the formatted date time.
        return outputFormat.format(date);
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        final String[] formatted;
        TextView nametext =  holder.nameText;
        TextView versionText =  holder.versionText;
        ImageView imageView =  holder.thumbnailView;
        String summary =  items.get(position).getTitle();
        nametext.setText(summary);
        final String parentCat =  items.get(position).getParentCatId();
        final String imageUrl =  items.get(position).getCoverPhoto();
        final String embedCode = items.get(position).getEmbedCode();
        String embedUrl = "";
        // Here the video ID ends at the first double quote after "embed/". For example,
        // src=".../embed/abc123" gives abc123. A missing marker throws, and embedUrl stays "".
        try {
            // Find the position of "embed" in the embed code
            int httpsIndex = embedCode.indexOf("embed");
            // Find the position of the quote that closes the src
            int lastTsIndex = embedCode.indexOf('"', httpsIndex + 6);
            // Extract the video id between them
            embedUrl = "https://www.youtube.com/embed/" + embedCode.substring(httpsIndex + 6, lastTsIndex);
        }
        catch (Exception e) {
            Log.d("", e.getMessage());
        }

        try {
            com.squareup.picasso.Picasso cl = null;
            cl.with(context).load(imageUrl).into(imageView);
        }
        catch (Exception e) {

        }
        // formattedTime is a field shared by all rows. On a ParseException, it is set to an empty
        // string.
        try {
            // Format the entry time of this item in Bengali digits
            formattedTime = formatDate(items.get(position).getEntryTime());
            formattedTime = toBengaliDigits(formattedTime);
        } catch (ParseException e) {
            formattedTime = "";
            e.printStackTrace();
        }
        formatted = new String[]{formattedTime};

        versionText.setText(formattedTime);
        // The date is fixed into this string now, so binding other rows later does not change this
        // row's page. Where no video ID could be cut out, the raw embed code is put in as is.
        final String htmlContent="<div class='container'>" +
                "<div class='row'>" +
                (embedUrl.isEmpty() ? embedCode :
                "<iframe " +
                "src=\"" + TextUtils.htmlEncode(embedUrl) + "\" " +
                "style=\"width:100%; height:200px\"" +
                "> " +
                "</iframe>") +
                "<br/>" +
                "<strong>প্রকাশ :</strong>" + formatted[0] + " <br/>" + TextUtils.htmlEncode(summary) + "<br/>" +
                "</div>" +
                "</div>";

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String parent_ttl = "";
                String parent_url = "";
                // The search skips the first tab. With no match, the title and URL are
                // passed as empty strings.
                for (int i = 1; i < AppState.videoMenuGroups.size(); i++) {
                    if (AppState.videoMenuGroups.get(i).getCode().equalsIgnoreCase(parentCat)) {
                        parent_ttl = AppState.videoMenuGroups.get(i).getLabel();
                        parent_url = AppState.videoMenuGroups.get(i).getUrl();
                        break;
                    }
                }
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("URL", htmlContent);
                intent.putExtra("rurl", parent_url);
                intent.putExtra("ttl", parent_ttl);
                try {
                    v.getContext().startActivity(intent);

                } catch (Exception e) {
                    Log.d("msg", e.getMessage());
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        TextView nameText,versionText;
        ImageView thumbnailView;
        public CardViewHolder(View v) {
            super(v);
            nameText = (TextView)v.findViewById(R.id.textViewName);
            versionText = (TextView) v.findViewById(R.id.textViewVersion);
            thumbnailView = (ImageView) v.findViewById(R.id.imageView);
        }
    }

    /**
     * Matches titles by case-insensitive substring. An empty query returns all items.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();

                if (charString.isEmpty()) {
                    filteredItems = allItems;
                } else {
                    ArrayList<VideoItem2> filteredList = new ArrayList<>();

                    for (VideoItem2 item : allItems) {
                        // A null title throws here.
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
                filteredItems = (ArrayList<VideoItem2>) filterResults.values;
                // Update your RecyclerView adapter with the filtered list
                items = filteredItems;
                notifyDataSetChanged();
            }
        };
    }
}
