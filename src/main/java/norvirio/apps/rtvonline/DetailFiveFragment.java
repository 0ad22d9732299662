/*
 * Shows one news article in two stacked WebViews plus a list of suggested articles, with buttons
 * that jump the shared pager to fixed pages. onCreateView wires the views and starts
 * ArticleLoadTask, which fetches AppState.relatedFeedUrl. Its onPostExecute, however, renders the
 * item at AppState.storyPosition + 4 from AppState.selectedNews, builds one HTML page and splits
 * it at the first "</p>" across the two WebViews. It then starts SuggestedLoadTask on the same
 * URL, which parses up to ten items into the RecyclerView. The split relies on trimToParagraph
 * setting the shared splitIndex before stripLeadParagraph reads it.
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background tasks write the parse results into fields, and the main thread reads them back in
 * each task's onPostExecute.
 */
public class DetailFiveFragment extends Fragment{

    public View rootView;
    private WebView myWebView;
    private ArrayList<NewsItem> articles;
    private ArrayList<NewsItem> suggestedArticles;
    private RecyclerView suggestedRecyclerView;
    private RecyclerView.Adapter suggestedAdapter;

    ProgressBar loadingSpinner;

    private WebView secondWebView;
    private String htmlContent;
    private LinearLayout emptyLayout;
    private ScrollView nestedScrollView;
    String shareUrl;

    public Context context;
    /**
     * Written by trimToParagraph and passed to stripLeadParagraph; it is -1 when the page has no
     * "</p>".
     */
    int splitIndex = 0;
    /**
     * Pager indices that the right and left buttons jump to; they are fixed and not derived from
     * the current page.
     */
    private int rightPageIndex = 5;
    private int leftPageIndex = 3;
    private String formattedDate;
    /**
     * Caption text of the shown item, read through getSummary and rendered centered above the
     * body.
     */
    public String source;

    /**
     * Reparses a "yyyy-MM-dd HH:mm:ss" string and reprints it as "dd MMM yyyy HH:mm" with bn-BD
     * month names. Both formats use the device default time zone, so the clock time is unchanged
     * and only the layout and month names differ. It throws ParseException when the text does not
     * match, and the caller then shows the raw string.
     */
    private String formatDate(String dateStr) throws ParseException {
        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        // Convert the original date to Date
        Date dateTest = originalFormat.parse(dateStr);

        // Define the desired format with the specified time zone
        SimpleDateFormat desiredFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        TimeZone timeZone = TimeZone.getDefault();
        desiredFormat.setTimeZone(timeZone);

        // Format the date to the desired format
        String desiredDate = desiredFormat.format(dateTest);

        return desiredDate;
    }
    /**
     * Sets the splitIndex field as a side effect, so it must run before stripLeadParagraph. The
     * returned text stops just before the first "</p>". For example, "<p>ab</p>cd" gives index 6
     * and returns "<p>ab". If "</p>" is absent, splitIndex is -1 and the whole text is returned.
     */
    private String trimToParagraph(String htmlContent) {
        splitIndex = htmlContent.indexOf("</p>");
        if (splitIndex < 0) return htmlContent;

        // Get the substring before "</p>"
        String remainingText = htmlContent.substring(0, splitIndex);
        return remainingText;
    }
    /**
     * Returns everything after the "</p>" at splitIndex, skipping its four characters, so the tag
     * itself appears in neither half. For "<p>ab</p>cd" with index 6 it returns "cd". For -1 it
     * returns an empty string, which leaves the whole page in the first view.
     */
    private String stripLeadParagraph(String htmlContent, int splitIndex) {
        if (splitIndex < 0) return "";
        String remainingText = htmlContent.substring(splitIndex+4);
        return remainingText;
    }


    /**
     * Fetches and parses the feed off the main thread, then renders the selected article on the
     * main thread.
     */
    public class ArticleLoadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            String json;
            JsonFetcher jsonFetcher = new JsonFetcher();
            // A null result is treated as a fetch failure and logged below; articles then keeps
            // whatever value it had before.
            json = jsonFetcher.fetchContent(params[0]);
            if (json != null) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(json);
                    // The list is replaced only after the JSON parses, so a malformed response
                    // leaves the old list in place and skips the loop.
                    articles = new ArrayList<>();
                } catch (JSONException e) {
                    // An unparseable body ends the task early, but onPostExecute still runs and
                    // renders from AppState.selectedNews.
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }
                try {
                    final String key_hl1 = "hl1";
                    final String key_hl2 = "hl2";
                    final String key_img_url = "img_url";
                    final String key_entry_time = "entry_time";
                    final String key_dtl = "dtl";
                    final String key_dtl_url = "dtl_url";
                    final String key_update_time = "update_time";
                    final String key_parent_cat_id = "parent_cat_id";
                    final String key_rpt = "rpt";
                    final String key_img_caption = "img_caption";
                    final String key_video_dis = "video_dis";
                    final String key_featured_video = "featured_video";

                    // Items sit under the string keys "0", "1", and so on, and the loop stops at
                    // length()-2. For example, an object with 5 keys yields 4 items. A missing key
                    // throws JSONException, and the outer catch keeps the items added so far.
                    for (int i = 0; i < jsonObject.length()-1; i++){
                        JSONObject item = (JSONObject) jsonObject.get("" + i);
                        NewsItem information = new NewsItem();
                        String hl1 = item.getString(key_hl1);
                        String hl2 = item.getString(key_hl2);
                        String img_url = item.getString(key_img_url);
                        String entry_time = item.getString(key_entry_time);
                        String dtl = item.getString(key_dtl);
                        String dtl_url = item.getString(key_dtl_url);
                        String update_time = item.getString(key_update_time);
                        String parent_cat_id = item.getString(key_parent_cat_id);
                        String rpt = item.getString(key_rpt);
                        String img_caption = item.getString(key_img_caption);
                        String video_dis = item.getString(key_video_dis);

                        String featured_video;
                        // featured_video is optional: any exception while reading it yields an
                        // empty string rather than dropping the item.
                        try{
                            featured_video = item.getString(key_featured_video);
                        }catch (Exception a){
                            Log.d("", "doInBackground: ");
                            featured_video = "";
                        }

                        // Keys go into NewsItem slots with other names; for example,
                        // featured_video goes into updateTime and entry_time into
                        // parentCategoryId. onPostExecute reads them back through the matching
                        // getters, so both sides must change together.
                        information.setVideoId(video_dis);
                        information.setUpdateTime(featured_video);
                        information.setEmbedCode(rpt);
                        information.setRating(hl1);
                        information.setVideoTitle(hl2);
                        information.setOperator(img_url);
                        information.setParentCategoryId(entry_time);
                        information.setEntryTime(update_time);
                        information.setCategoryId(dtl);
                        information.setSubcategoryId(dtl_url);
                        information.setCoverPhoto(parent_cat_id);
                        information.setSummary(img_caption);

                        articles.add(information);
                        this.publishProgress();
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
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The list parsed in doInBackground is replaced just below. The shown article is
            // AppState.selectedNews at currentPosition + 4. For example, position 2 shows index 6.
            int iterate = AppState.storyPosition + 4;

            articles = AppState.selectedNews;
            // An index past the end of the list, including any index on an empty list, shows the
            // no-data layout instead.
            if(iterate < articles.size()){
                String hl2 = articles.get(iterate).getVideoTitle();
                String img_url = articles.get(iterate).getOperator();
                String dtl = articles.get(iterate).getCategoryId();
                String dtl_url = articles.get(iterate).getVideoId();
                String update_time = articles.get(iterate).getUpdateTime();
                String rpt = articles.get(iterate).getEmbedCode();
                source = articles.get(iterate).getSummary();

                try {
                    // The entry time is stored in parentCategoryId. On success its digits are
                    // turned into Bengali digits; on a ParseException the raw string is shown with
                    // its original digits.
                    String originalDate = articles.get(iterate).getParentCategoryId();
                    formattedDate = formatDate(originalDate);
                    formattedDate = toBengaliDigits(formattedDate);



                } catch (ParseException e) {
                    e.printStackTrace();
                    formattedDate = articles.get(iterate).getParentCategoryId();
                }


                // A non-empty update_time holds the featured_video value stored by doInBackground,
                // and it is inserted where the header image would go. An empty or null value falls
                // back to an img tag built from img_url, and those two branches build the same
                // page.
                if (update_time != null){
                    if(!update_time.equalsIgnoreCase("")){
                        // The style block is written at both ends because the page is later cut in
                        // two. The first half keeps the leading copy and the second half keeps the
                        // trailing one. Renaming style attributes to "style1" in dtl turns inline style
                        // attributes into unknown ones, so the injected stylesheet applies
                        // instead.
                        htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size)+ "}</style>" + "<div>"
                                + "<div class='row'>"
                                + "<h2 style='font-size:"+context.getResources().getString(R.string.title_size)+"'>" + hl2 + "</h2>"
                                + "<strong>প্রকাশ :</strong>"+ formattedDate +"<br/><br/>"
                                + update_time
                                + "<br/><br/><center> "+ source +"</center> "+ dtl.replaceAll("\\bstyle(?=\\s*=)" ,"style1")+"" + "</div>" + "</div>" + "</div>"
                                + "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size)+ "}</style>";
                    }else{
                        htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size)+ "}</style>" + "<div>"
                                + "<div class='row'>"
                                + "<h2 style='font-size:"+context.getResources().getString(R.string.title_size)+"'>" + hl2 + "</h2>"
                                + "<strong>প্রকাশ :</strong>"+ formattedDate +"<br/><br/>"
                                + "<img style='width:100%' src='" + img_url + "'>"
                                + "<div style='overflow-x:hidden;'><br/><br/><center> "+ source +"</center> "+ dtl.replaceAll("\\bstyle(?=\\s*=)" ,"style1")+"" + "</div>" + "</div>" + "</div>"
                                + "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size)+ "}</style>";
                    }
                }else{
                    htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size)+ "}</style>" + "<div>"
                            + "<div class='row'>"
                            + "<h2 style='font-size:"+context.getResources().getString(R.string.title_size)+"'>" + hl2 + "</h2>"
                            + "<strong>প্রকাশ :</strong>"+ formattedDate +"<br/><br/>"
                            + "<img style='width:100%' src='" + img_url + "'>"
                            + "<div style='overflow-x:hidden;'><br/><br/><center> "+ source +"</center> "+ dtl.replaceAll("\\bstyle(?=\\s*=)" ,"style1")+"" + "</div>" + "</div>" + "</div>"
                            + "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size)+ "}</style>";
                }

                // DOM storage is enabled only on the first WebView; the second keeps just the
                // settings applied in onCreateView.
                myWebView.getSettings().setDomStorageEnabled(true);
                myWebView.getSettings().setJavaScriptEnabled(true);
                myWebView.setWebViewClient(new LinkWebViewClient());


                // trimToParagraph must run first because it sets splitIndex, which the next call
                // reads. The first half holds the leading style block, headline, date, header and
                // body up to the first paragraph end.
                String firstPart = trimToParagraph(htmlContent);

                String secondPart = stripLeadParagraph(htmlContent, splitIndex);

                myWebView.loadDataWithBaseURL("", firstPart, "text/html;charset=utf-8", "utf-8", null);
                secondWebView.loadDataWithBaseURL("", secondPart, "text/html;charset=utf-8", "utf-8", null);

            }else{
                // INVISIBLE keeps the scroll view's space in the layout while the empty message is
                // shown.
                nestedScrollView.setVisibility(View.INVISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);
            }


            // This runs in both branches and only after the article step finishes, so the two
            // fetches of the same URL happen one after the other.
            new SuggestedLoadTask().execute(AppState.relatedFeedUrl);

        }
    }



    /**
     * Replaces each ASCII digit 0-9 with its Bengali digit character, one pass per digit. The
     * replacements are not ASCII digits, so no character is replaced twice. Other characters,
     * including the bn-BD month names, pass through unchanged.
     */
    public String toBengaliDigits (String number) {
        return number.replace("0", "০")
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
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Home is consumed here with no action. Share runs shareArticle and then still returns the
        // superclass result.
        switch (id) {
            case android.R.id.home:
                return true;
            case R.id.nav_share:
                shareArticle();
                break;
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_detail_five, container, false);

        // Stored for the tasks, which read string resources and build the layout manager through
        // it.
        context = this.getContext();

        FloatingActionButton goRight = rootView.findViewById(R.id.GoRightArrow);
        goRight.setSize(FloatingActionButton.SIZE_MINI);
        goRight.setIcon(R.drawable.goright);

        FloatingActionButton goLeft = rootView.findViewById(R.id.GoLeftArrow);
        goLeft.setSize(FloatingActionButton.SIZE_MINI);
        goLeft.setIcon(R.drawable.goleft);
        // Both buttons go through the shared AppState.viewPager, so it must be set before either
        // is clicked.
        goRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.viewPager.setCurrentItem(rightPageIndex);
            }
        });

        goLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.viewPager.setCurrentItem(leftPageIndex);
            }
        });

        // Both WebViews get JavaScript and LinkWebViewClient here; only the second also gets a
        // WebChromeClient.
        myWebView = (WebView) rootView.findViewById(R.id.myWebView);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebViewClient(new LinkWebViewClient());

        secondWebView = (WebView) rootView.findViewById(R.id.myWebView2);
        secondWebView.getSettings().setJavaScriptEnabled(true);
        secondWebView.setWebViewClient(new LinkWebViewClient());


        secondWebView.setWebChromeClient(new WebChromeClient());


        nestedScrollView = (ScrollView) rootView.findViewById(R.id.nestedScrollView);
        // ArticleLoadTask toggles this layout against the scroll view when the requested index has
        // no item.
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.noDataFoundMsg);

        // The share URL is copied once, when the view is created. Later changes to
        // AppState.shareUrl are not picked up by shareArticle.
        shareUrl = AppState.shareUrl;


        ImageView hln = rootView.findViewById(R.id.rtvheadlogo);


        loadingSpinner =(ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);


        // Started on every view creation, so recreating the view refetches and rerenders the
        // article. Every view the task touches is looked up above, before it starts.
        new ArticleLoadTask().execute(AppState.relatedFeedUrl);
        return rootView;
    }






    /**
     * Fetches the same feed again for the suggestion list, and shows the spinner for the whole
     * run.
     */
    public class SuggestedLoadTask extends AsyncTask<String, Void, Void>{
        @Override
        protected Void doInBackground(String... params) {
            String json;
            JsonFetcher jsonFetcher = new JsonFetcher();
            json = jsonFetcher.fetchContent(params[0]);
            if (json != null){
                JSONObject jsonObject;
                try{
                    jsonObject = new JSONObject(json);
                    suggestedArticles = new ArrayList<>();
                }catch (JSONException e){
                    Log.e("tag","Couldn't get json from server.");
                    return null;
                }
                try{
                    // Reads exactly the keys "0" to "9". A feed with fewer items throws at the
                    // first missing key, and the catch below keeps the items read before it.
                    // Unlike ArticleLoadTask, it does not read featured_video.
                    for (int i=0; i<10; i++){
                        JSONObject item = (JSONObject) jsonObject.get(""+i);
                        NewsItem information = new NewsItem();

                        String hl1 = item.getString("hl1");
                        String hl2 = item.getString("hl2");
                        String img_url = item.getString("img_url");
                        String dtl = item.getString("dtl");
                        String parent_cat_id = item.getString("parent_cat_id");
                        String updateTime = item.getString("update_time");
                        String entry_time = item.getString("entry_time");
                        String rpt = item.getString("rpt");
                        String dtl_url = item.getString("dtl_url");
                        String img_caption = item.getString("img_caption");
                        String video_dis = item.getString("video_dis");

                        information.setVideoId(video_dis);
                        information.setSummary(img_caption);
                        information.setSubcategoryId(dtl_url);
                        information.setParentCategoryId(entry_time);
                        information.setEntryTime(updateTime);
                        information.setEmbedCode(rpt);
                        information.setCoverPhoto(parent_cat_id);
                        information.setRating(hl1);
                        information.setVideoTitle(hl2);
                        information.setOperator(img_url);
                        information.setCategoryId(dtl);



                        suggestedArticles.add(information);
                        this.publishProgress();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }else{
                Log.e("tag","Couldn't get json from server.");
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingSpinner.setIndeterminate(true);
            loadingSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // If the fragment was detached while the fetch ran, it returns before touching any
            // view, and the spinner stays as it was.
            if (getContext() == null) return;
            suggestedRecyclerView = rootView.findViewById(R.id.suggested_recycler_view);
            ArrayList<NewsItem> suggestedArticleItems = suggestedArticles;
            suggestedRecyclerView.setHasFixedSize(true);
            suggestedRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            suggestedRecyclerView.setNestedScrollingEnabled(false); // Disable RecyclerView's nested scrolling
            suggestedAdapter = new NewsCardAdapter(suggestedArticles, getContext());
            suggestedRecyclerView.setAdapter(suggestedAdapter);
            // The spinner is hidden only on this path, after the adapter is set.
            loadingSpinner.setVisibility(View.GONE);
        }
    }


    /**
     * Sends the URL captured in onCreateView as plain text with a fixed subject, through a chooser
     * so the user picks the target app each time.
     */
    private void shareArticle() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Rtv");
        intent.putExtra(Intent.EXTRA_TEXT,shareUrl);
        startActivity(Intent.createChooser(intent, "Share via"));
    }
}
