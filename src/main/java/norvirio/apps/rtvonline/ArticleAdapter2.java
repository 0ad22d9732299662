/*
 * Binds VideoItem2 entries to cards showing the title, the cover image loaded by Picasso, and the
 * entry time with Bengali month names and digits. A tap builds a small HTML page around a YouTube
 * embed URL taken from the item's embed code. It looks up the item's parent category label and URL
 * in AppState.videoMenuGroups and starts WebViewActivity with these as extras. getFilter swaps the
 * shown list for a case-insensitive title match drawn from the list given to the constructor, and
 * an empty query restores that full list.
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

public class ArticleAdapter2 extends RecyclerView.Adapter<ArticleAdapter2.CardViewHolder> implements Filterable{

    /**
     * The list currently shown: getItemCount and onBindViewHolder index into it, and
     * publishResults replaces it with each filter result.
     */
    private ArrayList<VideoItem2> items;
    private ArrayList<VideoItem2> filteredItems;
    /**
     * Filtering always starts from this list, so a second query searches the full set rather than
     * the previous result; the constructor makes it the same list object as items.
     */
    private ArrayList<VideoItem2> allItems;
    private Context context;
    /**
     * Kept as a field shared by every bind, so each bind overwrites it before content4 captures
     * it.
     */
    private String bengaliDate;
    private String logUrl;

    public ArticleAdapter2(ArrayList<VideoItem2> items, Context context) {
        this.items = items;
        this.allItems = items;
        this.context = context;
        this.logUrl = "file:///android_res/drawable/company_credit_logo.png";
        String.format("<img src=\"%s\" />", "file:///android_res/drawable/company_credit_logo.png");

    }




    /**
     * Converts "yyyy-MM-dd HH:mm:ss" to "dd MMM yyyy HH:mm" with Bengali month names. It uses the
     * device time zone on both sides and a 24-hour clock. Other layouts throw
     * ParseException.
     */
    private String formatDate(String timeStr) throws ParseException {
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date formatedTime = targetFormat.parse(timeStr);
        SimpleDateFormat originalFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        originalFormat.setTimeZone(TimeZone.getDefault());
        String businessTime = originalFormat.format(formatedTime);
        return businessTime;
    }


    @Override
    public void onBindViewHolder(CardViewHolder holder, final int position) {
        TextView nameText = holder.nameText;
        TextView versionText = holder.versionText;
        ImageView thumbnail = holder.thumbnail;
        // position indexes the current items list, which after filtering is the filtered subset.
        String name = items.get(position).getTitle();
        nameText.setText(name);

        final String pcatId = items.get(position).getParentCatId();
        String imageURl = items.get(position).getCoverPhoto();
        String embedCode = items.get(position).getEmbedCode();

        String ytId="";
        try{
            // Takes the text between "embed/" and the next quote. The +6 skips "embed/".
            // For src=".../embed/abc123" frameborder="0" this yields "abc123". Without a quote
            // after the id, or with a null embedCode, substring throws; the exception is caught
            // and ytId stays empty.
            ytId = embedCode.substring(embedCode.indexOf("embed")+6, embedCode.indexOf('"', embedCode.indexOf("embed")+6) );
            ytId="https://www.youtube.com/embed/"+ytId;
        }catch(Exception e){Log.d("", e.getMessage());}


        try {
            // Picasso loads asynchronously into the thumbnail; only exceptions thrown while
            // starting the request reach the catch.
            com.squareup.picasso.Picasso.with(context).load(imageURl).into(thumbnail);
        }catch(Exception e){
            // On failure any pending request for this recycled view is cancelled and the image
            // cleared, so a previous row's picture does not remain.
            com.squareup.picasso.Picasso.with(context).cancelRequest(thumbnail);
            thumbnail.setImageDrawable(null);
        }
        // bengaliDate is a field, so it is cleared first and stays empty when parsing fails.
        bengaliDate = "";
        try {
            bengaliDate = formatDate(items.get(position).getEntryTime());
            // Digits are converted after formatting, so "14:07" becomes "১৪:০৭" while the Bengali
            // month name passes through unchanged.
            bengaliDate = toBengaliDigits(bengaliDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        versionText.setText(bengaliDate);

        String html1= "" +
                "<html>" +
                "<head>" +
                "<link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/4.7.0/css/font-awesome.min.css\">" +
                "<style>@font-face {font-family: 'solaimanlipi';src: url('file:///android_asset/fonts/solaimanlipi.ttf');}" +
                "body {font-family: 'solaimanlipi';}" +
                "        img{ max-width:100%; height:auto !important}" +
                "        iframe{ max-width:100%; display:inline-block; overflow:hidden; }" +
                "*{ margin:0px; padding:0px}" +
                "        </style>" +
                "</head>" +
                "<body style='height:100%; width:100%; overflow:hidden;font-family:solaimanlipi'>.." +
                "" +
                "       <iframe type='text/html' style=' align=left; width:100%; height:120%; scrolling='0' frameborder='0' src='"+ytId+"' > </iframe>" +
                "" +
                "" +
                "               <style>.icon{width:35px; height:30px; border-radius:50%; background:#6A5ACD;}" +
                ".icon1{width:35px; height:30px; border-radius:50%; background:#262626;}" +
                ".icon2{width:35px; height:30px; border-radius:50%; background:#262626;}" +
                ".icon3{width:35px; height:30px; border-radius:50%; background:#F23000;}" +
                ".social_icon{display:block}" +
                ".fotter{padding-bottom:15px;text-align:center;}" +
                "</style>" +
                "<div class='container'>" +
                "<div class='row'>" +
                "<div class='col-md-12'style='background:#fff;'>" +
                "<div class='eskaton'style='text-align:center; color:#000;'>" +

                "</div>" +
                "</div>" +
                "</div>" +
                "</div>" +
                "" +
                "</body>" +
                "</html>";
        // HTML passed to WebViewActivity as the "URL" extra: a 200px-high iframe on ytId, then the
        // Bengali publish date and the title; with an empty ytId the iframe has an empty src.
        final String content4="<div class='container'><div class='row'>"+"" +
                "<iframe src=\""+ytId+"\" style=\"width:100%; height:200px\"> </iframe>" +"" +
                "<br/>" +
                "<strong>প্রকাশ :</strong>"+bengaliDate+" <br/>"+name+"<br/>" +
                "</div>" +
                "</div>";

        // Copied into a final local so the anonymous listener below can capture it.
        final String shareLink = ytId;
        // A new listener replaces the old one on every bind, so a recycled card opens the item now
        // bound to it, not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            // start new Activity
            @Override
            public void onClick(View v) {
                String ttl="";
                String rurl="";
                // Searches nav groups from index 1 to the end, so the first group never matches.
                // With no match, ttl and rurl stay empty.
                for (int i = 1; i < AppState.videoMenuGroups.size(); i++) {
                    NavGroup data = AppState.videoMenuGroups.get(i);

                    // pcatId is compared case-insensitively against each group's code, so "sports"
                    // matches "SPORTS".
                    if (data.getCode().equalsIgnoreCase(pcatId)){
                        ttl = data.getLabel();
                        rurl = data.getUrl();
                        break;
                    }
                }


                // Extras: "URL" carries the HTML content rather than a web address, "SURL" the
                // embed URL for sharing, "rurl" and "ttl" the matched category's URL and label.
                Intent intent1 = new Intent(context, WebViewActivity.class);
                intent1.putExtra("URL", content4);
                intent1.putExtra("rurl", rurl);
                intent1.putExtra("SURL", shareLink);
                intent1.putExtra("ttl", ttl);
                try {
                    // Started from the clicked view's context; any failure is only logged and the
                    // tap does nothing.
                    v.getContext().startActivity(intent1);
                }catch(Exception e){
                    Log.d("msg",e.getMessage());
                }


            }
        });


        }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout, parent, false);
        return new CardViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // Counts the current list, so after filtering it reports the number of matches.
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint must not be null, since toString is called on it directly.
                String charString = constraint.toString();
                if (charString.isEmpty()) {
                    filteredItems = allItems;
                } else {
                    ArrayList<VideoItem2> filteredList = new ArrayList<>();
                    for (VideoItem2 item : allItems) {
                        // Case-insensitive substring match: "cup" matches "World Cup Final". An
                        // item with a null title throws here.
                        if (item.getTitle().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(item);
                        }
                    }
                    filteredItems = filteredList;
                }
                // Filter runs performFiltering on a worker thread and publishResults on the UI
                // thread, where the list swap and notifyDataSetChanged happen.
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredItems ;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredItems = (ArrayList<VideoItem2>) results.values;
                items = filteredItems;
                notifyDataSetChanged();
            }
        };
    }





    /**
     * Replaces each ASCII digit 0–9 with its Bengali digit and leaves every other character
     * unchanged, e.g. "2023" becomes "২০২৩"; the replacement order does not matter because no
     * output contains an ASCII digit.
     */
    public String toBengaliDigits(String input) {
        input = input.replace("0", "০");
        input = input.replace("1", "১");
        input = input.replace("2", "২");
        input = input.replace("3", "৩");
        input = input.replace("4", "৪");
        input = input.replace("5", "৫");
        input = input.replace("6", "৬");
        input = input.replace("7", "৭");
        input = input.replace("8", "৮");
        input = input.replace("9", "৯");
        return input;
    }



    /**
     * Looks up the three child views once per inflated card so each bind reuses them.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView versionText;
        ImageView thumbnail;

        public CardViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.textViewName);
            versionText = (TextView) itemView.findViewById(R.id.textViewVersion);
            thumbnail = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }


}
