/*
 * Shows a sports news feed: onCreateView inflates the layout and finds the views, then initViews
 * sets up the list and starts FeedLoadTask. The task fetches JSON through JsonFetcher on a
 * background thread and parses the numbered entries into NewsItem objects. Back on the main
 * thread, it shows the first article as a header with image and headline, hands every article to a
 * NewsListAdapter, and builds pageHtml for that first article. Tapping the header image or
 * headline opens SlidingWebViewActivity with pageHtml, which stays null until the task has
 * finished.
 */
package norvirio.apps.rtvonline;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mcc.RTV.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsSportsFragment extends Fragment {

    /**
     * Feed address fetched by FeedLoadTask and also passed as the "rurl" extra when the header is
     * tapped.
     */
    private static final String newsUrl = "https://news.example/json-feed/sports.json";
    /**
     * Each instance holds its own views and adapter. onCreateView and onPostExecute assign them.
     */
    private RecyclerView recyclerView;
    /**
     * Stays null until onPostExecute creates a NewsListAdapter from the parsed articles.
     */
    private RecyclerView.Adapter adapter;
    private ImageView topImage;
    private TextView titleText;
    /**
     * Filled by onPostExecute from the first article; pageHtml is the HTML sent as the "URL"
     * extra, so a tap before loading ends sends null.
     */
    public String imageUrl, body, pageHtml, headline;
    public String caption,deskName, reporter;

    /**
     * Replaced with a fresh list once the downloaded text parses as JSON; onPostExecute reads it
     * on the main thread.
     */
    ArrayList<NewsItem> articles = new ArrayList<>();
    private String publishTime, updateTime;
    private Button scrollTopButton;
    /**
     * Made visible in onPreExecute and hidden on every path through onPostExecute.
     */
    ProgressBar loadingSpinner;
    private View rootView;

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and renders it as "dd MMM yyyy HH:mm" with Bengali month names.
     * Both sides use the device time zone, so there is no shift. "HH" is a 24-hour clock, so hour
     * 14, minute 07 prints as 14:07. Any other layout throws ParseException.
     */
    private String formatDate(String timeStr) throws ParseException {
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date formatedTime = targetFormat.parse(timeStr);
        SimpleDateFormat originalFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        originalFormat.setTimeZone(TimeZone.getDefault());
        String businessTime = originalFormat.format(formatedTime);
        return businessTime;
    }


    /**
     * Needs rootView, topImage and titleText already assigned; onCreateView finds them before
     * calling this.
     */
    private void initViews(){

        Date currentTime = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        int second = cal.get(Calendar.SECOND);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // onPostExecute runs later on the main thread, after this method returns, so the
        // RecyclerView already has its layout manager when the adapter is set.
        new FeedLoadTask().execute(newsUrl);

        // Nested scrolling is off so the list scrolls together with the surrounding
        // NestedScrollView instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);

        topImage.setOnClickListener(new View.OnClickListener() {
            // start new Activity
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(getContext(), SlidingWebViewActivity.class);
                // "URL" carries the built HTML, "lposition" 0 refers to the first article, and
                // "rurl" the feed address.
                intent1.putExtra("URL", pageHtml);
                intent1.putExtra("ttl", "");
                intent1.putExtra("lposition", 0);
                intent1.putExtra("rurl", newsUrl);
                v.getContext().startActivity(intent1);
            }
        });

        titleText.setOnClickListener(new View.OnClickListener() {
            // start new Activity
            @Override
            public void onClick(View v) {

                // Same extras as the header image, so a tap on either opens the same page.
                Intent intent1 = new Intent(getContext(), SlidingWebViewActivity.class);
                intent1.putExtra("URL", pageHtml);
                intent1.putExtra("ttl", "");
                intent1.putExtra("lposition", 0);
                intent1.putExtra("rurl", newsUrl);
                v.getContext().startActivity(intent1);
            }
        });

    }

    /**
     * Maps ASCII digits to Bengali digits one by one, leaving all other characters as they are;
     * "09:30" becomes "০৯:৩০".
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



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_sports, container, false);
        getContext();

        topImage = (ImageView) rootView.findViewById(R.id.topImage);
        loadingSpinner = (ProgressBar)rootView.findViewById(R.id.loadingSpinnerId);
        // Tints the spinner by multiplying its drawable with an opaque blue-toned ARGB color.
        loadingSpinner.getIndeterminateDrawable().setColorFilter(0xFF0097D7,
                PorterDuff.Mode.MULTIPLY);

        titleText = (TextView) rootView.findViewById(R.id.titleText);

        TextView textHeader = (TextView) rootView.findViewById(R.id.textHeader);

        NestedScrollView nestedScrollView = (NestedScrollView) rootView.findViewById(R.id.nestedScrollView);
        scrollTopButton = (Button) rootView.findViewById(R.id.scrollToTop);

        // Called only after every view above is found, because it attaches listeners to topImage
        // and titleText and starts the task that uses loadingSpinner.
        initViews();

        scrollTopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scrolls the whole page, header included, since the list itself does not scroll.
                nestedScrollView.smoothScrollTo(0, 0);
            }
        });


        return rootView;
    }




    /**
     * A non-static inner class, so it reads and writes the fragment's fields directly and touches
     * views only in onPreExecute and onPostExecute, which run on the main thread.
     */
    public class FeedLoadTask extends AsyncTask<String,Void,Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingSpinner.setIndeterminate(true);
            loadingSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Only the first URL passed to execute is used.
            String url = strings[0];
            JsonFetcher parser = new JsonFetcher();
            String json = parser.fetchContent(url);

            if (json == null) {
                Log.e("tag", "Couldn't get json from server.");
                // Returning early leaves articles as it was; on a first load that list is empty,
                // so onPostExecute just hides the spinner.
                return null;
            }

            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);
                articles = new ArrayList<>();
            } catch (JSONException e) {
                Log.e("tag", "Couldn't get json from server.");
                return null;
            }

            try {
                // Reads the entries keyed "0", "1" and so on, up to one less than the object's key
                // count minus one; with five top-level keys it reads "0" through "3".
                for (int i = 0; i < jsonObject.length() - 1; i++) {
                    // A missing key throws JSONException, which ends the loop and keeps the
                    // articles added so far.
                    JSONObject news = (JSONObject) jsonObject.get("" + i);

                    NewsItem article = new NewsItem();
                    // Every key from here down to img_caption is required; if one is missing,
                    // getString throws and no further entries are parsed.
                    String hl1 = news.getString("hl1");
                    String hl2 = news.getString("hl2");
                    String img_url = news.getString("img_url");
                    String dtl = news.getString("dtl");
                    String parent_cat_id = news.getString("parent_cat_id");
                    String update_time = news.getString("update_time");
                    String entry_time = news.getString("entry_time");
                    String rpt = news.getString("rpt");
                    String dtl_url = news.getString("dtl_url");
                    String img_caption = news.getString("img_caption");
                    // optional video fields; missing ones fall back to empty strings
                    String video_dis;
                    String video_dis_copy;
                    String featured_video = "";
                    try{
                        video_dis = news.getString("video_dis");
                        try{
                            featured_video = news.getString("featured_video");
                            video_dis_copy = news.getString("video_dis");
                        }catch(Exception e){
                            Log.d("", "Ignore this");
                            video_dis_copy = "";
                        }
                    }catch(Exception e){
                        video_dis = "";
                        Log.d("", "Ignore this");
                        video_dis_copy = "";
                    }


                    // The JSON values go into setters with different names, and onPostExecute
                    // reads them back through the matching getters: getOperator gives img_url,
                    // getCategoryId gives dtl, getSummary gives img_caption, getVideoTitle gives
                    // hl2, getEmbedCode gives rpt, getCoverPhoto gives parent_cat_id,
                    // getParentCategoryId gives entry_time, and getEntryTime gives update_time.
                    article.setVideoId(video_dis);
                    article.setTags(video_dis_copy);
                    article.setUpdateTime(featured_video);
                    article.setSummary(img_caption);
                    article.setSubcategoryId(dtl_url);
                    article.setParentCategoryId(entry_time);
                    article.setEntryTime(update_time);
                    article.setEmbedCode(rpt);
                    article.setCoverPhoto(parent_cat_id);
                    article.setRating(hl1);
                    article.setVideoTitle(hl2);
                    article.setOperator(img_url);
                    article.setCategoryId(dtl);


                    articles.add(article);
                    publishProgress();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);

            // A null context means the fragment is no longer attached; an empty list means the
            // fetch or parse produced nothing. In both cases only the spinner is hidden.
            if (getContext() == null || articles.isEmpty()) {
                loadingSpinner.setVisibility(View.GONE);
                return;
            }

            // The first article alone supplies the header image, headline, body and caption.
            imageUrl = articles.get(0).getOperator();
            body = articles.get(0).getCategoryId();
            caption = articles.get(0).getSummary();
            com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(getContext()).load(imageUrl);
            // fit() resizes the image to topImage's measured size before it is displayed.
            request.fit();
            request.into(topImage);

            headline = articles.get(0).getVideoTitle();
            titleText.setText(articles.get(0).getVideoTitle());

            // The value is rpt, shown under the publish time in pageHtml; an empty value is
            // replaced by "News Desk".
            deskName = articles.get(0).getEmbedCode();
            reporter = articles.get(0).getCoverPhoto();
            if (deskName.equalsIgnoreCase("")) {
                deskName = "News Desk";
            }

            // The adapter receives the whole list, the header article included.
            adapter = new NewsListAdapter(articles, getContext());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // On a parse failure publishTime is left empty.
            try {
                publishTime = formatDate(articles.get(0).getParentCategoryId());
                publishTime=toBengaliDigits(publishTime);
            } catch (ParseException e) {
                e.printStackTrace();
                publishTime = "";
            }

            try {
                // The update time is formatted in the same way but gets no digit conversion.
                updateTime = formatDate(articles.get(0).getEntryTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Every style attribute in the body becomes "style1" before embedding. Headline, caption and
            // image URL are inserted as they are.
            pageHtml = "" +
                    "<div class='container'>" +
                    "<div class='row'><h2>"+headline+"</h2><strong>প্রকাশ :</strong>" +publishTime+"<br/>" +deskName+
                    ""+"<br/>"+
                    "<img style='width:100%' src='" +imageUrl+"'>" +
                    " <div style='overflow-x:hidden;'><br/><br/><center> "+caption+"</center> "+body.replaceAll("\\bstyle(?=\\s*=)", "style1")+"" +
                    "</div></div></div>" +
                    "<style>img{width:100%} </style>";
                    // The spinner is hidden only after the header, list and pageHtml are all in
                    // place.
                    loadingSpinner.setVisibility(View.GONE);

        }

    }


}
