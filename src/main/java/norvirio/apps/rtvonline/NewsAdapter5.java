/*
 * Shows news items as animated cards in a RecyclerView and grows the list page by page. Binding
 * fills each card from its item and gives position 0 a featured layout. Binding the last row
 * starts a NewsLoadTask, and its onPostExecute appends the fetched page, advances pageNumber and
 * clears the loading flag that was set before the task ran. Tapping a card builds an HTML article
 * page from the item and opens it in SlidingWebViewActivity, publishing the whole list through
 * AppState. The items, loading and pageNumber fields are shared between binding and the task.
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

import com.mcc.RTV.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsAdapter5 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Highest position animated so far. Each bound position is compared with it to pick the slide
     * direction.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Holds the page parsed by the latest NewsLoadTask. It is reassigned on the background thread
     * and read in onPostExecute on the main thread.
     */
    public ArrayList<NewsItem> newItems = new ArrayList<>();
    private String placeholderUrl = "file:///android_res/drawable/company_credit_logo.png";
    /**
     * Backing list. onPostExecute appends to it in place, and a click hands the same reference to
     * AppState.selectedNews.
     */
    private ArrayList<NewsItem> items;
    private Context context;

    /**
     * Next page to request. It starts at 2 and rises by one after each load, and paging stops once
     * it passes 33.
     */
    int pageNumber=2;
    /**
     * True from the moment a load starts until its onPostExecute runs, so repeated binds of the
     * last row start only one request.
     */
    private boolean loading = false;
    private String htmlContent;
    /**
     * Overwritten on every bind. The click listener uses a final copy taken at bind time, not this
     * field.
     */
    private String formattedDate;
    /**
     * Shared by binding and by clicks. Each click reloads it from the tapped item before building
     * the HTML.
     */
    private  String reporter;

    public NewsAdapter5(ArrayList<NewsItem> items, Context context) {
        this.items = items;
        this.context = context;
        String.format("<img src=\"%s\" />", placeholderUrl);
    }

    /**
     * Reads a "yyyy-MM-dd HH:mm:ss" timestamp and rewrites it as "dd MMM yyyy HH:mm" with bn-BD
     * month names. It throws ParseException when the text does not match. Both formatters work in
     * the default time zone, so the clock time is not shifted.
     */
    private String parseDate(String rawDate) throws ParseException {

        // The input format
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = parser.parse(rawDate);

        // The output format
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        // Set the time zone to get the correct time
        formatter.setTimeZone(TimeZone.getDefault());

        return formatter.format(date);
    }

//固定的英文转成bengali 数字
    public String toBengaliDigits(String str) {
        // Replaces each ASCII digit one at a time with the matching Bengali digit and leaves other
        // characters alone. For example, "45" becomes "৪৫".
        str = str.replace("0", "০");
        str = str.replace("1", "১");
        str = str.replace("2", "২");
        str = str.replace("3", "৩");
        str = str.replace("4", "৪");
        str = str.replace("5", "৫");
        str = str.replace("6", "৬");
        str = str.replace("7", "৭");
        str = str.replace("8", "৮");
        str = str.replace("9", "৯");
        return str;
    }

//传入新闻内容信息
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        final NewsViewHolder holder2 = (NewsViewHolder) holder;
        final TextView txtName = holder2.titleView;
        final TextView txtVersion = holder2.dateView;
        final ImageView imageView = holder2.thumbnailView;
        final ImageView play = holder2.playButton;
        // The title shown comes from getVideoTitle, which the load task fills from the hl2 field.
        txtName.setText(items.get(position).getVideoTitle());
        String coverPhoto = items.get(position).getCoverPhoto();
        final String tags = items.get(position).getEmbedCode();
        final String image = items.get(position).getOperator();
        final String category_id = items.get(position).getCategoryId();
        final String summary = items.get(position).getSummary();
        final String videoId = items.get(position).getVideoId();
        final LinearLayout copyRightText = holder2.copyrightLayout;
        final FrameLayout topCard = holder2.topCard;
        final FrameLayout topCard2 = holder2.featuredCard;
        final ImageView featuredImage = holder2.featuredImage;
        final TextView featuredTitle = holder2.featuredTitle;

        // getUpdateTime holds the featured_video value that the load task stores.
        reporter = items.get(position).getUpdateTime();
        try {

            // Moving forward, for example binding 6 after 5, slides the card up from the bottom.
            // Binding an earlier position, such as 3 after 5, drops it from the top. Animation
            // errors are only logged.
            Animation animation = AnimationUtils.loadAnimation(context, (position > this.lastAnimatedPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            holder.itemView.startAnimation(animation);

            this.lastAnimatedPosition = position;
        } catch (Exception ex) {

            String val = ex.getMessage();

            Log.d("", val);
        }


        // getVideoId holds video_dis, and only the text "1" (in any case) shows the play icon.
        if (videoId.equalsIgnoreCase("1")){
            play.setVisibility(View.VISIBLE);
        }

        // The first row swaps the normal card for the featured card and loads the item's image
        // into it. fit() scales the image to the view's size, and load errors are ignored.
        if (position == 0) {
            topCard.setVisibility(View.GONE);
            topCard2.setVisibility(View.VISIBLE);
            copyRightText.setVisibility(View.GONE);
            featuredTitle.setText(items.get(position).getVideoTitle());

            try {
                com.squareup.picasso.Picasso app = null;
                // Picasso.with is static, so calling it through the null variable still resolves
                // on the class.
                com.squareup.picasso.RequestCreator request = app.with(context).load(image);
                request.fit();
                request.into(featuredImage);
            } catch (Exception e) {
            }

        } else {

            // Every other row shows the normal card.
            topCard2.setVisibility(View.GONE);
            topCard.setVisibility(View.VISIBLE);
            copyRightText.setVisibility(View.GONE);

        }

//载入下一页
        if (position == items.size() - 1 && pageNumber <= 33) {

            topCard.setVisibility(View.GONE);
            topCard2.setVisibility(View.GONE);
            copyRightText.setVisibility(View.VISIBLE);

            if (!loading) {
                loading = true;
                // The page number is the only part of the request that changes between loads.
                new NewsAdapter5.NewsLoadTask().execute("https://www.news-portal.example/api/?type=news&page="+pageNumber+"&cat_id=24&key=YOUR_API_KEY");
            }


        }
            // tags holds the rpt value, and it must be non-null for this call. Either branch loads
            // the item's image URL into the thumbnail and drops any load error.
            if(!tags.equalsIgnoreCase("")){

                try {
                    com.squareup.picasso.Picasso imageLoader = null;
                    imageLoader.with(context).load(image).into(imageView);
                } catch (Exception e) {
                }

            }else{
                try {
                    com.squareup.picasso.Picasso imageLoader = null;
                    imageLoader.with(context).load(image).into(imageView);
                } catch (Exception e) {
                }
            }

        try {
            // getParentCategoryId holds the entry_time string, so the shown date is the entry time
            // written in Bengali digits. An unparseable value leaves the date text empty.
            formattedDate = parseDate(items.get(position).getParentCategoryId());
            formattedDate = toBengaliDigits(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            formattedDate = "";
        }

        txtVersion.setText(formattedDate);
        // A final copy, so the click listener shows the date computed for this row even after
        // later binds overwrite formattedDate.
        final String itemPublishedTime = formattedDate;

        String entryTime = "";
        try {
            // getEntryTime holds update_time. If parsing fails, entryTime stays empty.
            entryTime = parseDate(items.get(position).getEntryTime());

        } catch (ParseException e) {
            e.printStackTrace();

        }


        // getSubcategoryId holds dtl_url, which is passed to the viewer as "SURL".
        final String url = items.get(position).getSubcategoryId();

        // The listener keeps the bound position and reads the item at that index when tapped, not
        // when bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Per the load task's mapping, messageVideo is rpt, messageImage is img_url,
                // categoryId is the dtl body, and messageSummary is tmp_photo_caption.
                final String messageId = items.get(position).getVideoId();
                final String messageTitle = items.get(position).getVideoTitle();
                final String messageDetail = items.get(position).getCoverPhoto();
                final String messageVideo = items.get(position).getEmbedCode();
                final String messageImage = items.get(position).getOperator();
                final String categoryId = items.get(position).getCategoryId();
                final String messageSummary = items.get(position).getSummary();
                reporter = items.get(position).getUpdateTime();

                // There are three page layouts. A non-empty featured_video value is placed under
                // the rpt line and no image is added. When the value is empty or null, the image
                // URL goes into an img tag and the body is wrapped in a div that hides horizontal
                // overflow. Each layout puts the font-face stylesheet, sized from the text_size
                // and title_size resources, at both ends.
                if (reporter != null){

                    if (!reporter.equalsIgnoreCase("") ) {
                        // The regex renames every style attribute in the body, so
                        // style="color:red" becomes style1="color:red" and the injected stylesheet
                        // governs instead.
                        htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>" +
                                "<div><div class='row'><h2 style='font-size:" + context.getResources().getString(R.string.title_size) + "'>" + messageTitle + "</h2>" +
                                "<strong>প্রকাশ :</strong>" + itemPublishedTime + "<br/>" + messageVideo + "<br/>" + reporter+"<br/><br/><center> " + messageSummary + "</center> " + categoryId.replaceAll("\\bstyle(?=\\s*=)", "style1") +
                                "</div></div></div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>";
                    }
                    else {
                        htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>" +
                                "<div><div class='row'><h2 style='font-size:" + context.getResources().getString(R.string.title_size) + "'>" + messageTitle + "</h2>" +
                                "<strong>প্রকাশ :</strong>" + itemPublishedTime + "<br/>" + messageVideo + "<br/>" + "<img style='width:100%' src='" + messageImage + "'>" + "<div style='overflow-x:hidden;'><br/><br/><center> " + messageSummary + "</center> " + categoryId.replaceAll("\\bstyle(?=\\s*=)", "style1") +
                                "</div></div></div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>";
                    }
                }
                else {
                htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>" +
                        "<div><div class='row'><h2 style='font-size:" + context.getResources().getString(R.string.title_size) + "'>" + messageTitle + "</h2>" +
                        "<strong>প্রকাশ :</strong>" + itemPublishedTime + "<br/>" + messageVideo + "<br/>" + "<img style='width:100%' src='" + messageImage + "'>" + "<div style='overflow-x:hidden;'><br/><br/><center> " + messageSummary + "</center> " + categoryId.replaceAll("\\bstyle(?=\\s*=)", "style1") +
                        "</div></div></div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>";
                }

                // The viewer gets the HTML as "URL", the detail link as "SURL", the tapped index
                // as "lposition" and a feed address as "rurl". The whole list is published through
                // AppState.selectedNews by reference, not as an extra.
                Intent openNews = new Intent(context, SlidingWebViewActivity.class);
                openNews.putExtra("URL", htmlContent);
                openNews.putExtra("SURL", url);
                openNews.putExtra("lposition", position);
                AppState.selectedNews = items;
                openNews.putExtra("rurl", "https://www.news-portal.example/json-feed/bangladesh.json");
                try {
                    // Failures to launch the viewer are only logged.
                    v.getContext().startActivity(openNews);
                } catch (Exception e) {
                    Log.d("msg", e.getMessage());
                }
            }
        });



    }

//得到viewHolder信息
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout, card_layout2, serves every view type. Each holder carries both the normal
        // and the featured card, and binding picks which one to show.
        View v_normal = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout2, parent, false);

        return new NewsViewHolder(v_normal);

    }


//得到定位
    @Override
    public int getItemViewType(int position) {

        // Every position is its own view type, so RecyclerView only hands a recycled holder back
        // to the same position.
        return position;
    }

//获取所有item的长度
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    /**
     * Looks up the views of card_layout2 once per holder so that binding reads them from fields.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView dateView;
        ImageView thumbnailView ;
        ImageView playButton;
        CardView topCard;
        CardView featuredCard;
        ImageView featuredImage;
        LinearLayout copyrightLayout;
        TextView featuredTitle;

        public NewsViewHolder(View itemView) {

            super(itemView);
            titleView = itemView.findViewById(R.id.textViewName) ;
            dateView = itemView.findViewById(R.id.textViewVersion) ;
            thumbnailView = itemView.findViewById(R.id.imageView) ;
            playButton = itemView.findViewById(R.id.playButton) ;
            topCard = itemView.findViewById(R.id.card_view);
            featuredCard = itemView.findViewById(R.id.card_view2);
            featuredImage = itemView.findViewById(R.id.imageView2);
            copyrightLayout = itemView.findViewById(R.id.copyRightText);
            featuredTitle = itemView.findViewById(R.id.titleText);
        }
    }


    // Loads the next page of news and appends it to the list
    public class NewsLoadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Each page starts a fresh list, which onPostExecute then reads.
            newItems = new ArrayList<NewsItem>();
            // Fetches the raw text for the URL passed to execute. A null result is logged and
            // yields an empty page.
            JsonFetcher jsonFetcher = new JsonFetcher();
            String content = jsonFetcher.fetchContent(params[0]);

            if (content != null) {
                JSONObject json;
                try {
                    // Text that is not a JSON object ends the task with an empty page, which
                    // onPostExecute still applies.
                    json = new JSONObject(content);
                } catch (JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }
                // Items sit under the string keys "0", "1" and so on. The loop reads length()-1 of
                // them, so an object with 11 keys yields keys "0" through "9". A missing entry
                // throws JSONException, and only that item is skipped.
                for (int i=0; i<json.length()-1; i++)
                {
                    try {
                        JSONObject jsonObj = (JSONObject) json.get("" + i);
                        NewsItem newsItem = new NewsItem();

                        // Each of these fields is required, and if any one is absent the whole
                        // item is skipped.
                        String headline = jsonObj.getString("hl1");//hl1
                        String subHeadline = jsonObj.getString("hl2");//hl2
                        String imageUrl = jsonObj.getString("img_url");//img
                        String details = jsonObj.getString("dtl");//dtl
                        String parentCatId = jsonObj.getString("parent_cat_id");//cat id
                        String updateTime = jsonObj.getString("update_time");//update time
                        String entryTime = jsonObj.getString("entry_time");//entry time
                        String reporter = jsonObj.getString("rpt");
                        String detailUrl = jsonObj.getString("dtl_url");//detail url
                        String photoCaption = jsonObj.getString("tmp_photo_caption");//temp caption
                        String videoDis = "";
                        String featuredVideo = "";
                        String videoId = "";


                       // The video fields are optional. If video_dis is missing, all three stay
                       // empty. If only featured_video is missing, videoDis keeps its value while
                       // the other two stay empty.
                       try {
                           videoDis = jsonObj.getString("video_dis");
                           featuredVideo = jsonObj.getString("featured_video");
                           videoId = jsonObj.getString("video_dis");
                       }catch (Exception ex) {
                           Log.d("", ex.getMessage());
                        }

                        // Setter names do not match the JSON fields, and the adapter relies on
                        // this exact pairing. For example, entry_time is read back through
                        // getParentCategoryId and hl2 through getVideoTitle, so changing a pair
                        // here changes what each card shows.
                        newsItem.setVideoId(videoDis);
                        newsItem.setTags(videoId);
                        newsItem.setUpdateTime(featuredVideo);
                        newsItem.setSummary(photoCaption);
                        newsItem.setSubcategoryId(detailUrl);
                        newsItem.setParentCategoryId(entryTime);
                        newsItem.setEntryTime(updateTime);
                        newsItem.setEmbedCode(reporter);
                        newsItem.setCoverPhoto(parentCatId);
                        newsItem.setRating(headline);
                        newsItem.setVideoTitle(subHeadline);
                        newsItem.setOperator(imageUrl);
                        newsItem.setCategoryId(details);

                        newItems.add(newsItem);
                        this.publishProgress();


                    } catch (JSONException e) {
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
            // Runs on the main thread after every load, including failed ones, so an empty page
            // still advances pageNumber and clears loading. Notifying the whole data set rebinds
            // the visible rows, and if the last row is bound again the next page is requested.
            loading = false;
            pageNumber = pageNumber  + 1;
            items.addAll(newItems);
            notifyDataSetChanged();

        }
    }
}
