/*
 * Shows one news story as a detail page inside a view pager, with a list of suggested stories
 * under it. onCreateView wires two arrow buttons and two WebViews, then starts ArticleLoadTask on
 * AppState.relatedFeedUrl. Its onPostExecute picks the story at AppState.storyPosition + 3 from
 * AppState.selectedNews and builds one styled HTML document. It splits that document at the first
 * closing paragraph tag and loads the halves into the upper and lower WebViews. Only after that
 * does it start SuggestedLoadTask, which fetches the same feed again and fills the suggested
 * RecyclerView; both tasks write fragment fields in the background and read them in onPostExecute.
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

public class DetailFragment extends Fragment {

    /**
     * Set from getActivity() in onCreateView; onPostExecute uses it for string resources and the
     * layout manager, so it must be assigned before either task finishes.
     */
    public Context context;
    public View rootView;
    ProgressBar loadingSpinner;
    private WebView headlineWebView;
    private WebView detailWebView;
    /**
     * Full styled HTML of the story, built in ArticleLoadTask.onPostExecute; it is always split in
     * two before loading and never loaded whole.
     */
    private String htmlContent;
    private ScrollView scrollView;
    private LinearLayout errorLayout;

    private ArrayList<NewsItem> articles;
    public String reporter;
    /**
     * Copied from AppState.shareUrl when the view is created and sent as the shared text; later
     * changes to AppState.shareUrl reach it only when the view is created again.
     */
    String shareText;
    private String publishedDate;
    /**
     * Position of the first "</p>" found by firstParagraph, or -1 when there is none;
     * afterParagraph reads it, so firstParagraph must run first on the same string.
     */
    int splitIndex=0;
    private RecyclerView suggestedRecyclerView;
    private RecyclerView.Adapter suggestedAdapter;
    private ArrayList<NewsItem> suggestedArticles;
    /**
     * Absolute pager positions the right and left arrow buttons jump to, not offsets from the
     * current page.
     */
    private int rightPage = 4;
    private int leftPage = 2;

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" timestamp and rewrites it as day, abbreviated month name,
     * year and time in the bn-BD locale, dropping the seconds. Both formats use the default time
     * zone, so the clock time is not shifted. Text that does not start with that pattern throws
     * ParseException, and the caller then shows the raw value.
     */
    private String formatDate(String date) throws ParseException {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date expiry = sdf.parse(date);
        sdf = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(expiry);
    }

    /**
     * Returns everything before the first "</p>" and records its position in splitIndex. For
     * "<p>a</p><p>b</p>" the index is 4 and the result is "<p>a"; without any "</p>" the whole
     * string comes back.
     */
    private String firstParagraph(String s) {
        splitIndex  = s.indexOf("</p>");
        if (splitIndex < 0) return s;
        return s.substring(0,splitIndex);
    }

    /**
     * Skips the four characters of "</p>" at i. With i = 4 on "<p>a</p><p>b</p>" it returns
     * "<p>b</p>"; a negative i yields an empty string.
     */
    private String afterParagraph(String s,int i) {
        if (i < 0) return "";
        return s.substring(i+4);
    }

    /**
     * Sends shareText as plain text through the system chooser, so the user picks the target app
     * each time.
     */
    private void shareArticle() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Rtv");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    /**
     * Replaces each ASCII digit with the matching Bengali digit, one digit value per pass. The
     * passes cannot feed into each other because the new characters are not ASCII digits, so
     * "12:05" becomes "১২:০৫". Every other character is left unchanged.
     */
    public String toBengaliDigits(String en) {
        String abn = en;

        abn = abn.replace("0", "০");
        abn = abn.replace("1", "১");
        abn = abn.replace("2", "২");
        abn = abn.replace("3", "৩");
        abn = abn.replace("4", "৪");
        abn = abn.replace("5", "৫");
        abn = abn.replace("6", "৬");
        abn = abn.replace("7", "৭");
        abn = abn.replace("8", "৮");
        abn = abn.replace("9", "৯");

        return abn;
    }

    /**
     * Inflates the layout, keeps references to every view the tasks later touch, and only then
     * starts the story load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_detail_four, container, false);
        context = getActivity();
        FloatingActionButton rightArrow = (FloatingActionButton)rootView.findViewById(R.id.GoRightArrow);
        rightArrow.setSize(FloatingActionButton.SIZE_MINI);
        rightArrow.setIcon(R.drawable.goright);
        FloatingActionButton leftArrow = (FloatingActionButton)rootView.findViewById(R.id.GoLeftArrow);
        leftArrow.setSize(FloatingActionButton.SIZE_MINI);
        leftArrow.setIcon(R.drawable.goleft);
        // Both arrows drive the shared AppState.viewPager directly, whatever page is currently
        // showing.
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.viewPager.setCurrentItem(rightPage);
            }
        });
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.viewPager.setCurrentItem(leftPage);
            }
        });

        // The upper WebView shows the headline part of the HTML, with links handled by
        // LinkWebViewClient.
        headlineWebView = (WebView)rootView.findViewById(R.id.myWebView);
        headlineWebView.getSettings().setJavaScriptEnabled(true);
        headlineWebView.setWebViewClient(new LinkWebViewClient());



        detailWebView = (WebView)rootView.findViewById(R.id.myWebView2);
        detailWebView.getSettings().setJavaScriptEnabled(true);
        detailWebView.setWebViewClient(new LinkWebViewClient());
        // Only the lower view, which receives the story body, gets a WebChromeClient.
        detailWebView.setWebChromeClient(new WebChromeClient());


        scrollView = (ScrollView) rootView.findViewById(R.id.nestedScrollView);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.noDataFoundMsg);



        shareText = AppState.shareUrl;
        final ImageView logo = (ImageView)rootView.findViewById(R.id.rtvheadlogo);
        loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);
        // Started last, once scrollView, errorLayout, both WebViews and loadingSpinner have been
        // looked up, because its onPostExecute and the task it starts use them.
        new ArticleLoadTask().execute(AppState.relatedFeedUrl);
        return rootView;
    }

    /**
     * Home is consumed here and returns true at once. Share runs shareArticle and then still
     * passes the item to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            return true;
        } else if (id == R.id.nav_share) {
            shareArticle();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches and parses the feed in the background. On the main thread it then renders one story
     * and chains the suggested-list task.
     */
    public class ArticleLoadTask  extends AsyncTask<String, Void,Void> {
        protected void onPreExecute(){
            super.onPreExecute();
        }

        protected Void doInBackground(String... params){

            // Runs off the main thread; a null response skips parsing entirely and leaves articles
            // as it was.
            String response = new JsonFetcher().fetchContent(params[0]);

            if(response!=null){
                JSONObject object;
                try {
                    object = new JSONObject(response);
                    // The list is replaced only once the response parses as JSON; a parse failure
                    // returns early and keeps the previous list.
                    articles = new ArrayList<NewsItem>();
                }catch (JSONException e){
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }
                try {
                    // The feed is an object keyed "0", "1", and so on, and the loop stops one
                    // short of its key count, so a seven-key object yields at most six items. A
                    // missing key or field throws JSONException, which ends the loop but keeps the
                    // items already added.
                    for (int i = 0; i < object.length()-1; i++) {
                        JSONObject info = (JSONObject) object.get(i + "");
                        NewsItem p = new NewsItem();
                        String hl1 = info.getString("hl1");
                        String hl2 = info.getString("hl2");
                        String img_url = info.getString("img_url");
                        String entry_time = info.getString("entry_time");
                        String dtl = info.getString("dtl");
                        String dtl_url = info.getString("dtl_url");
                        String updateTime = info.getString("update_time");
                        String parentCatId = info.getString("parent_cat_id");
                        String reportedby = info.getString("rpt");
                        String imgCaption = info.getString("img_caption");
                        String videoDis = info.getString("video_dis");
                        String featuredVideo = "";
                        // featured_video is optional: when it is absent the value stays empty
                        // instead of ending the loop.
                        try {
                            featuredVideo = info.getString("featured_video");
                        }catch (Exception e) {
                            Log.d("", "doInBackground: ");
                        }
                        // Values are stored under setters whose names differ from the JSON keys:
                        // hl2 in VideoTitle, img_url in Operator, entry_time in ParentCategoryId,
                        // featured_video in UpdateTime, rpt in EmbedCode and img_caption in
                        // Summary. onPostExecute reads them back through the matching getters.
                        p.setVideoId(videoDis);
                        p.setUpdateTime(featuredVideo);
                        p.setEmbedCode(reportedby);
                        p.setRating(hl1);
                        p.setVideoTitle(hl2);
                        p.setOperator(img_url);
                        p.setParentCategoryId(entry_time);
                        p.setEntryTime(updateTime);
                        p.setCategoryId(dtl);
                        p.setSubcategoryId(dtl_url);
                        p.setCoverPhoto(parentCatId);
                        p.setSummary(imgCaption);
                        articles.add(p);
                        publishProgress();
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }

            }else{
                Log.e("tag", "Couldn't get json from server.");
            }
            return null;
        }

        /**
         * Builds and shows one story on the main thread, or the no-data message, then starts the
         * suggested list.
         */
        protected void onPostExecute(Void result){
            super.onPostExecute(result);


            // Reads from AppState.selectedNews, which replaces the list parsed in the background,
            // at an offset of three from storyPosition. With storyPosition 2 it shows index 5,
            // which needs at least six items; otherwise the error layout is shown.
            int loadArticle = AppState.storyPosition+3;
            articles = AppState.selectedNews;
            if(loadArticle < articles.size()) {
                final String headline = articles.get(loadArticle).getVideoTitle();
                final String img_url = articles.get(loadArticle).getOperator();
                final String fullStory = articles.get(loadArticle).getCategoryId();
                final String academyLink = articles.get(loadArticle).getVideoId();
                final String dtl = articles.get(loadArticle).getUpdateTime();
                final String share = articles.get(loadArticle).getEmbedCode();
                reporter = articles.get(loadArticle).getSummary();

                // The date is shown in Bengali digits when it parses. On ParseException the raw
                // ParentCategoryId value is shown unconverted.
                try {
                    publishedDate = formatDate(articles.get(loadArticle).getParentCategoryId());
                    publishedDate = toBengaliDigits(publishedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    publishedDate = articles.get(loadArticle).getParentCategoryId();
                }

                // A non-empty UpdateTime value is placed where the image would go. When it is null
                // or empty the story shows the img_url image instead, and those two fallback
                // branches build the same HTML.
                if(dtl!=null) {
                    if (!dtl.equalsIgnoreCase("")) {
                        // The style block is written both before and after the body. After the
                        // split, the first copy stays in the upper half and the second lands in
                        // the lower half, so both WebViews get the font and sizes. The regex
                        // renames style attributes in the story body, turning <p
                        // style="color:red"> into <p style1="color:red">, so those inline styles
                        // stop applying.
                        htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style><div><div class='row'><h2 style='font-size:" + context.getResources().getString(R.string.title_size) + "'>" + headline + "</h2><strong>প্রকাশ :</strong>" + publishedDate + "<br/><br/>" + dtl + "<br/><br/><center> " + reporter + "</center> " + fullStory.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div></div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>";
                    } else
                        htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style><div><div class='row'><h2 style='font-size:" + context.getResources().getString(R.string.title_size) + "'>" + headline + "</h2><strong>প্রকাশ :</strong>" + publishedDate + "<br/><br/><img style='width:100%' src='" + img_url + "'><div style='overflow-x:hidden;'><br/><br/><center> " + reporter + "</center> " + fullStory.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div></div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>";
                }else
                    htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style><div><div class='row'><h2 style='font-size:"+context.getResources().getString(R.string.title_size)+"'>"+headline+"</h2><strong>প্রকাশ :</strong>"+publishedDate+"<br/><br/><img style='width:100%' src='"+img_url+"'><div style='overflow-x:hidden;'><br/><br/><center> "+reporter+"</center> "+fullStory.replaceAll("\\bstyle(?=\\s*=)","style1") +"</div></div></div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style>";

                // The upper view's DOM storage, JavaScript and client are set again here, in
                // addition to the settings from onCreateView.
                headlineWebView.getSettings().setDomStorageEnabled(true);
                headlineWebView.getSettings().setJavaScriptEnabled(true);
                headlineWebView.setWebViewClient(new LinkWebViewClient());
                // the first paragraph goes to the upper view, the rest to the lower one
                String half1 = firstParagraph(htmlContent);
                // Relies on splitIndex from the call above, so these two lines must stay in this
                // order. With no "</p>" in the HTML, the upper view gets everything and the lower
                // view an empty page.
                String half2 = afterParagraph(htmlContent,splitIndex);
                // An empty base URL and null history URL; the MIME type and encoding both declare
                // UTF-8 so the Bengali text decodes correctly.
                headlineWebView.loadDataWithBaseURL("", half1, "text/html;charset=utf-8", "utf-8",null);
                detailWebView.loadDataWithBaseURL("", half2, "text/html;charset=utf-8", "utf-8",null);

            }else {
                // No story at that position: the content is hidden but keeps its space, and the
                // no-data message is shown.
                scrollView.setVisibility(View.INVISIBLE);
                errorLayout.setVisibility(View.VISIBLE);
            }


            // Started in both branches and only after the story step, so the suggested list never
            // loads before it; it fetches the same URL a second time.
            new SuggestedLoadTask().execute(AppState.relatedFeedUrl);


        }

    }

    /**
     * Shows the spinner, fetches the feed again, and fills the suggested RecyclerView with up to
     * ten items.
     */
    public class SuggestedLoadTask  extends AsyncTask<String, Void,Void> {
        protected void onPreExecute(){
            super.onPreExecute();
            // Indeterminate because the task reports no measurable progress.
            loadingSpinner.setIndeterminate(true);
            loadingSpinner.setVisibility(View.VISIBLE);
        }

        protected Void doInBackground(String... params){

            String response = new JsonFetcher().fetchContent(params[0]);

            if(response!=null){
                JSONObject object;
                try {
                    object = new JSONObject(response);
                    suggestedArticles = new ArrayList<NewsItem>();
                }catch (JSONException e){
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }
                try {
                    // Reads exactly keys "0" to "9". If the feed has fewer, the first missing key
                    // throws and the list keeps the items before it, so six entries give six
                    // suggestions.
                    for (int i = 0; i < 10; i++) {
                        JSONObject info = (JSONObject) object.get(i + "");
                        NewsItem p = new NewsItem();
                        String hl1 = info.getString("hl1");
                        String hl2 = info.getString("hl2");
                        String img_url = info.getString("img_url");
                        String dtl = info.getString("dtl");
                        String parentCatId = info.getString("parent_cat_id");
                        String updateTime = info.getString("update_time");
                        String entryTime = info.getString("entry_time");
                        String rptBy = info.getString("rpt");
                        String dtl_url = info.getString("dtl_url");
                        String img_caption = info.getString("img_caption");
                        String videoDis = info.getString("video_dis");
                        p.setVideoId(videoDis);
                        p.setSummary(img_caption);
                        p.setSubcategoryId(dtl_url);
                        p.setParentCategoryId(entryTime);
                        p.setEntryTime(updateTime);

                        p.setEmbedCode(rptBy);
                        p.setCoverPhoto(parentCatId);
                        p.setRating(hl1);
                        p.setVideoTitle(hl2);
                        p.setOperator(img_url);
                        p.setCategoryId(dtl);
                        suggestedArticles.add(p);
                        publishProgress();
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }

            }else{
                Log.e("tag", "Couldn't get json from server.");
            }
            return null;
        }

        protected void onPostExecute(Void result){
            super.onPostExecute(result);
            // Returns before touching views if the fragment is no longer attached to a context;
            // the spinner then stays as it was.
            if (getContext() == null) return;
            suggestedRecyclerView = (RecyclerView)rootView.findViewById(R.id.suggested_recycler_view);
            ArrayList<NewsItem> info_list = suggestedArticles;
            suggestedRecyclerView.setHasFixedSize(true);
            suggestedRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Nested scrolling is turned off so the list does not run its own nested scroll inside
            // the page.
            suggestedRecyclerView.setNestedScrollingEnabled(false);
            // suggestedArticles is assigned only when the response parses. After a failed fetch
            // the adapter gets the previous list, or null on the first run.
            suggestedAdapter = new NewsCardAdapter(suggestedArticles,getActivity());
            suggestedRecyclerView.setAdapter(suggestedAdapter);
            // Hidden only on this path, after the adapter is set.
            loadingSpinner.setVisibility(View.GONE);
        }
    }


}
