/*
 * Feeds a RecyclerView of news rows from a growing list of NewsItem objects and pages in more rows
 * from a JSON API when the user reaches the end. Binding a row fills its title, its date (shown
 * with Bengali month names and digits) and its image, and gives row 0 a larger card. Binding the
 * last row starts a NewsLoadTask unless one is already running. The task parses the response off
 * the main thread into loadedItems, then on the main thread appends them to items, advances page,
 * clears loading and refreshes. A click assembles an HTML article page and opens
 * SlidingWebViewActivity with it, publishing the whole list through AppState.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.mcc.RTV.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsAdapter6 extends RecyclerView.Adapter<RecyclerView.ViewHolder>  implements Filterable {

    /**
     * The list that is shown and that each load appends to; clicks read it by index, so existing
     * rows keep their positions as it grows.
     */
    private ArrayList<NewsItem> items;
        private Context context;
    /**
     * Next page number to request; starts at 2 and rises by one after each completed load, whether
     * or not rows came back, so pages 2 through 33 are each asked for at most once.
     */
    int page = 2;
    /**
     * True while a NewsLoadTask is running, so rebinding the last row during a load doesn't start
     * a second request for the same page.
     */
    private boolean loading = false;
        private String description;
        private String placeholderUrl;
        private String formattedDate;
        private String detailHtml;
        /**
         * Position of the most recently bound row; -1 makes the very first bind count as moving
         * down.
         */
        private int lastPosition = -1;
    /**
     * Rows parsed by the current load; replaced at the start of each task and appended to items
     * when it finishes.
     */
    public ArrayList<NewsItem> loadedItems  = new ArrayList<NewsItem>();

    public NewsAdapter6(ArrayList<NewsItem> items, Context context){
        this.items = items;
        this.context = context;

        placeholderUrl = "file:///android_res/drawable/company_credit_logo.png";
        String.format("<img src=\"%s\" />", placeholderUrl);
    }

    /**
     * Parses a server timestamp in the pattern yyyy-MM-dd HH:mm:ss and renders it as day,
     * abbreviated Bengali month, year and 24-hour time in the device time zone; text that doesn't
     * match throws ParseException, which the callers turn into an empty or null date.
     */
    private String formatDate(String date) throws ParseException {
        SimpleDateFormat prevText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date1 = prevText.parse(date);
        SimpleDateFormat target = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));

        target.setTimeZone(TimeZone.getDefault());
        String targetString = target.format(date1);
        return targetString;
    }

    /**
     * Replaces each ASCII digit with the matching Bengali digit and leaves other characters alone;
     * since no replacement produces an ASCII digit, the order of the ten passes doesn't matter,
     * and a time such as 10:45 comes out with Bengali 1, 0, 4 and 5.
     */
    public String toBengaliDigits(String input) {
        String result = input;

        result = result.replace("0", "০");
        result = result.replace("1", "১");
        result = result.replace("2", "২");
        result = result.replace("3", "৩");
        result = result.replace("4", "৪");
        result = result.replace("5", "৫");
        result = result.replace("6", "৬");
        result = result.replace("7", "৭");
        result = result.replace("8", "৮");
        result = result.replace("9", "৯");

        return result;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView never hands a
     * holder bound at one position to another position; onCreateViewHolder still inflates the same
     * layout for every type.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final int itemViewType = getItemViewType(position);

        NewsViewHolder viewHolder = (NewsViewHolder) holder;
        TextView newsTitle = viewHolder.nameText;
        TextView newstextDate = viewHolder.dateText;
        ImageView imageView = viewHolder.thumbImage;
        ImageView playButton = viewHolder.playButton;
        // The visible title is the feed's hl2, stored as the video title; the other getters
        // likewise hold differently named feed fields, as mapped in NewsLoadTask.
        newsTitle.setText(items.get(position).getVideoTitle());
        String imagePath = items.get(position).getCoverPhoto();
        String videoUrl = items.get(position).getEmbedCode();
        String mediumImg = items.get(position).getOperator();
        String description = items.get(position).getCategoryId();
        String summary = items.get(position).getSummary();
        String videoId = items.get(position).getVideoId();
        LinearLayout copyRightText = viewHolder.copyrightLayout;
        FrameLayout firstCard = viewHolder.firstCard;
        FrameLayout secondCard = viewHolder.secondCard;
        ImageView secondImage = viewHolder.secondImage;
        TextView titleText = viewHolder.titleText;
        // Keeps this row's featured video in the shared field; the click handler reads it again
        // for its own row.
        this.description = items.get(position).getUpdateTime();
try {
    // A row bound below the last bound one slides up from the bottom, and one above it slides down
    // from the top; binding 7 after 6 picks up_from_bottom, then scrolling back to 5 picks
    // down_from_top.
    Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
    holder.itemView.startAnimation(animation);
    lastPosition = position;
}catch (Exception e){
    Log.d("",e.getMessage());
}

        // A video_dis value of "1" marks an item with video and shows the play icon.
        if (videoId.equalsIgnoreCase("1")) {
            playButton.setVisibility(View.VISIBLE);

        }



        // The first row uses the second, larger card with its own title and image; every other row
        // uses the first card.
        if (position == 0) {

                firstCard.setVisibility(View.GONE);
                secondCard.setVisibility(View.VISIBLE);
                copyRightText.setVisibility(View.GONE);
                titleText.setText(items.get(position).getVideoTitle());
                try {
                    // q is static, so it is reached through a typed null reference
                    Picasso imageLoader = null;
                    RequestCreator request = imageLoader.with(context).load(mediumImg);

                    // fit() scales the image to the ImageView's measured bounds; any load failure
                    // is swallowed, and the card stays without a picture.
                    request.fit();

                    request.into(secondImage);
                } catch (Exception e) {


        }
            }else{
                secondCard.setVisibility(View.GONE);
                firstCard.setVisibility(View.VISIBLE);
                copyRightText.setVisibility(View.GONE);
            }


        if (position == (items.size() - 1) && page <= 33) {
            firstCard.setVisibility(View.GONE);
            secondCard.setVisibility(View.GONE);
            copyRightText.setVisibility(View.VISIBLE);
            if (!loading) {
                loading = true;
                NewsLoadTask newsLoadTask = new NewsLoadTask();
                // The request carries the current page number; page only advances in
                // onPostExecute, so loading must stay true until then.
                newsLoadTask.execute("https://www.newsportal.example/api/?type=news&page=" + page + "&cat_id=24&key=YOUR_API_KEY");
            }

        }

videoUrl.equalsIgnoreCase("");
    try {
        Picasso imageLoader = null;
        // The thumbnail comes from img_url, held in the operator field; any failure leaves the
        // view as it was.
        RequestCreator request = imageLoader.with(context).load(mediumImg);
        request.into(imageView);
    } catch (Exception e) {

    }

        try {
                // The shown date is the feed's entry_time, stored in parentCategoryId; a malformed
                // value shows as an empty date.
                formattedDate = formatDate(items.get(position).getParentCategoryId());
            formattedDate = toBengaliDigits(formattedDate);
            } catch (ParseException e) {
                e.printStackTrace();
                formattedDate = "";
            }
            newstextDate.setText(formattedDate);
            // Captured for the click handler, so the article header shows the same Bengali date as
            // the row.
            final String itemPublishedTime = formattedDate;
        String date = null;
        try {
            date = formatDate(items.get(position).getEntryTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The feed's dtl_url, passed to the detail screen as SURL.
        final String surl = items.get(position).getSubcategoryId();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are read again at click time from the same list, at the position this
                // holder was bound to.
                String videoId = items.get(position).getVideoId();
                String title = items.get(position).getVideoTitle();
                String image = items.get(position).getCoverPhoto();
                String video = items.get(position).getEmbedCode();
                String medium = items.get(position).getOperator();
                String details = items.get(position).getCategoryId();
                String summary = items.get(position).getSummary();
                NewsAdapter6.this.description = items.get(position).getUpdateTime();
                // With a featured video, the article shows it in place of the cover image; when it
                // is null or empty, the img_url picture is inserted instead, inside a div that
                // hides horizontal overflow.
                if (NewsAdapter6.this.description!=null) {
                    if (!NewsAdapter6.this.description.equalsIgnoreCase("")) {
                        // The regex renames inline style attributes in the feed HTML, so <p
                        // style="color:red"> becomes <p style1="color:red"> and the browser
                        // ignores it, leaving the injected CSS for images, iframes and the
                        // SolaimanLipi font in control; the same style block is repeated at the
                        // end.
                        detailHtml = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>"+"<div>" + "<div class='row'>" + "<h2 style='font-size:" + context.getResources().getString(R.string.title_size) + "'>"+title+"</h2>" + "<strong>প্রকাশ :</strong>" + itemPublishedTime + "<br/>" + video + "<br/>" + NewsAdapter6.this.description + "<br/><br/><center> " + summary + "</center> " + details.replaceAll("\\bstyle(?=\\s*=)", "style1") + "" + "</div>" + "" + "</div>" + "" + "</div>" + "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>";
                    } else {
                        detailHtml = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>"+"<div>" + "<div class='row'>" + "<h2 style='font-size:" + context.getResources().getString(R.string.title_size) + "'>"+title+"</h2>" + "<strong>প্রকাশ :</strong>" + itemPublishedTime + "<br/>" + video + "<br/>" + "<img style='width:100%' src='" + medium + "'>" + "<div style='overflow-x:hidden;'>" + "<br/><br/><center> " + summary + "</center> " + details.replaceAll("\\bstyle(?=\\s*=)", "style1") + "" + "</div>" + "" + "</div>" + "" + "</div>" + "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>";
                    }
                }else{
                    detailHtml = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>"+"<div>" + "<div class='row'>" + "<h2 style='font-size:" + context.getResources().getString(R.string.title_size) + "'>"+title+"</h2>" + "<strong>প্রকাশ :</strong>" + itemPublishedTime + "<br/>" + video + "<br/>" + "<img style='width:100%' src='" + medium + "'>" + "<div style='overflow-x:hidden;'>" + "<br/><br/><center> " + summary + "</center> " + details.replaceAll("\\bstyle(?=\\s*=)", "style1") + "" + "</div>" + "" + "</div>" + "" + "</div>" + "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>";
                }
                // The URL extra carries the assembled HTML itself rather than an address,
                // alongside the clicked position, while AppState.selectedNews receives the whole
                // list.
                Intent details_intent = new Intent(context, SlidingWebViewActivity.class);
                details_intent.putExtra("URL", detailHtml);
                details_intent.putExtra("SURL", surl);
                details_intent.putExtra("lposition", position);
                AppState.selectedNews = items;
                details_intent.putExtra("rurl","https://www.newsportal.example/json-feed/bangladesh.json");
                try {
                    // Starts from the clicked view's context; a failure is only logged.
                    view.getContext().startActivity(details_intent);
                } catch (Exception e) {
                    Log.d("msg", e.getMessage());
                }
            }
        });

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    // Every view type gets the same card layout, and NewsViewHolder looks up all
                    // of its views once here.
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout2, parent, false);
                    return new NewsViewHolder(view);
    }


    @Override
    public Filter getFilter() {
        return null;
    }


    public static class NewsViewHolder extends RecyclerView.ViewHolder{
            TextView nameText, dateText, titleText;
            ImageView thumbImage, playButton, secondImage;
            CardView firstCard, secondCard;
        LinearLayout copyrightLayout;

        public NewsViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.textViewName);
            dateText = (TextView) itemView.findViewById(R.id.textViewVersion);
            thumbImage = (ImageView) itemView.findViewById(R.id.imageView);
            playButton = (ImageView) itemView.findViewById(R.id.playButton);
            firstCard = (CardView) itemView.findViewById(R.id.card_view);
            secondCard = (CardView) itemView.findViewById(R.id.card_view2);
            secondImage = (ImageView)itemView.findViewById(R.id.imageView2);
            copyrightLayout = (LinearLayout)itemView.findViewById(R.id.copyRightText);
            titleText = (TextView) itemView.findViewById(R.id.titleText);
        }
    }


    /**
     * Fetches one page of news from the URL passed as its only argument and delivers the rows to
     * the adapter on the main thread.
     */
    public class NewsLoadTask extends AsyncTask<String, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // Each page starts a fresh list, which onPostExecute then reads.
            loadedItems = new ArrayList<NewsItem>();
            String json = null;

            JsonFetcher sh = new JsonFetcher();
            // Making a request to url and getting response
            json = sh.fetchContent(arg0[0]);

            // A null response leaves loadedItems empty, yet onPostExecute still advances page, so
            // that page is not requested again.
            if (json != null) {
                JSONObject  jsonObject;
                try {
                    jsonObject = new JSONObject(json);
                } catch (JSONException  e) {
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }
                // Items are keyed "0", "1", … in the top-level object, and the loop stops one
                // short of the key count, so with 21 keys it reads "0" through "19"; a missing
                // item key or required field throws, and only that item is skipped.
                for (int i = 0; i < jsonObject.length()-1; i++) {
                    try {
                        JSONObject t = (JSONObject) jsonObject.get("" + i);
                        NewsItem item = new NewsItem();
                        String headline = t.getString("hl1");
                        String subHeadline = t.getString("hl2");
                        String imageUrl = t.getString("img_url");
                        String details = t.getString("dtl");
                        String parentCatId = t.getString("parent_cat_id");
                        String updateTime = t.getString("update_time");
                        String entryTime = t.getString("entry_time");
                        String reporter = t.getString("rpt");
                         String detailUrl = t.getString("dtl_url");
                       String photoCaption = t.getString("tmp_photo_caption");
                       String featuredVideo = "";
                        String videoDis ="";
                        String tagsCopy = "";

                        // The video fields are optional: the first missing one skips the rest of
                        // this block, and those fields keep their empty default.
                        try{
                            videoDis = t.getString("video_dis");
                             featuredVideo = t.getString("featured_video");
                            tagsCopy = t.getString("video_dis");

                        }catch(Exception e){

                            Log.d("",e.getMessage());
                        }


                   // Feed fields go into setters under other names: hl2 as video title, img_url as
                   // operator, dtl as category id, entry_time as parent category id, update_time
                   // as entry time, featured_video as update time, dtl_url as subcategory id, and
                   // so on; binding and the click handler depend on this mapping, so both must
                   // change with it.
                   item.setVideoId(videoDis);
                        item.setTags(tagsCopy);
                   item.setUpdateTime(featuredVideo);
                   item.setSummary(photoCaption);

                        item.setSubcategoryId(detailUrl);
                       item.setParentCategoryId(entryTime);
                      item.setEntryTime(updateTime);
                     item.setEmbedCode(reporter);
                   item.setCoverPhoto(parentCatId);
                   item.setRating(headline);
                  item.setVideoTitle(subHeadline);
                         item.setOperator(imageUrl);
                   item.setCategoryId(details);
                        loadedItems.add(item);
                        publishProgress();
                    } catch (JSONException  e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.e("tag", "Couldn't get json from server.");

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loading = false;
            page++;
            items.addAll(loadedItems);
            notifyDataSetChanged();
        }
    }


}
