/*
 * Binds a paged list of news items to cards in a RecyclerView and opens a tapped item as a
 * generated HTML page. Row 0 uses a larger second card with its own title and image, other rows
 * use the regular card, and the last row becomes a loading footer that starts LoadMoreTask for the
 * next page. LoadMoreTask fetches and parses one JSON page off the main thread, then appends the
 * parsed items to the same list the adapter was given and rebinds. The fields loading and
 * pageNumber allow only one page request at a time.
 */
package norvirio.apps.rtvonline;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mcc.RTV.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the caller's item list and the paging state. Because getItemViewType returns the position
 * itself, each row has its own view type, while onCreateViewHolder inflates the same layout for
 * all of them.
 */
public class NewsAdapter8 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private String placeholderImageUrl;
    /**
     * Holds the current item's getUpdateTime value. It is overwritten on each bind and again on
     * each tap, just before the HTML is built.
     */
    private String place;
    /**
     * Article page built on tap and passed to the viewer as the "URL" extra.
     */
    private String htmlContent;
    private String bengaliDate;

    private Context context;
    /**
     * Starts at -1 so the first bind, at position 0, counts as moving down the list and gets the
     * up_from_bottom animation.
     */
    private int lastAnimatedPosition = -1;

    /**
     * The list passed in by the caller, not a copy. LoadMoreTask appends to it, and the tap
     * handler publishes it through AppState.selectedNews.
     */
    private ArrayList<NewsItem> items;
    /**
     * Items parsed by the latest LoadMoreTask. It is replaced at the start of each fetch and read
     * in onPostExecute.
     */
    public ArrayList<NewsItem> loadedItems = new ArrayList<NewsItem>();

    /**
     * Keeps the caller's list and context. The context is used to load animations, Picasso images
     * and string resources.
     */
    public NewsAdapter8(ArrayList<NewsItem> items, Context context) {
        this.items = items;
        this.context = context;
        this.placeholderImageUrl = "file:///android_res/drawable/company_credit_logo.png";
        String imgTag = String.format("<img src=\"%s\" />", placeholderImageUrl);
    }
    /**
     * Parses text of the form yyyy-MM-dd HH:mm:ss in the device time zone and reprints it in that
     * same zone as day, month name in the bn-BD locale, year and 24-hour time, dropping the
     * seconds. Text that does not match throws ParseException, which onBindViewHolder turns into
     * an empty date.
     */
    private String formatDate(String dateInput) throws ParseException {
        String input_date=dateInput;
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date dt1=format1.parse(input_date);
        SimpleDateFormat format2 = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        format2.setTimeZone(TimeZone.getDefault());
        String bengaliDate = format2.format(dt1);
        return bengaliDate;
    }
    /**
     * Swaps each ASCII digit for the matching Bengali digit and leaves every other character
     * alone, so "09:45" becomes "০৯:৪৫".
     */
    public String toBengaliDigits(String s) {
        return s.replace("0", "০").replace("1", "১").replace("2", "২")
                .replace("3", "৩").replace("4", "৪").replace("5", "৫")
                .replace("6", "৬").replace("7", "৭").replace("8", "৮")
                .replace("9", "৯");
    }

    @Override
    public int getItemCount() {
        // Counts only loaded items; the loading footer is drawn inside the last item's row rather
        // than as an extra row.
        return items.size();
    }

    /**
     * The next page to request. It starts at 2 and is advanced only in LoadMoreTask.onPostExecute.
     */
    int pageNumber = 2;
    /**
     * True while a LoadMoreTask runs. It is set in onBindViewHolder and cleared in onPostExecute,
     * both on the main thread.
     */
    private boolean loading = false;
    /**
     * Fills one row by picking the card for the position, animating the row, loading images with
     * Picasso and showing the formatted date. It may start the next page request, and it sets a
     * tap handler that builds the article HTML from the same item.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        int vt = getItemViewType(position);
        // Every holder comes from onCreateViewHolder, which creates only NewsViewHolder, so this
        // cast holds.
        NewsViewHolder holder = (NewsViewHolder) viewHolder;
        TextView newsName = holder.nameText;
        TextView newsVersion = holder.dateText;
        ImageView newsImage = holder.imageView;
        ImageView newsImage2 = holder.playButton;
        newsName.setText(items.get(position).getVideoTitle());
        LinearLayout loadMore = holder.copyrightLayout;
        CardView cardView = holder.cardView;
        CardView cardView2 = holder.cardView2;
        ImageView imageView2 = holder.imageView2;
        TextView title = holder.titleText;
        place = items.get(position).getUpdateTime();
        try {
            // The animation direction follows the scroll direction. With lastAnimatedPosition at
            // 5, binding 6 slides up from the bottom and binding 3 drops from the top. Failures
            // are only logged, so the row still binds.
            Animation animation = AnimationUtils.loadAnimation(context, (position > lastAnimatedPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            viewHolder.itemView.startAnimation(animation);
            lastAnimatedPosition = position;
        }catch (Exception e){
            Log.d("", e.getMessage());
        }
        String embedCode = items.get(position).getEmbedCode();
        // The image URL is stored under the operator field; for items built by LoadMoreTask it
        // comes from the feed's "img_url".
        String image = items.get(position).getOperator();
        String TITLE = items.get(position).getCoverPhoto();
        String description = items.get(position).getCategoryId();
        String caption = items.get(position).getSummary();
        String videoId = items.get(position).getVideoId();
        // The play icon is made visible only when the item's video id equals "1", ignoring case.
        // For items built by LoadMoreTask, that id comes from "video_dis".
        if(videoId.equalsIgnoreCase("1")){
            newsImage2.setVisibility(View.VISIBLE);
        }
        // Row 0 shows the larger second card with its own title and a fitted image in imageView2.
        // Every other row shows the regular card.
        if(position==0){
            cardView.setVisibility(View.GONE);
            cardView2.setVisibility(View.VISIBLE);
            loadMore.setVisibility(View.GONE);
            title.setText(items.get(position).getVideoTitle());
            try{
                // Picasso errors are swallowed, so a bad URL leaves the image empty instead of
                // stopping the bind.
                com.squareup.picasso.RequestCreator imageRequest = com.squareup.picasso.Picasso.with(context).load(image);
                imageRequest.fit();
                imageRequest.into(imageView2);
            }catch(Exception ex){
            }
        }else{
            cardView2.setVisibility(View.GONE);
            cardView.setVisibility(View.VISIBLE);
            loadMore.setVisibility(View.GONE);
        }

        // The last row shows the loading footer and requests the next page
        if(position==items.size()-1 && pageNumber <= 33){
            // The footer replaces both cards on the last row even at position 0, so a one-item
            // list shows only the footer while pages remain.
            cardView.setVisibility(View.GONE);
            cardView2.setVisibility(View.GONE);
            loadMore.setVisibility(View.VISIBLE);
            // Requests page numbers 2 through 33. pageNumber advances only in
            // LoadMoreTask.onPostExecute, whether or not that fetch succeeded. Binding the last
            // row again before then requests nothing, as a page is still loading.
            if(!loading) {
                loading = true;
                LoadMoreTask task = new LoadMoreTask();
                String url = "https://www.newsportal.example/api/?type=news&page="+pageNumber+"&cat_id=24&key=YOUR_API_KEY";
                task.execute(url);
            }
        }
        embedCode.equalsIgnoreCase("");
        try {
            // The regular card's image is loaded without fit for every row, including row 0, whose
            // regular card is hidden.
            com.squareup.picasso.RequestCreator imageRequest = com.squareup.picasso.Picasso.with(context).load(image);
            imageRequest.into(newsImage);
        } catch (Exception ex) {
        }

        try {
            // The shown date is read through getParentCategoryId. For items built by LoadMoreTask,
            // that value holds the feed's "entry_time". A parse failure shows an empty date.
            bengaliDate = formatDate(items.get(position).getParentCategoryId());
            bengaliDate = toBengaliDigits(bengaliDate);
        } catch (ParseException e) {
            e.printStackTrace();
            bengaliDate = "";
        }
        newsVersion.setText(bengaliDate);
        // Copied into a final local so the tap handler uses this row's date, not whatever a later
        // bind leaves in the shared field.
        final String itemPublishedTime = bengaliDate;
        try {
            formatDate(items.get(position).getEntryTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Detail URL, filled from "dtl_url" by LoadMoreTask, sent to the viewer as the "SURL"
        // extra.
        final String subcategoryId = items.get(position).getSubcategoryId();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler reads the item at the bound position when it is tapped, so it uses
                // whatever the list holds at that index at that moment.
                String ID = items.get(position).getVideoId();
                String TITLE = items.get(position).getVideoTitle();
                String TAG = items.get(position).getCoverPhoto();
                String embedCode = items.get(position).getEmbedCode();
                String image = items.get(position).getOperator();
                String description = items.get(position).getCategoryId();
                String summary = items.get(position).getSummary();
                place = items.get(position).getUpdateTime();
                // A non-empty update time is placed after the reporter line in place of the lead
                // image. A null or empty one instead gets the image tag and an overflow-hidden
                // wrapper around the body.
                if (place != null) {
                    if (!place.equalsIgnoreCase("")) {
                        htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi; font-size:"+context.getResources().getString(R.string.text_size)+"}</style><div><div class='row'><h2 style='font-size:"+context.getResources().getString(R.string.title_size)+"'>"+TITLE+"</h2><strong>প্রকাশ :</strong>"+itemPublishedTime+"<br/>"+embedCode+"<br/>"+place+"<br/><br/><center> " + summary + "</center> "+description.replaceAll("\\bstyle(?=\\s*=)","style1")+"</div></div></div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style>";
                    } else {
                        htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style><div><div class='row'><h2 style='font-size:"+context.getResources().getString(R.string.title_size)+"'>"+TITLE+"</h2><strong>প্রকাশ :</strong>"+itemPublishedTime+"<br/>"+embedCode+"<br/><img style='width:100%' src='"+image+"'><div style='overflow-x:hidden;'><br/><br/><center> " + summary + "</center> "+description.replaceAll("\\bstyle(?=\\s*=)","style1")+"</div></div></div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style>";
                    }
                } else {
                    htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style><div><div class='row'><h2 style='font-size:"+context.getResources().getString(R.string.title_size)+"'>"+TITLE+"</h2><strong>প্রকাশ :</strong>"+itemPublishedTime+"<br/>"+embedCode+"<br/><img style='width:100%' src='"+image+"'><div style='overflow-x:hidden;'><br/><br/><center> " + summary + "</center> "+description.replaceAll("\\bstyle(?=\\s*=)","style1")+"</div></div></div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style>";
                }
                // Start SlidingWebViewActivity
                Intent intent = new Intent(context, SlidingWebViewActivity.class);
                // The viewer receives the page HTML under "URL", the detail URL under "SURL", the
                // row position under "lposition" and a feed URL under "rurl".
                intent.putExtra("URL", htmlContent);
                intent.putExtra("SURL", subcategoryId);
                intent.putExtra("lposition", position);
                // The whole live list, not a copy, is published to AppState before the viewer
                // starts. The "lposition" extra indexes into it.
                AppState.selectedNews = items;
                String targetUrl = "https://www.newsportal.example/json-feed/bangladesh.json";
                intent.putExtra("rurl", targetUrl);
                try {
                    // Launch errors are only logged, so a failed start leaves the adapter state
                    // unchanged.
                    v.getContext().startActivity(intent);
                } catch (Exception e) {
                    Log.d("msg", e.getMessage());
                }

            }
        });
    }

    /**
     * Because every position is its own view type, RecyclerView recycles a holder only back into
     * the same position, and each newly seen position calls onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        // Returning the current position as viewType
        return position;
    }

    /**
     * Fetches one page in doInBackground off the main thread. It then appends the page in
     * onPostExecute on the main thread, where the adapter and its list may be changed.
     */
    public class LoadMoreTask extends AsyncTask<String ,Void,Void> {
        @Override
        protected Void doInBackground(String... params) {
            // A fresh list for each fetch, so a failed fetch leaves it empty and onPostExecute
            // appends nothing.
            loadedItems = new ArrayList<NewsItem>();
            String todoItsString = (new JsonFetcher()).fetchContent(params[0]);
            // A null body or unparsable JSON ends the background work early, but onPostExecute
            // still runs, clears loading and advances the page.
            if (todoItsString == null) {
                Log.e("tag", "Couldn't get json from server.");
                return null;
            }
            JSONObject json;
            try {
                json = new JSONObject(todoItsString);
            } catch (JSONException e) {
                Log.e("tag", "Couldn't get json from server.");
                return null;
            }
            int i=0;
            // Reads keys "0" to length()-2, so 11 keys give 10 items. An entry missing a required
            // field is skipped.
            for (i = 0; i < json.length()-1; i++) {
                try {
                    JSONObject value = (JSONObject) json.get(""+i);
                    NewsItem resultInfo = new NewsItem();
                    String hl1 = value.getString("hl1");
                    String hl2 = value.getString("hl2");
                    String img_url = value.getString("img_url");
                    String dtl = value.getString("dtl");
                    String parent_cat_id = value.getString("parent_cat_id");
                    String update_time = value.getString("update_time");
                    String entry_time = value.getString("entry_time");
                    String rpt = value.getString("rpt");
                    String dtl_url = value.getString("dtl_url");
                    String caption = value.getString("tmp_photo_caption");
                    String video_id = "";
                    String video_tags = "";
                    String etrTime = "";
                    // The video fields are optional and read in order. Without "video_dis", all
                    // three stay empty. With it but without "featured_video", the video id is set
                    // while the update time and tags stay empty.
                    try{
                        video_id = value.getString("video_dis");
                        etrTime = value.getString("featured_video");
                        video_tags = value.getString("video_dis");
                    }catch (Exception e){
                        Log.d("", e.getMessage());
                    }

                    // Feed keys are stored under setters with different names, and rows read them
                    // back through the matching getters. For example, "hl2" becomes the title
                    // through getVideoTitle and "dtl" becomes the body through getCategoryId.
                    resultInfo.setVideoId(video_id);
                    resultInfo.setTags(video_tags);
                    resultInfo.setUpdateTime(etrTime);
                    resultInfo.setSummary(caption);
                    resultInfo.setSubcategoryId(dtl_url);
                    resultInfo.setParentCategoryId(entry_time);
                    resultInfo.setEntryTime(update_time);
                    resultInfo.setEmbedCode(rpt);
                    resultInfo.setCoverPhoto(parent_cat_id);
                    resultInfo.setRating(hl1);
                    resultInfo.setVideoTitle(hl2);
                    resultInfo.setOperator(img_url);
                    resultInfo.setCategoryId(dtl);
                    loadedItems.add(resultInfo);
                    publishProgress();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loading = false;
            pageNumber++;
            // Appends to the caller's list and rebinds, so the new last row can start the
            // following page.
            items.addAll(loadedItems);
            notifyDataSetChanged();
        }

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // One layout serves every view type; the position argument carries only the view type from
        // getItemViewType.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout2, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public Filter getFilter() {
        return null;
    }
    /**
     * Looks up the card's child views once per holder, so binding reads fields instead of
     * searching the layout.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView dateText;
        ImageView imageView;
        ImageView playButton;
        CardView cardView;
        CardView cardView2;
        ImageView imageView2;
        LinearLayout copyrightLayout;
        TextView titleText;
        public NewsViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.textViewName);
            dateText = (TextView) view.findViewById(R.id.textViewVersion);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            playButton = (ImageView) view.findViewById(R.id.playButton);
            cardView = (CardView) view.findViewById(R.id.card_view);
            cardView2 = (CardView) view.findViewById(R.id.card_view2);
            imageView2 = (ImageView) view.findViewById(R.id.imageView2);
            copyrightLayout = (LinearLayout) view.findViewById(R.id.copyRightText);
            titleText = (TextView) view.findViewById(R.id.titleText);
        }
    }
}
