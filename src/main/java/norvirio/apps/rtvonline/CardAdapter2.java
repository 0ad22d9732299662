/*
 * Binds news items to card views in a RecyclerView and supports search by title. Each bind fills
 * in the title, the thumbnail, a play marker for featured items and a publish date shown with
 * Bengali month names and digits. It then builds an HTML page for the item, which a tap passes to
 * SlidingWebViewActivity along with the share URL and the position. The filter reads from allItems
 * and swaps in the list that binding and getItemCount use, so positions after filtering index the
 * filtered list.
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CardAdapter2 extends RecyclerView.Adapter<CardAdapter2.CardViewHolder> implements Filterable {


    /**
     * Binding and getItemCount read this list. It starts as the constructor's list and is replaced
     * by each published filter result.
     */
    private ArrayList<NewsItem> items;
    private Context context;
    private ArrayList<NewsItem> filteredItems;
    /**
     * The unfiltered source for every search. The filter never changes it; it only builds new
     * lists from it.
     */
    private ArrayList<NewsItem> allItems;
    private String logoUrl;
    /**
     * Shared across binds. Each bind overwrites it before reading it, so it only ever holds the
     * most recent card's date.
     */
    private String formattedDate;

    /**
     * Looks up the card's child views once per inflated layout, so rebinding a recycled card skips
     * findViewById.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView thumbView;
        ImageView playButton;
        TextView dateView;

        public CardViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.textViewName);
            thumbView = (ImageView) view.findViewById(R.id.imageView);
            playButton = (ImageView) view.findViewById(R.id.playButton);
            dateView = (TextView) view.findViewById(R.id.textViewVersion);
        }
    }

    public CardAdapter2(ArrayList<NewsItem> items, Context context) {

        this.items = items;
        // Both fields point at the same list, so an empty query restores exactly the list passed
        // in.
        this.allItems = items;
        this.context = context;

        logoUrl = "file:///android_res/drawable/company_credit_logo.png";

        String.format("<img src=\"%s\" />", logoUrl);

    }

    /**
     * Parses a timestamp such as "2021-03-05 14:07:00" with a US-locale pattern. It reformats it
     * as day, Bengali month name, year and 24-hour time in the default zone, giving 05, the
     * Bengali name for March, 2021 and 14:07. Input that doesn't match the pattern throws
     * ParseException.
     */
    private String toBanglaDate(String date) throws ParseException {
        Date temp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);

        DateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        formatter.setTimeZone(TimeZone.getDefault());

        return formatter.format(temp);
    }

    /**
     * Escapes HTML special characters so a title or URL can be spliced into markup. Null passes
     * through, and string concatenation then writes it as the text null.
     */
    private static String htmlText(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Replaces each ASCII digit with its Bengali digit, so "05" becomes "০৫". Other characters,
     * including Bengali digits already present, are left unchanged.
     */
    public String toBanglaDigits(String str) {
        return str.replace("0", "০").replace("1", "১").replace("2", "২")
                .replace("3", "৩").replace("4", "৪").replace("5", "৫").replace("6", "৬")
                .replace("7", "৭").replace("8", "৮").replace("9", "৯");
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cards_layout, parent, false);

        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, final int position) {

        TextView titleHolder = holder.titleView;
        ImageView isFeaturedHolder = holder.playButton;
        TextView dateHolder = holder.dateView;
        ImageView thumbHolder = holder.thumbView;

        String title = items.get(position).getTitle();

        titleHolder.setText(title);

        final String shareUrl = items.get(position).getShareUrl();
        String baseUrl = items.get(position).getDetailHtml();

        // Comparing with "1".equals also handles a null flag, which hides the play marker.
        if ("1".equals(items.get(position).isFeatured())) {
            isFeaturedHolder.setVisibility(View.VISIBLE);
        } else {
            isFeaturedHolder.setVisibility(View.GONE);
        }

        String imageUrl = items.get(position).getImageUrl();

        // Any exception from starting the image load is swallowed, so a bad URL cannot stop the
        // rest of the bind.
        try {
            com.squareup.picasso.Picasso loader = null;
            loader.with(context).load(imageUrl).into(thumbHolder);
        } catch (Exception ex) {
        }

        // If parsing fails, the date shows empty. Digit conversion runs only after a successful
        // parse.
        try {
            formattedDate = toBanglaDate(items.get(position).getPublishTime());
            formattedDate=toBanglaDigits(formattedDate);
        } catch (ParseException e) {
            formattedDate = "";
            e.printStackTrace();
        }

        dateHolder.setText(formattedDate);

        // The title and image URL are escaped, but the detail HTML is inserted as is so its own
        // tags render. The date is the value just computed for this card.
        final String html="<div class='container'><div class='row'>        <h2>"+htmlText(title)+"</h2><strong>প্রকাশ :</strong>"+formattedDate+"<br/><br/><img style='width:100%' src='"+htmlText(imageUrl)+"' /><div style='overflow-x:hidden;'><br/><br/>"+baseUrl+"</div></div></div>";


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                Intent intent = new Intent(context, SlidingWebViewActivity.class);

                intent.putExtra("URL", html);
                intent.putExtra("SURL", shareUrl);
                // position is the adapter position at bind time, captured by the listener.
                intent.putExtra("lposition", position);

                // A failed launch is only logged, and the list stays on screen.
                try {
                    view.getContext().startActivity(intent);
                } catch (Exception ex) {
                    Log.d("msg", ex.getMessage());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching is a case-insensitive substring search on titles. For example, the
                // query "Rain" keeps the title "Heavy rain in the city".
                String charString = charSequence.toString().toLowerCase();

                // An empty query returns the unfiltered list itself rather than a copy.
                if (charString.isEmpty()) {
                    filteredItems = allItems;
                } else {
                    ArrayList<NewsItem> filteredList = new ArrayList<>();
                    for (NewsItem row : allItems) {

                        if (row.getTitle().toLowerCase().contains(charString)) {
                            filteredList.add(row);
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
                filteredItems = (ArrayList<NewsItem>) filterResults.values;
                // Replacing items changes what getItemCount and onBindViewHolder see.
                // notifyDataSetChanged then redraws every card.
                items= filteredItems;
                notifyDataSetChanged();
            }
        };
    }

}
