/*
 * Fetches the national-news feed in a NewsLoadTask started from loadNews, which onCreateView calls
 * after finding the views. The task turns the feed's numbered entries into NewsItem objects off
 * the main thread. onPostExecute then replaces newsList, copies the first story's fields into the
 * static header fields, binds the header image, title and list, and builds pageHtml. Tapping the
 * header image or title opens SlidingWebViewActivity with that pageHtml and the feed URL, so a tap
 * shows whatever the most recent load by any instance produced.
 */
package norvirio.apps.rtvonline;

import android.content.Context;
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

/**
 * Lists national news. The first story fills the header image and title, and the rest go into a
 * vertical list. The list and the header fields are static, so every instance shares them; each
 * instance holds its own views.
 */
public class NewsBangladeshFragment extends Fragment {
    public NewsBangladeshFragment() {
        new ArrayList<>();
    }


    /**
     * Replaced by each load in onPostExecute and shared across instances.
     */
    private static ArrayList<NewsItem> newsList = new ArrayList<NewsItem>();
    public RecyclerView recyclerView;
    private ProgressBar loadingSpinner;
    private ImageView topImage;
    private TextView titleText; 
    private static boolean hideHeader;
    public static String subtitle;
    public static String summary;
    /**
     * HTML page for the current header story, rebuilt by each load that finds stories and read by
     * the header click listeners; null until some load has finished with stories.
     */
    public static  String pageHtml;
    public static String headline;
    public static String bodyHtml;
    public static String source;
    public static String caption;
    public static String imageUrl;
    public Context context;
    /**
     * Publish time of the header story with Bengali month names and digits, or empty when its
     * entry time would not parse.
     */
    private static String publishedDate;
    private Button scrollToTopButton;

    private View rootView;
    /**
     * Maps each ASCII digit to the Bengali digit of the same value, so "05 2020" becomes "০৫
     * ২০২০"; every other character passes through.
     */
    public static String toBanglaDigits(String english_numerals)
    {
        String banglaNumber = english_numerals.replace("0", "০");
        banglaNumber = banglaNumber.replace("1", "১");
        banglaNumber = banglaNumber.replace("2", "২");
        banglaNumber = banglaNumber.replace("3", "৩");
        banglaNumber = banglaNumber.replace("4", "৪");
        banglaNumber = banglaNumber.replace("5", "৫");
        banglaNumber = banglaNumber.replace("6", "৬");
        banglaNumber = banglaNumber.replace("7", "৭");
        banglaNumber = banglaNumber.replace("8", "৮");
        banglaNumber = banglaNumber.replace("9", "৯");
        return banglaNumber;
    }
    /**
     * "yyyy-MM-dd HH:mm:ss" in, Bengali month names on a 24-hour clock out.
     */
    private static String formatBanglaDate(String pdate) throws ParseException {
        // A value in any other shape makes parse throw ParseException, which onPostExecute turns
        // into an empty date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date= sdf.parse(pdate);
        SimpleDateFormat pdf = new SimpleDateFormat("dd MMM yyyy HH:mm",new Locale("bn", "BD"));
        pdf.setTimeZone(TimeZone.getDefault());
        return pdf.format(date);
    }
    private void loadNews() { 
        Date currentTime = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        int ampm = cal.get(Calendar.SECOND);

        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        // One story per row; nested scrolling is turned off below so the list scrolls with the
        // enclosing NestedScrollView.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The task starts before the listeners are set, but its onPostExecute runs on the main
        // thread only after this method returns, so the listeners are already in place.
        new NewsLoadTask().execute("https://www.rtvonline.com/json-feed/bangladesh.json");
        recyclerView.setNestedScrollingEnabled(false);


             topImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(getContext(), SlidingWebViewActivity.class);
                    // The page HTML travels as the "URL" extra, along with an empty title,
                    // position 0 and the feed URL under "rurl".
                    intent.putExtra("URL", pageHtml);
                    intent.putExtra("ttl", "");
                    intent.putExtra("lposition", 0);
                    intent.putExtra("rurl", "https://www.rtvonline.com/json-feed/bangladesh.json");
                    view.getContext().startActivity(intent);
                }
            });

            // Same intent as the header image, so both header views open the same page.
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), SlidingWebViewActivity.class);
                    intent.putExtra("URL", pageHtml);
                    intent.putExtra("ttl", "");
                    intent.putExtra("lposition", 0);
                    intent.putExtra("rurl", "https://www.rtvonline.com/json-feed/bangladesh.json");
                    view.getContext().startActivity(intent);
                } 
            });
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_bangladesh, container, false);
        // Kept from here for the Picasso request and the adapter in onPostExecute.
        context = this.getContext();
        topImage = rootView.findViewById(R.id.topImage);
        loadingSpinner = rootView.findViewById(R.id.loadingSpinnerId);
        loadingSpinner.getIndeterminateDrawable().setColorFilter(0xff0097d7, PorterDuff.Mode.MULTIPLY);
        titleText  = rootView.findViewById(R.id.titleText);

        final TextView textHeader = rootView.findViewById(R.id.textHeader);

        scrollToTopButton = rootView.findViewById(R.id.scrollToTop);
        final NestedScrollView scrollView = rootView.findViewById(R.id.nestedScrollView);
        loadNews();
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.smoothScrollTo(0, 0);
            }
        });
        return rootView;
    }

    /**
     * Fetches the feed named by its first argument, parses it in doInBackground and publishes the
     * result in onPostExecute on the main thread.
     */
    public class NewsLoadTask extends AsyncTask<String, Void, Void> {
        // Own list, handed to newsList in onPostExecute, so another instance's task cannot fill
        // the list this task's onPostExecute reads. A failed fetch leaves it empty.
        private ArrayList<NewsItem> loaded = new ArrayList<>();
 
        protected void onPreExecute() {
            super.onPreExecute();
            loadingSpinner.setIndeterminate(true);
            // Shown before the fetch; both exits of onPostExecute hide it.
            loadingSpinner.setVisibility(View.VISIBLE);
        }

        protected Void doInBackground(String... arg0) {
            JsonFetcher jsonFetcher = new JsonFetcher();
            String jsonStr = jsonFetcher.fetchContent(arg0[0]);

            // A null body from fetchContent is logged and leaves loaded empty; a body that is not
            // a JSON object returns early the same way.
            if (jsonStr != null) {
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(jsonStr);
                } catch (final JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }
                try {
                    // Stories sit under the keys "0", "1" and so on, and the loop reads one fewer
                    // key than the object holds: an object with 11 keys gives stories "0" to "9".
                    for (int i = 0; i < jsonObj.length()-1; i++) {
                         // A missing numbered key or a missing required field throws
                         // JSONException, caught after the loop, so parsing stops there and
                         // earlier stories are kept.
                         JSONObject c = (JSONObject) jsonObj.get(""+i);
                        NewsItem info = new NewsItem();
                        String headline1 = c.getString("hl1");
                        String headline2 = c.getString("hl2");
                        String imageUrl1  = c.getString("img_url");
                        String detailedInformation = c.getString("dtl");
                        String parentCatId  = c.getString("parent_cat_id");
                        String updatedDate  = c.getString("update_time");
                        String entryTime  = c.getString("entry_time");
                        String reporter  = c.getString("rpt");
                        String detailUrl  =  c.getString("dtl_url");
                        String imageCaption  = c.getString("img_caption");
                        // video fields are optional and stay empty when missing
                        String videoDescription = "";
                        String featuredVideo = "";
                        String videoDescription2 = "";
                        // The three reads run in order and stop at the first missing key: without
                        // "video_dis" all three stay empty, while without "featured_video" only
                        // the first description is set and the second copy stays empty.
                        try {
                            videoDescription = c.getString("video_dis");
                            featuredVideo = c.getString("featured_video");
                            videoDescription2 = c.getString("video_dis");
                        }
                        catch ( Exception e ){
                            Log.d("","Ignore this" );
                        } 
                        // Fields go into setters with unrelated names, and onPostExecute relies on
                        // this mapping: img_url to Operator, dtl to CategoryId, img_caption to
                        // Summary, video_dis to VideoId, hl2 to VideoTitle, rpt to EmbedCode,
                        // parent_cat_id to CoverPhoto, entry_time to ParentCategoryId and
                        // update_time to EntryTime.
                        info.setVideoDescription(videoDescription);
                        info.setVideoId(videoDescription2);
                        info.setUpdateTime(featuredVideo);
                        info.setSummary(imageCaption);
                        info.setSubcategoryId(detailUrl); 
                        info.setParentCategoryId(entryTime); 
                        info.setEntryTime(updatedDate);
                        info.setEmbedCode(reporter);
                        info.setCoverPhoto(parentCatId); 
                        info.setRating(headline1);   
                        info.setVideoTitle(headline2); 
                        info.setOperator(imageUrl1);
                        info.setCategoryId(detailedInformation);  
                        loaded.add(info);
                        publishProgress();
                    }

                } catch (final JSONException e) {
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
            // Replaces the shared static list with this task's results; an empty result only hides
            // the spinner and leaves the header views, the adapter and pageHtml as they were.
            newsList = loaded;
            if (newsList.isEmpty()) {
                loadingSpinner.setVisibility(View.GONE);
                return;
            }
            // Header fields come from the first story through the mapping above: image URL, body
            // HTML, caption, and the video description as subtitle. The image URL goes to Picasso
            // unchanged.
            imageUrl = newsList.get(0).getOperator();
            bodyHtml = newsList.get(0).getCategoryId();
            caption = newsList.get(0).getSummary();
            subtitle  = newsList.get(0).getVideoId() ;
            com.squareup.picasso.RequestCreator imgReq = com.squareup.picasso.Picasso.with(context).load(imageUrl);
            imgReq.fit();
            imgReq.into(topImage);

            // The header title is the second headline field, hl2.
            headline = newsList.get(0).getVideoTitle();
            titleText.setText(newsList.get(0).getVideoTitle());
            source = newsList.get(0).getEmbedCode();

            // Holds the story's parent_cat_id value.
            summary  = newsList.get(0).getCoverPhoto(); 


            // An empty reporter field falls back to a fixed desk credit on the page.
            if(source.equalsIgnoreCase("")){
                source = "Rtv Desk";
            }
            // The entry time, kept as ParentCategoryId, becomes the published date with Bengali
            // digits; a ParseException leaves it empty.
            try {
                publishedDate = formatBanglaDate(newsList.get(0).getParentCategoryId());
                publishedDate = toBanglaDigits(publishedDate);
            }
            catch (ParseException ex ){
                ex.printStackTrace();
                publishedDate = "";
            }

            try {
                formatBanglaDate(newsList.get(0).getEntryTime());
            }
            catch (ParseException ex ){
                ex.printStackTrace();
            }

            // The header story is removed before the adapter is built so it is not listed twice.
            if( !hideHeader ){
                newsList.remove(0);
            }
            else{
                // With the header hidden, the first story stays in the list and the header views
                // are removed from the layout.
                topImage.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
            }

            // The adapter gets the static newsList itself, after any removal of the header story.
            RecyclerView.Adapter adapter = new NewsListAdapter(newsList, context);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Renaming every style attribute to "style1" stops the story body's own inline styles
            // from applying. The trailing rule stretches every image to full width.
            pageHtml = "<div class='container'><div class='row'>" +
                    "<h2>"+headline+"</h2>"+
                    "<strong>প্রকাশ :</strong>"+publishedDate+"<br/>"+
                    source+
                    "<br/><img style='width:100%' src='"+imageUrl+"'>" +
                    "<div style='overflow-x:hidden;'>" +
                    "<br/><br/><center> "+  caption +"</center> " + bodyHtml.replaceAll("\\bstyle(?=\\s*=)","style1") +
                    "</div></div></div>" +
                    "<style>img{width:100%}" +
                    " </style>";

            // Hidden once the header, the list and pageHtml are all set.
            loadingSpinner.setVisibility(View.GONE);
        }

    }
}
