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
 * Binds video cards and filters them by title. Each tap opens WebViewActivity with an HTML page
 * built from that row's embed code.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.VideoViewHolder> implements Filterable {

    private ArrayList<VideoItem2> items, filteredItems;
    private Context context;
    private String embedCode, embedUrl, logoUrl, formattedDate, htmlContent ;


    public CardAdapter(ArrayList<VideoItem2> items, Context context) {
        this.items = items;
        this.context = context;
        logoUrl = String.format("file:///android_res/drawable/%s", "company_credit_logo.png");
        String.format("<img src=\"%s\" />", logoUrl);
    }


    private String formatDate(String dt) throws ParseException {

        // Neither format sets a zone for parsing, so input and output both use the device default
        // and no shift is applied.
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dt);
        // The output uses the bn-BD locale for month names. "hh" is a 12-hour clock with no AM/PM
        // marker, so 14:05:00 prints as 02:05.
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy hh:mm", new Locale("bn", "BD"));
        outputFormat.setTimeZone(TimeZone.getDefault());
        String time = outputFormat.format(date);
        return  time;

    }
    /**
     * Only ASCII digits are replaced and every other character is left alone, so "02:05" becomes
     * "০২:০৫".
     */
    public String toBengaliDigits(String value) {
        String[] englishDigits = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
        String[] bengaliDigits = { "০", "১", "২", "৩", "৪", "৫", "৬", "৭", "৮", "৯" };
        value = value.replace(englishDigits[0], bengaliDigits[0]).replace(englishDigits[1], bengaliDigits[1])
                .replace(englishDigits[2], bengaliDigits[2]).replace(englishDigits[3], bengaliDigits[3])
                .replace(englishDigits[4], bengaliDigits[4]).replace(englishDigits[5], bengaliDigits[5])
                .replace(englishDigits[6], bengaliDigits[6]).replace(englishDigits[7], bengaliDigits[7])
                .replace(englishDigits[8], bengaliDigits[8]).replace(englishDigits[9], bengaliDigits[9]);
        return value;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout,  parent,false);
        VideoViewHolder holder = new VideoViewHolder(v);
        return holder;
    }





    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, final int position) {
        TextView textViewName = holder.nameText;
        TextView versionName = holder.dateText;
        final ImageView maintn = holder.thumbnail;

final String title = items.get(position).getTitle();
        textViewName.setText(title);
        final String catId = items.get(position).getParentCatId();


        final String cover_photo = items.get(position).getCoverPhoto();
         this.embedCode = items.get(position).getEmbedCode();

        //youtube embed code
        try {

            // "embed" plus one more character (the slash) is skipped. For src=".../embed/abc"
            // frameborder=..., start lands on 'a' and j, two before "frameborder", lands on the
            // closing quote, giving "abc". If "frameborder" is absent, j is negative, substring
            // throws, and embedUrl keeps the value from the last row that parsed, because it is a
            // field.
            int start = embedCode.indexOf("embed") + 6;
            int j = embedCode.lastIndexOf("frameborder") - 2 ;
            embedUrl = "https://www.youtube.com/embed/" + embedCode.substring(start, j);

        } catch (Exception e) {
          Log.d("", e.getMessage());
        }

        try {
            com.squareup.picasso.Picasso.with(this.context).load(cover_photo).into(maintn);
        }catch (Exception e){}

        //entry time with Bengali digits
        try {
            formattedDate = formatDate(items.get(position).getEntryTime());
formattedDate = toBengaliDigits(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If parsing fails, formattedDate still holds the previous bound row's text.
        versionName.setText(formattedDate);
        // This captures the date at bind time, because the formattedDate field is overwritten by
        // every later bind.
        final String publishedDate = formattedDate;

        htmlContent = "<div class='container'><div class='row'><iframe src=\"" +embedUrl+ "\" style=\"width:100%; height:200px\"> </iframe><br/>" +
                "<strong>প্রকাশ :</strong>"+formattedDate+" <br/>" + title+ "<br/></div></div>";




        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The click reads items at the bind-time position. After a filter replaces items,
                // that index refers to the new list.
                embedCode = items.get(position).getEmbedCode();

                //youtube embed code
                try {

                    int start = embedCode.indexOf("embed") + 6;
                    int j = embedCode.lastIndexOf("frameborder") - 2 ;
                    embedUrl = "https://www.youtube.com/embed/" + embedCode.substring(start, j);
                } catch (Exception e) {
                    Log.d("", e.getMessage());
                }
                // embedUrl is null only if no row has ever parsed. In that case the raw embed code
                // is put into the page as is.
                if (embedUrl != null) {
                    htmlContent = "<div class='container'><div class='row'><iframe src=\"" +embedUrl+ "\" style=\"width:100%; height:200px\"> </iframe><br/>" +
                            "<strong>প্রকাশ :</strong>"+publishedDate+" <br/>" + title+ "<br/></div></div>";
                }else{
                    htmlContent = "<div class='container'><div class='row'>" +embedCode+ "<br/>" +
                            "<strong>প্রকাশ :</strong>"+publishedDate+" <br/>" + title+ "<br/></div></div>";
                }
                String rurl = "";
                String col_name = "";

// The loop stops one short of the last category, so that entry is never matched. When nothing
// matches, rurl and col_name stay "".
for( int c = 0; c < CategoryData.categories.size()-1;c++)
{
    CategoryItem catList = CategoryData.categories.get(c);
    if(catList.getCatId().equalsIgnoreCase(catId)){
        col_name = catList.getName();
        rurl = catList.getUrl();
        break;
    }

}

                final Intent i = new Intent(CardAdapter.this.context, WebViewActivity.class);
                i.putExtra("URL", htmlContent);
                i.putExtra("rurl", rurl);
                i.putExtra("ttl", col_name);
                try {
                    view.getContext().startActivity(i);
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

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Only the title is lowercased, so a query matches only where its own letters are
                // lowercase.
                String charString = charSequence.toString();
                if (charString.isEmpty()){
                    // An empty query returns the current items list unchanged.
                    filteredItems = items;
                } else {
                    ArrayList<VideoItem2> filteredList = new ArrayList<>();
                    for (VideoItem2 item : items){
                        if (item.getTitle().toLowerCase().contains(charString)){
                            filteredList.add(item);
                        }
                    }
                    filteredItems = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredItems;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                filteredItems = (ArrayList<VideoItem2>) filterResults.values;
                // The published result replaces items, so later filters search this narrowed list.
                items = filteredItems;
                notifyDataSetChanged();
            }
        };
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView dateText;
        ImageView thumbnail;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.textViewName);
            dateText = itemView.findViewById(R.id.textViewVersion);
            thumbnail = itemView.findViewById(R.id.imageView);

        }
    }
}
