/*
 * Shows a paged news list in a RecyclerView. Position 0 is drawn as a large header card, later
 * rows as regular cards, and the last row as a footer while more pages remain. Binding that last
 * row starts FetchNewsTask, which downloads and parses the next page off the main thread and
 * appends it in onPostExecute. The adapter and the task share the loading flag and the nextPage
 * counter, which keep one request in flight and cap paging. Tapping a row builds an HTML page from
 * the item's fields and opens it in SlidingWebViewActivity, sharing the list through
 * AppState.selectedNews.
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

public class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * This is the caller's list itself, and onPostExecute appends each fetched page to it.
     */
    private ArrayList<NewsItem> items;
    private Context context;
    /**
     * These fields are rewritten on every bind or click. publishedDate holds the date of the row
     * bound last, reporter the "featured_video" value of the row last bound or tapped, and
     * contentHtml the page built by the last click.
     */
    private String publishedDate, contentHtml, reporter, placeholderImageUrl;
    /**
     * The highest position animated so far; -1 makes the first bound row, position 0, count as
     * moving down the list.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Items parsed from the most recent page; doInBackground replaces it for each request and
     * onPostExecute appends it to items.
     */
    public ArrayList<NewsItem> loadedItems = new ArrayList<>();
    /**
     * The next page to request, starting at 2 and raised by one when each fetch completes. Paging
     * stops once it passes 33, so at most pages 2 to 33 are requested.
     */
    int nextPage = 2;
    /**
     * True while a FetchNewsTask is running, so repeated binds of the last row start no second
     * request.
     */
    private boolean loading = false;


    public ArticleAdapter(ArrayList<NewsItem> itemList, Context context ) {
        this.items = itemList;
        this.context = context;
        placeholderImageUrl = "file:///android_res/drawable/company_credit_logo.png";

        String placeholder = String.format("<img src=\"%s\" />", placeholderImageUrl);


    }



    /**
     * Reads a timestamp of the form year-month-day hours:minutes:seconds and rewrites it as day,
     * abbreviated month name, year and hours:minutes in the Bengali (Bangladesh) locale. Both
     * formatters use the default time zone, so the clock time is unchanged. Input in any other
     * form throws ParseException, which the caller turns into an empty date.
     */
    private String parseDate(String date) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date publishedDate = formatter.parse(date);
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn","BD"));
        format.setTimeZone(TimeZone.getDefault());
        String formattedDate = format.format(publishedDate);
        return formattedDate;
    }

    /**
     * Replaces each ASCII digit 0-9 with the Bengali digit of the same value and leaves every
     * other character alone; for example "12:05" becomes "১২:০৫".
     */
    public String toBengaliDigits(String text) {
        return text
                .replace("0", "০")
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

    @Override
    public int getItemCount() {
        return items.size(); // total number of elements in the list
    }
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {

        int itemViewType = getItemViewType(i);


            ArticleViewHolder h = (ArticleViewHolder) viewHolder;
            TextView textViewName = h.textViewName;
            TextView textViewVersion = h.textViewVersion;
            final ImageView imageView = h.imageView;

            ImageView play = h.playButton;

            // Fields are read under the NewsItem names the parser below used: getVideoTitle
            // returns "hl2", getOperator "img_url", getEmbedCode "rpt", getSummary
            // "tmp_photo_caption", getVideoId "video_dis" and getUpdateTime "featured_video".
            textViewName.setText(items.get(i).getVideoTitle());

            String dateline = items.get(i).getCoverPhoto();

            String createdTime = items.get(i).getEmbedCode();
            String imgLink = items.get(i).getOperator();
            String category = items.get(i).getCategoryId();
            final String tags = items.get(i).getSummary();
            final String videoLink = items.get(i).getVideoId();
            LinearLayout copyrightText = h.copyRightText;
            CardView cardView = h.cardView;
            CardView showAdd = h.cardView2;

            ImageView imageView2 = h.imageView2;
            TextView textView4 = h.titleText;


        reporter   = items.get(i).getUpdateTime();
            try {
                // Rows past the last animated position slide up from the bottom, and others slide
                // down from the top. For example, after position 8, binding 9 uses up_from_bottom
                // and binding 5 uses down_from_top, and lastAnimatedPosition then becomes the row
                // just bound.
                Animation animation = AnimationUtils.loadAnimation(context, i > lastAnimatedPosition ? R.anim.up_from_bottom : R.anim.down_from_top);
                viewHolder.itemView.startAnimation(animation);
                lastAnimatedPosition = i;
            } catch (Exception e) {
                Log.d("", e.getMessage());
            }

            // The play icon appears only when the "video_dis" value equals "1", ignoring case.
            if (videoLink.equalsIgnoreCase("1")) {
                play.setVisibility(View.VISIBLE);
            }

        // Determine visibility based on position
        if (i == 0) {
            // First item: Show only textView4 and imageView2
            cardView.setVisibility(View.GONE);
            showAdd.setVisibility(View.VISIBLE);
            copyrightText.setVisibility(View.GONE);
            textView4.setText(items.get(i).getVideoTitle());

            try {
                // fit() scales the image to imageView2's laid-out size. Any exception while
                // building the request is swallowed and leaves the header image unset.
                com.squareup.picasso.RequestCreator imagerequest = com.squareup.picasso.Picasso.with(context).load(imgLink);
                imagerequest.fit();
                imagerequest.into(imageView2);
            } catch (Exception e) {
            }
        }
        else {
            // Other items: Show only cardView and its contents
            showAdd.setVisibility(View.GONE);
            cardView.setVisibility(View.VISIBLE);
            copyrightText.setVisibility(View.GONE);

        }

        // This check runs after the position-0 choice, so on a one-item list the footer replaces
        // the header. Once nextPage exceeds 33, the last row keeps its normal card and no request
        // is made.
        if (i == items.size() - 1 && nextPage <= 33) {
            cardView.setVisibility(View.GONE);
            showAdd.setVisibility(View.GONE);
            copyrightText.setVisibility(View.VISIBLE);


            // Load the next page when the last item is shown
            if (!loading) {
                loading = true;
                // Requests page nextPage of category 24. nextPage only changes in onPostExecute,
                // which is why loading must block further requests until then.
                new FetchNewsTask().execute("https://www.newsportal.example/api/?type=news&page="+nextPage+"&cat_id=24" + "&key=" + "YOUR_API_KEY");
            }
        }


        if (createdTime.equalsIgnoreCase("")) {
        }


            try {
                // Loads the same "img_url" image into the regular card's imageView, without fit(),
                // for every row, including the header and footer rows.
                com.squareup.picasso.RequestCreator myimagerequest = com.squareup.picasso.Picasso.with(context).load(imgLink);
                myimagerequest.into(imageView);

            } catch (Exception e) {

            }






        try {
            // The shown date comes from "entry_time", stored through setParentCategoryId; if it
            // cannot be parsed, the row shows an empty date.
            String bdParsedDate = parseDate(items.get(i).getParentCategoryId());

            publishedDate = toBengaliDigits(bdParsedDate);
        } catch (ParseException e) {
            publishedDate = "";
            e.printStackTrace();
        }
        textViewVersion.setText(publishedDate);
        // Copied into a final local so the click handler uses this row's date, because the
        // publishedDate field is overwritten when the next row binds.
        final String itemPublishedTime = publishedDate;
        try {
            String bdParsedDate = parseDate(items.get(i).getEntryTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The "dtl_url" value, later passed to the detail activity as SURL.
        final String SurlString = items.get(i).getSubcategoryId();

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (final View view){
                // Values are read again from items at click time, using the position i captured
                // when the row was bound.
                final String id = items.get(i).getVideoId();
                final String newsTitle = items.get(i).getVideoTitle();
                final String date = items.get(i).getCoverPhoto();
                final String dateline = items.get(i).getEmbedCode();


                String imgLink = items.get(i).getOperator();
                final String category = items.get(i).getCategoryId();
                final String tags = items.get(i).getSummary();
                reporter   = items.get(i).getUpdateTime();


                // The page layout depends on the "featured_video" value. If it is non-empty, that
                // value goes into the page where the cover image would be; if it is empty or null,
                // the "img_url" picture is shown instead. Every branch then adds the centered
                // caption and the "dtl" body.
                if (reporter != null) {
                    if (!reporter.equalsIgnoreCase("")) {


                        // The stylesheet, written both before and after the content, makes images
                        // full width, keeps iframes inside the page width, loads a font bundled
                        // under the app's asset fonts and takes font sizes from string resources.
                        // The regex renames each style attribute in the body HTML to style1, so <p
                        // style="color:red"> becomes <p style1="color:red"> and its inline style
                        // no longer applies.
                        contentHtml = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi; font-size:" + context.getResources().getString(R.string.text_size) + "}</style><div>" +
                                "<div class='row'><h2 style='font-size:" + context.getResources().getString(R.string.title_size) + "'>" + newsTitle + "</h2><strong>প্রকাশ :</strong>" + itemPublishedTime + "<br/>" + dateline + "<br/>"+reporter+"<br/><br/><center> " + tags + "</center> " + category.replaceAll("\\bstyle(?=\\s*=)", "style1") +
                                "</div></div></div>"+
                                "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>";

                    }
                    else {
                        contentHtml = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style><div>" +
                                "<div class='row'><h2 style='font-size:" + context.getResources().getString(R.string.title_size) + "'>" + newsTitle + "</h2><strong>প্রকাশ :</strong>" + itemPublishedTime + "<br/>" + dateline + "<br/><img style='width:100%' src='" + imgLink + "'><div style='overflow-x:hidden;'><br/><br/><center> " + tags + "</center> " + category.replaceAll("\\bstyle(?=\\s*=)", "style1") +
                                "</div></div></div>"+
                                "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>";

                    }
                }else{
                    // Same page as the empty-value branch, used when getUpdateTime returns null.
                    contentHtml = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style><div>" +
                            "<div class='row'><h2 style='font-size:" + context.getResources().getString(R.string.title_size) + "'>" + newsTitle + "</h2><strong>প্রকাশ :</strong>" + itemPublishedTime + "<br/>" + dateline + "<br/><img style='width:100%' src='" + imgLink + "'><div style='overflow-x:hidden;'><br/><br/><center> " + tags + "</center> " + category.replaceAll("\\bstyle(?=\\s*=)", "style1") +
                            "</div></div></div>"+
                            "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>";

                }
                    // The detail activity receives the built HTML under the key URL, the detail
                    // link under SURL and the tapped position under lposition.
                    Intent intent = new Intent(context,SlidingWebViewActivity.class);
                    intent.putExtra("URL",contentHtml);
                    intent.putExtra("SURL",SurlString);
                    intent.putExtra("lposition",i);
                    // Shares this adapter's own list object, including any pages appended so far,
                    // so the next screen sees the same items by reference.
                    AppState.selectedNews = items;

                // rurl is a fixed JSON feed address, the same for every row.
                intent.putExtra("rurl","https://www.newsportal.example/json-feed/bangladesh.json");
                // A failure to start the activity is only logged, so the tap then has no visible
                // effect.
                try {
                    view.getContext().startActivity(intent);
                }catch (Exception e){
                    Log.d("msg",e.getMessage());
                }
                }


        });

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
            // Every view type inflates the same card_layout2, which holds the header card, the
            // regular card and the footer; onBindViewHolder chooses which of them are visible.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_layout2, viewGroup, false);
            viewHolder = new ArticleViewHolder(view);
        return viewHolder;
    }

    /**
     * Looks up the child views of card_layout2 once per holder, so binding does not repeat
     * findViewById calls.
     */
    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        TextView textViewName, textViewVersion, titleText;
        ImageView imageView, imageView2, playButton;
        CardView cardView, cardView2;
        LinearLayout copyRightText;



        public ArticleViewHolder(View itemView) {
            super(itemView);
            textViewName = itemView.findViewById(R.id.textViewName);
            this.textViewVersion = itemView.findViewById(R.id.textViewVersion);
            imageView = itemView.findViewById(R.id.imageView);

            this.playButton    = itemView.findViewById(R.id.playButton);
            this.cardView   = itemView.findViewById(R.id.card_view);
            this.cardView2   = itemView.findViewById(R.id.card_view2);
            this.imageView2   =  itemView.findViewById(R.id.imageView2);
            this.copyRightText   = itemView.findViewById(R.id.copyRightText);
            this.titleText   = itemView.findViewById(R.id.titleText);

        }
    }

    /**
     * Works in two stages: doInBackground fetches and parses one page on a worker thread, then
     * onPostExecute merges it on the main thread, where changing items and notifying the adapter
     * is allowed.
     */
    public class FetchNewsTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... args) {
            // Each page starts a fresh list, which onPostExecute then reads.
            loadedItems = new ArrayList<>();
            String url = args[0];

            JsonFetcher jsonFetcher = new JsonFetcher();
            // A null result means the download failed; it is logged below and the task finishes
            // with an empty page.
            String jsonString = jsonFetcher.fetchContent(url);

            if (jsonString != null) {
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(jsonString);
                } catch (JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }
                try {
                    JSONObject newsArray = jsonObj;


                    NewsItem newsItem;
                    // The response is an object keyed "0", "1" and so on, and the loop reads keys
                    // "0" through length()-2; with 11 keys it reads "0" to "9". A missing required
                    // field throws JSONException, which ends the loop but keeps the items already
                    // added to loadedItems.
                    for (int i = 0; i < (newsArray.length() - 1); i++) {
                        JSONObject newsObj = (JSONObject) newsArray.get(i + "");
                        newsItem = new NewsItem();
                        String headline = newsObj.getString("hl1");
                        String title = newsObj.getString("hl2");
                        String coverurl = newsObj.getString("img_url");
                        String details = newsObj.getString("dtl");
                        String parentCatId = newsObj.getString("parent_cat_id");
                        String updateTime = newsObj.getString("update_time");
                        String time = newsObj.getString("entry_time");
                        String reporter = newsObj.getString("rpt");
                        String detailedUrl = newsObj.getString("dtl_url");
                        String photoCaption = newsObj.getString("tmp_photo_caption");
                        String feat = "";
                        String linkUrl = "", videoTitle = "", videoDescription = "", videoId = "";
                        // Video fields are optional; without "video_dis" the featured video is skipped
                        try {
                            videoDescription = newsObj.getString("video_dis");
                            // If "video_dis" exists but "featured_video" does not,
                            // videoDescription keeps its value while feat and linkUrl stay empty.
                            feat = newsObj.getString("featured_video");
                            linkUrl = newsObj.getString("video_dis");
                        } catch (Exception e) {
                            Log.d("", e.getMessage());
                        }


                        // The bind and click code depend on this mapping: "video_dis" goes to
                        // VideoId and Tags, "featured_video" to UpdateTime, "entry_time" to
                        // ParentCategoryId, "update_time" to EntryTime, "parent_cat_id" to
                        // CoverPhoto and "hl1" to Rating.
                        newsItem.setVideoId(videoDescription);
                        newsItem.setTags(linkUrl);
                        newsItem.setUpdateTime(feat);
                        newsItem.setSummary(photoCaption);
                        newsItem.setSubcategoryId(detailedUrl);
                        newsItem.setParentCategoryId(time);
                        newsItem.setEntryTime(updateTime);
                        newsItem.setEmbedCode(reporter);
                        newsItem.setCoverPhoto(parentCatId);
                        newsItem.setRating(headline);
                        newsItem.setVideoTitle(title);
                        newsItem.setOperator(coverurl);
                        newsItem.setCategoryId(details);
                        loadedItems.add(newsItem);
                        publishProgress();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("tag", "Couldn't get json from server.");
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // This runs whether or not the download and parse succeeded, so loading is cleared and
            // nextPage advances even when no items arrived.
            loading = false;
            nextPage =nextPage+1;
            items.addAll(loadedItems);
            // Rebinding every row turns the old last row into a normal card and lets the new last
            // row trigger the following page.
            notifyDataSetChanged();
        }
    }

}
