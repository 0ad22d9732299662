/*
 * Shows one news story in a pager page together with a list of suggested stories, all loaded by
 * two background tasks that run one after the other. onCreateView wires the arrow buttons and the
 * two WebViews, then starts MainNewsTask. When it finishes, that task takes the story one past
 * AppState.storyPosition from AppState.selectedNews and builds an HTML page from it. It splits
 * that page at its first closing paragraph tag into the two WebViews, then starts
 * SuggestedNewsTask, which fills the recycler with up to ten items from the same feed.
 * leadParagraph and restAfterParagraph share the paragraphEnd field, so they must be called in
 * that order on the same string.
 */
package norvirio.apps.rtvonline;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.mcc.RTV.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailFragment5 extends Fragment {

    /**
     * Made visible and indeterminate by SuggestedNewsTask before its fetch, and hidden again once
     * the suggestion list is attached.
     */
    ProgressBar loadingSpinner;
    private WebView headlineWebView, bodyWebView;
    /**
     * Fixed pager positions that the right and left arrow buttons jump to; nothing in this class
     * changes them.
     */
    private int nextPage = 2;
    private int previousPage = 0;
    private ArrayList<NewsItem> newsItems;
    private ArrayList<NewsItem> suggestedItems;
    private LinearLayout errorLayout;
    private ScrollView contentScroll;
    /**
     * Captured in onCreateView and later used to read the text and title size resources and to
     * build the recycler's layout manager.
     */
    public Context hostContext;
    String shareText;
    private String htmlContent,formattedDate;
    public String centerText;
    /**
     * Written by leadParagraph as the index of the first "</p>", or -1 when there is none, and
     * read back by restAfterParagraph.
     */
    int paragraphEnd=0;
    private RecyclerView suggestedRecycler;
    private RecyclerView.Adapter suggestedAdapter;

    public View rootView;

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and re-renders it as "dd MMM yyyy HH:mm" with Bengali month
     * names. Neither formatter is given a different zone, so the wall-clock time is kept:
     * "2020-03-05 14:07:00" keeps day 05, year 2020 and time 14:07. Input in any other shape
     * throws ParseException, which the caller catches.
     */
    private String formatDate(String inputString) throws ParseException {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = inputFormat.parse(inputString);

        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn","BD"));
        outputFormat.setTimeZone(TimeZone.getDefault());
        String formattedDate = outputFormat.format(date);

        return formattedDate;
    }

    /**
     * Returns the text before the first "</p>", without the tag itself, and records that index as
     * a side effect. For "<p>A</p><p>B</p>" it stores 4 and returns "<p>A". With no "</p>", it
     * returns the whole string.
     */
    private String leadParagraph(String block)
    {
        // everything before the first closing paragraph tag; its position is kept in paragraphEnd
        paragraphEnd = block.indexOf("</p>");
        if (paragraphEnd < 0) return block;
        String leadPara = block.substring(0, paragraphEnd);
        return leadPara;
    }

    private String restAfterParagraph(String block, int paragraphEnd)
    {
        // A negative index means leadParagraph already returned everything, so the second view
        // gets an empty page.
        if (paragraphEnd < 0) return "";
        // Skips the four characters of "</p>". In the example above, it returns "<p>B</p>".
        return block.substring(paragraphEnd+4);
    }

    /**
     * Sends shareText as plain text with the subject "Rtv" through the system chooser, so the user
     * picks the target app.
     */
    private void shareArticle() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = shareText;
        String shareSub = "Rtv";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Maps each ASCII digit to its Bengali digit and leaves every other character alone. For
     * example, "14:07" becomes "১৪:০৭". The order of the replacements does not matter, because no
     * replacement produces an ASCII digit.
     */
    public String toBengaliDigits(String input) {
        String dateDay=input.replace("0", "০");
        dateDay=dateDay.replace("1", "১");
        dateDay=dateDay.replace("2", "২");
        dateDay=dateDay.replace("3", "৩");
        dateDay=dateDay.replace("4", "৪");
        dateDay=dateDay.replace("5", "৫");
        dateDay=dateDay.replace("6", "৬");
        dateDay=dateDay.replace("7", "৭");
        dateDay=dateDay.replace("8", "৮");
        dateDay=dateDay.replace("9", "৯");
        return dateDay;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container; the fragment machinery adds the returned
        // view.
        rootView = inflater.inflate(R.layout.fragment_detail_two, container, false);

        hostContext = getContext();

        FloatingActionButton action2 = (FloatingActionButton) rootView.findViewById(R.id.GoRightArrow);
        action2.setSize(FloatingActionButton.SIZE_MINI);
        action2.setIcon(R.drawable.goright);

        FloatingActionButton action3 = (FloatingActionButton) rootView.findViewById(R.id.GoLeftArrow);
        action3.setSize(FloatingActionButton.SIZE_MINI);
        action3.setIcon(R.drawable.goleft);

        action2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the shared pager, not this fragment, to the fixed position nextPage.
                AppState.viewPager.setCurrentItem(nextPage);
            }
        });

        action3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.viewPager.setCurrentItem(previousPage);
            }
        });


        // The headline view receives the part of the page up to the first closing paragraph tag.
        headlineWebView = (WebView) rootView.findViewById(R.id.myWebView);
        headlineWebView.getSettings().setJavaScriptEnabled(true);
        headlineWebView.setWebViewClient(new LinkWebViewClient());


        // The body view receives everything after that tag, including the trailing style block.
        bodyWebView = (WebView) rootView.findViewById(R.id.myWebView2);
        bodyWebView.getSettings().setJavaScriptEnabled(true);
        bodyWebView.setWebViewClient(new LinkWebViewClient());
        bodyWebView.setWebChromeClient(new WebChromeClient());


        contentScroll = (ScrollView) rootView.findViewById(R.id.nestedScrollView);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.noDataFoundMsg);

        // Taken once when the view is created, so shareArticle sends the value AppState.shareUrl
        // held at that moment.
        shareText = AppState.shareUrl;

        ImageView rtvHeadLogo = (ImageView) rootView.findViewById(R.id.rtvheadlogo);
        loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);
        // The article is built only after this task completes; the suggestion task is chained from
        // its onPostExecute.
        new MainNewsTask().execute(AppState.relatedFeedUrl);

        return rootView;
    }

    /**
     * Home is consumed here and returns true. Share runs shareArticle and then still falls through
     * to the superclass, as do all other items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem i) {
        switch (i.getItemId()){
            case android.R.id.home:
                return true;
            case R.id.nav_share:
                shareArticle();
                break;

        }
        return super.onOptionsItemSelected(i);
    }


    /* Main News Task */
    public  class MainNewsTask extends AsyncTask<String,Void,Void>
    {

        @Override
        protected Void doInBackground(String... params) {

            // The single parameter is the feed URL passed in from onCreateView, despite the
            // variable name.
            final String language = params[0];

            final String jsonString = new JsonFetcher().fetchContent(language);

            // A null result from the fetch is treated like a parse failure: it is logged and the
            // task ends with no items.
            if(jsonString!=null){
                try{
                    JSONObject jsonObject = new JSONObject(jsonString);
                    newsItems = new ArrayList<>();

                    // The top-level object is read by the string keys "0", "1" and so on, and the
                    // loop runs length()-1 times. With 11 keys, items "0" to "9" are read. A
                    // missing or malformed item stops the loop and keeps the items already added.
                    for (int i=0; i<jsonObject.length()-1; i++) {
                        try {
                            //get i th JSON Object
                            JSONObject object = (JSONObject) jsonObject.get(i + "");
                            NewsItem item = new NewsItem();

                            String headLine_1 = object.getString("hl1");
                            String headLine_2 = object.getString("hl2");
                            String image_url = object.getString("img_url");
                            String entry_time = object.getString("entry_time");
                            String category_id = object.getString("dtl");
                            String subcategory_id = object.getString("dtl_url");
                            String update_time = object.getString("update_time");
                            String parent_category_id = object.getString("parent_cat_id");
                            String embeded_code = object.getString("rpt");
                            String summary = object.getString("img_caption");
                            String videoId = object.getString("video_dis");
                            // "featured_video" is optional; when the key is absent the value stays
                            // empty, and onPostExecute then shows the banner image.
                            String featured = "";
                            try{
                                featured = object.getString("featured_video");
                            }
                            catch (Exception e){
                                Log.d("","doInBackground: ");
                            }

                            // JSON fields are stored under setters with different names: hl2 as
                            // video title, img_url as operator, entry_time as parent category id,
                            // dtl as category id, and featured_video as update time. onPostExecute
                            // reads them back through the matching getters.
                            item.setVideoId(videoId);
                            item.setUpdateTime(featured);
                            item.setEmbedCode(embeded_code);
                            item.setRating(headLine_1);
                            item.setVideoTitle(headLine_2);
                            item.setOperator(image_url);
                            item.setParentCategoryId(entry_time);
                            item.setEntryTime(update_time);
                            item.setCategoryId(category_id);
                            item.setSubcategoryId(subcategory_id);
                            item.setCoverPhoto(parent_category_id);
                            item.setSummary(summary);

                            //adding the News
                            newsItems.add(item);

                            publishProgress();
                        }

                        catch (JSONException e) {
                            e.printStackTrace();
                            // Returning here ends the background work early; onPostExecute still
                            // runs afterwards.
                            return null;
                        }
                    }

                }catch (JSONException e){

                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }

            } else {
                Log.e("tag", "Couldn't get json from server.");
                return null;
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

            int position = AppState.storyPosition;
            // The story shown is the one after the selected one. With storyPosition 3, index 4 is
            // used.
            position+=1;

            // The item shown comes from AppState.selectedNews, not from the list parsed in
            // doInBackground.
            newsItems = AppState.selectedNews;
            // With storyPosition 4 and five stories, position 5 is not below the size, so the
            // error layout is shown instead.
            if(position<newsItems.size()) { // This if condition checks if the last news is clicked or not to avoid fore exit

                final String title = newsItems.get(position).getVideoTitle();
                final String banner = newsItems.get(position).getOperator();
                final String body = newsItems.get(position).getCategoryId();
                final String videoID = newsItems.get(position).getVideoId();

                // This value is the stored featured_video string; when non-empty it is placed raw
                // in the page instead of the banner image.
                final String nid = newsItems.get(position).getUpdateTime();
                final String dataUrl = newsItems.get(position).getEmbedCode();


                centerText=newsItems.get(position).getSummary();
                try {
                    // The date comes from entry_time, stored under parentCategoryId.
                    formattedDate = formatDate(newsItems.get(position).getParentCategoryId());
                    formattedDate=toBengaliDigits(formattedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // On a parse failure the raw date string is shown as is, without the Bengali
                    // digit conversion.
                    formattedDate = newsItems.get(position).getParentCategoryId();
                }

                if (nid != null && !nid.equalsIgnoreCase("")) {

                    // Inline style attributes in the body are renamed by the regex, so `<p
                    // style="x">` becomes `<p style1="x">` and only this page's CSS applies. The
                    // style block appears at both ends so that the second WebView, which gets only
                    // the text after the first "</p>", still carries the same CSS.
                    htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + hostContext.getResources().getString(R.string.text_size) + "}</style>" +
                            "<div>"+
                            "<div class='row'>"+
                            "<h2 style='font-size:" + hostContext.getResources().getString(R.string.title_size) + "'>" + title + "</h2>"+
                            "<strong>প্রকাশ :</strong>" + formattedDate +
                            "<br/><br/>"+
                            nid + "<br/><br/>"+
                            "<center> "+ centerText +"</center> "+
                            body.replaceAll("\\bstyle(?=\\s*=)", "style1") +
                            "</div>"+
                            "</div></div>" +
                            "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + hostContext.getResources().getString(R.string.text_size) + "}</style>";

                } else {
                    // Without a featured value, the banner image is shown under the date, and the
                    // rest is wrapped in a div that hides horizontal overflow.
                    htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + hostContext.getResources().getString(R.string.text_size) + "}</style>" +
                            "<div>"+
                            "<div class='row'>"+
                            "<h2 style='font-size:" + hostContext.getResources().getString(R.string.title_size) + "'>" + title + "</h2>"+
                            "<strong>প্রকাশ :</strong>" + formattedDate +
                            "<br/><br/>"+
                            "<img style='width:100%' src='"+banner +"'>"+
                            "<div style='overflow-x:hidden;'>"+
                            "<br/><br/>"+
                            "<center> "+ centerText+"</center> "+
                            body.replaceAll("\\bstyle(?=\\s*=)", "style1") +
                            "</div>"+
                            "</div></div>"+
                            "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + hostContext.getResources().getString(R.string.text_size) + "}</style>";
                }

                // DOM storage is turned on here only for the headline view; the body view keeps
                // the settings from onCreateView.
                headlineWebView.getSettings().setDomStorageEnabled(true);
                headlineWebView.getSettings().setJavaScriptEnabled(true);
                headlineWebView.setWebViewClient(new LinkWebViewClient());
                // Must run before restAfterParagraph, because it sets paragraphEnd, which the next
                // call reads.
                String leadPara=leadParagraph(htmlContent);
                String remaining=restAfterParagraph(htmlContent,paragraphEnd);
                headlineWebView.loadDataWithBaseURL("",leadPara , "text/html;charset=utf-8", "utf-8", null);
                bodyWebView.loadDataWithBaseURL("",remaining , "text/html;charset=utf-8", "utf-8", null);


            }


            else{
                // Reached when there is no next story; the article area is hidden and the no-data
                // message is shown.
                contentScroll.setVisibility(View.INVISIBLE);
                errorLayout.setVisibility(View.VISIBLE);
            }


            // Suggestions are fetched in both branches, so the list appears even when no article
            // could be shown.
            new SuggestedNewsTask().execute(AppState.relatedFeedUrl);

        }
    }

    /* Suggested News AsyncTask */
    public class SuggestedNewsTask extends AsyncTask<String,Void,Void>
    {

        @Override
        protected Void doInBackground(String... params) {

            final String language = params[0];
            final String jsonString = new JsonFetcher().fetchContent(language);

            if(jsonString!=null){
                try{
                    JSONObject jsonObject = new JSONObject(jsonString);
                    suggestedItems = new ArrayList<>();

                    // Reads exactly the keys "0" to "9". If the feed has fewer, the first missing
                    // key throws JSONException and the items read so far are kept.
                    for (int i=0; i<10;i++){
                        try {
                            //get i th JSON Object
                            JSONObject object = (JSONObject) jsonObject.get(i + "");
                            NewsItem item = new NewsItem();

                            String headLine_1 = object.getString("hl1");
                            String headLine_2 = object.getString("hl2");
                            String image_url = object.getString("img_url");
                            String entry_time = object.getString("entry_time");
                            String category_id = object.getString("dtl");
                            String subcategory_id = object.getString("dtl_url");
                            String update_time = object.getString("update_time");
                            String parent_category_id = object.getString("parent_cat_id");
                            String embeded_code = object.getString("rpt");
                            String summary = object.getString("img_caption");
                            String videoId = object.getString("video_dis");


                            // Same field-to-setter mapping as in MainNewsTask, except that there
                            // is no featured_video value here.
                            item.setVideoId(videoId);
                            item.setSummary(summary);
                            item.setSubcategoryId(subcategory_id);
                            item.setParentCategoryId(entry_time);
                            item.setEntryTime(update_time);
                            item.setEmbedCode(embeded_code);
                            item.setCoverPhoto(parent_category_id);
                            item.setRating(headLine_1);
                            item.setVideoTitle(headLine_2);
                            item.setOperator(image_url);
                            item.setCategoryId(category_id);

                            //adding the news to the suggested list
                            suggestedItems.add(item);

                            publishProgress();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                }catch (JSONException e){

                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }

            } else {
                Log.e("tag", "Couldn't get json from server.");
                return null;
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the fetch starts; hidden at the end of onPostExecute.
            loadingSpinner.setIndeterminate(true);
            loadingSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A null context means the fragment is no longer attached, so no views are touched.
            if (getContext() == null) return;

            suggestedRecycler = (RecyclerView) rootView.findViewById(R.id.suggested_recycler_view);

            ArrayList<NewsItem> temp = suggestedItems;

            suggestedRecycler.setHasFixedSize(true);
            suggestedRecycler.setLayoutManager(new LinearLayoutManager(hostContext));
            suggestedRecycler.setNestedScrollingEnabled(false);
            // The adapter gets the list filled in doInBackground, and the current context is used
            // for building the cards.
            suggestedAdapter = new NewsCardAdapter(suggestedItems, getContext());

            //Setting Adapter to RecyclerView
            suggestedRecycler.setAdapter(suggestedAdapter);

            loadingSpinner.setVisibility(View.GONE);

        }
    }

}
