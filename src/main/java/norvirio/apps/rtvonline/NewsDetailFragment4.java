/*
 * Shows one news story from the shared AppState.selectedNews list as styled HTML split across two
 * WebViews, then loads a list of suggested stories below it. onCreateView wires two arrow buttons
 * that jump AppState.viewPager to fixed pages, configures both WebViews and starts ArticleLoadTask
 * on AppState.relatedFeedUrl. ArticleLoadTask fetches and parses that feed in the background, but
 * its onPostExecute renders the item at AppState.storyPosition + 2 of AppState.selectedNews and
 * cuts the HTML at its first closing paragraph tag. It then starts SuggestedLoadTask, which
 * fetches the same URL, parses up to ten items and hands them to a NewsCardAdapter in the
 * suggested RecyclerView. Each task's onPostExecute runs on the UI thread after its background
 * work, so the two fetches run one after the other.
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

public class NewsDetailFragment4 extends Fragment {
    private ArrayList<NewsItem> articles;
    public View rootView;
    public Context context;
    private String htmlContent;
    private WebView webView, secondWebView;
    ProgressBar progressBar;
    private String formattedDate;
    /**
     * Set by textBeforeParagraph and read by textAfterParagraph, so the two calls must run in that
     * order on the same string.
     */
    int paragraphEnd = 0;
    String shareText;
    public String reporterName;
    private ScrollView scrollView;
    private LinearLayout errorLayout;
    private RecyclerView suggestedRecycler;
    private RecyclerView.Adapter suggestedAdapter;
    private ArrayList<NewsItem> suggestedArticles;
    /**
     * Fixed ViewPager page indexes that the right and left arrow buttons jump to.
     */
    private int rightPage = 3;
    private int leftPage = 1;

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" with the US locale and formats the result as "dd MMM yyyy
     * HH:mm" with the bn-BD locale, so seconds are dropped and the month abbreviation comes from
     * that locale; a time of 14:05:09 becomes 14:05. Both formats use the default time zone, so
     * the clock time is not shifted. Input that does not match the pattern throws ParseException
     * to the caller.
     */
    private String formatDate(String time) throws ParseException {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "dd MMM yyyy HH:mm";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, new Locale("bn", "BD"));

        Date date = null;
        String str = null;

        date = inputFormat.parse(time);
        outputFormat.setTimeZone(TimeZone.getDefault());
        str = outputFormat.format(date);

        return str;
    }
    /**
     * Returns everything before the first "</p>" and records that index in paragraphEnd; with no
     * "</p>" it stores -1 and returns the whole string.
     */
    private String textBeforeParagraph(String url)
    {
        paragraphEnd = url.indexOf("</p>");
        if (paragraphEnd < 0) return url;
        return url.substring(0, paragraphEnd);
    }
    /**
     * Skips the four characters of "</p>" at position. For "<p>a</p><p>b</p>", position is 4, the
     * part before is "<p>a", and this returns "<p>b</p>". A negative position returns an empty
     * string, so all content stays in the first part.
     */
    private String textAfterParagraph(String url, int position)
    {
        if (position < 0) return "";
        return url.substring(position + 4);
    }
    private void shareArticle()
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Rtv");
        // shareText is copied from AppState.shareUrl in onCreateView, so the shared text is
        // whatever that field held when the view was created.
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        // Wrapping the intent in a chooser lets the user pick the target app each time.
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_detail_three, container, false);
        context = getContext();
        FloatingActionButton goRightArrow = (FloatingActionButton)rootView.findViewById(R.id.GoRightArrow);
        goRightArrow.setSize(FloatingActionButton.SIZE_MINI);
        goRightArrow.setIcon(R.drawable.goright);
        FloatingActionButton goLeftArrow = (FloatingActionButton)rootView.findViewById(R.id.GoLeftArrow);
        goLeftArrow.setSize(FloatingActionButton.SIZE_MINI);
        goLeftArrow.setIcon(R.drawable.goleft);

        goRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.viewPager.setCurrentItem(rightPage);
            }
        });
        goLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.viewPager.setCurrentItem(leftPage);
            }
        });

        webView = (WebView) rootView.findViewById(R.id.myWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new LinkWebViewClient());
        secondWebView = (WebView) rootView.findViewById(R.id.myWebView2);
        secondWebView.getSettings().setJavaScriptEnabled(true);
        secondWebView.setWebViewClient(new LinkWebViewClient());
        secondWebView.setWebChromeClient(new WebChromeClient());
        scrollView =  (ScrollView)rootView.findViewById(R.id.nestedScrollView);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.noDataFoundMsg);
        shareText = AppState.shareUrl;
        ImageView imageView = rootView.findViewById(R.id.rtvheadlogo);
        progressBar = rootView.findViewById(R.id.loadingSpinnerId);
        ArticleLoadTask articleLoadTask = new ArticleLoadTask();
        // The background fetch starts once per view creation; results reach the views through the
        // task's onPostExecute.
        articleLoadTask.execute(AppState.relatedFeedUrl);
        return rootView;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home is consumed here with no further action.
                return true;
            case R.id.nav_share:
                shareArticle();
                // After sharing, the item still goes on to the superclass handler.
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Fetches the feed, parses its numbered entries into articles, then renders the selected story
     * and starts the suggestions load.
     */
    public class ArticleLoadTask extends AsyncTask<String, Void, Void>
    {

        @Override
        protected Void doInBackground(String... params) {
            JsonFetcher jFetcher = new JsonFetcher();
            String jsonContent = jFetcher.fetchContent(params[0]);
            // A failed fetch is only logged; onPostExecute still runs and renders from
            // AppState.selectedNews.
            if (jsonContent == null) {
                Log.e("tag", "Couldn't get json from server.");
            }
            else {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonContent);
                    articles = new ArrayList<>();
                } catch (JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }
                try {
                    // Reads the keys "0" through length - 2, one fewer than the object's key
                    // count; an object with 11 keys yields items "0" to "9". A missing key or
                    // field throws JSONException, which ends the loop and keeps the items already
                    // added.
                    for (int i = 0; i < jsonObject.length() - 1; i++) {
                        JSONObject news=(JSONObject)  jsonObject.get(i + "");
                        NewsItem newsItem = new NewsItem();
                        String hl1 = news.getString("hl1");
                        String hl2 = news.getString("hl2");
                        String img_url = news.getString("img_url");
                        String entry_time = news.getString("entry_time");
                        String dtl = news.getString("dtl");
                        String dtl_url = news.getString("dtl_url");
                        String update_time = news.getString("update_time");
                        String parent_cat_id = news.getString("parent_cat_id");
                        String rpt = news.getString("rpt");
                        String img_caption = news.getString("img_caption");
                        String video_dis = news.getString("video_dis");

                        // featured_video is optional; when it is absent the item keeps an empty
                        // string here.
                        String entry_date = "";
                        try
                        {
                            entry_date = news.getString("featured_video");
                        }
                        catch(Exception e)
                        {
                            Log.d("", "doInBackground: ");
                        }
                        // Setter names do not match the JSON fields: hl2 goes to the video title,
                        // img_url to the operator, dtl to the category id, featured_video to the
                        // update time, entry_time to the parent category id and img_caption to the
                        // summary. onPostExecute reads a story back through these same getters.
                        newsItem.setVideoId(video_dis);
                        newsItem.setUpdateTime(entry_date);
                        newsItem.setEmbedCode(rpt);
                        newsItem.setRating(hl1);
                        newsItem.setVideoTitle(hl2);
                        newsItem.setOperator(img_url);
                        newsItem.setParentCategoryId(entry_time);
                        newsItem.setEntryTime(update_time);
                        newsItem.setCategoryId(dtl);
                        newsItem.setSubcategoryId(dtl_url);
                        newsItem.setCoverPhoto(parent_cat_id);
                        newsItem.setSummary(img_caption);
                        articles.add(newsItem);
                        publishProgress();
                    }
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
            // Offset by 2 from AppState.storyPosition; storyPosition 3 selects index 5, and a list
            // of 5 or fewer items shows the error layout instead.
            int dataIndex = AppState.storyPosition+2;
            // Replaces the list parsed in doInBackground with the shared selectedNews, so the
            // rendered story comes from that list.
            articles = AppState.selectedNews;
            if(dataIndex < articles.size()) {
                String title = articles.get(dataIndex).getVideoTitle();
                String imageUrl = articles.get(dataIndex).getOperator();
                String subtitle = articles.get(dataIndex).getCategoryId();
                String videoId = articles.get(dataIndex).getVideoId();
                String temp = articles.get(dataIndex).getUpdateTime();
                String createdDate = articles.get(dataIndex).getCoverPhoto();
                reporterName = articles.get(dataIndex).getSummary();
                try {
                    formattedDate = formatDate(articles.get(dataIndex).getParentCategoryId());
                    // The date is converted only when parsing succeeds; on ParseException the raw
                    // entry time is shown with its original digits.
                    formattedDate = toBengaliDigits(formattedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    formattedDate = articles.get(dataIndex).getParentCategoryId();
                }

                // When temp is non-empty it is inserted in place of the headline image; a null or
                // empty value falls back to an img tag with imageUrl.
                if (temp != null) {
                    if (!temp.equalsIgnoreCase("")) {
                        // The style block is written both before and after the body. The
                        // replaceAll renames style attributes in the body, so <p
                        // style="color:red"> becomes <p style1="color:red"> and the story's inline
                        // styles do not override these rules. The lookahead matches "style" only
                        // when an "=" follows after optional spaces, and it leaves the "=" in
                        // place.
                        htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>" +
                                "<div><div class='row'><h2 style='font-size:" + context.getResources().getString(R.string.title_size) + "'>" + title + "</h2>" +
                                "<strong>প্রকাশ :</strong>" + formattedDate + "<br/><br/>" + temp + "<br/><br/><center> "+ reporterName +"</center> " +
                                subtitle.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div></div>" +
                                "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>";
                    } else {
                        htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style><div><div class='row'><h2 style='font-size:" + context.getResources().getString(R.string.title_size) + "'>" + title + "</h2>" +
                                "<strong>প্রকাশ :</strong>" + formattedDate + "<br/><br/><img style='width:100%' src='" + imageUrl + "'><div style='overflow-x:hidden;'>" +
                                "<br/><br/><center> "+reporterName+"</center> " +
                                subtitle.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div></div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>";

                    }
                } else {
                    htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style><div><div class='row'><h2 style='font-size:" + context.getResources().getString(R.string.title_size) + "'>" + title + "</h2>" +
                            "<strong>প্রকাশ :</strong>" + formattedDate + "<br/><br/><img style='width:100%' src='" + imageUrl + "'><div style='overflow-x:hidden;'>" +
                            "<br/><br/><center> "+reporterName+"</center> " +
                            subtitle.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div></div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>";
                }
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new LinkWebViewClient());
                // Everything up to the first "</p>" (title, date and the start of the body) goes
                // to the top WebView and the rest to the second. These two calls must stay in this
                // order because the second reads paragraphEnd, which the first sets.
                String beforeParagraph = textBeforeParagraph(htmlContent);
                String afterParagraph = textAfterParagraph(htmlContent, paragraphEnd);
                webView.loadDataWithBaseURL("", beforeParagraph, "text/html;charset=utf-8", "utf-8", null);
                secondWebView.loadDataWithBaseURL("", afterParagraph, "text/html;charset=utf-8", "utf-8", null);
            }
            else
            {
                // When the index is past the end of the list, the story area is hidden and the
                // no-data message is shown.
                scrollView.setVisibility(View.INVISIBLE);
                errorLayout.setVisibility(View.VISIBLE);
            }
            // Started in both branches, so suggestions load even when no story is shown.
            SuggestedLoadTask suggestedLoadTask = new SuggestedLoadTask();

            suggestedLoadTask.execute(AppState.relatedFeedUrl);
        }
    }

    /**
     * Fetches the related feed again and fills the suggested RecyclerView with up to ten entries.
     */
    public class SuggestedLoadTask extends AsyncTask<String, Void, Void>
    {

        @Override
        protected Void doInBackground(String... params) {
            JsonFetcher jFetcher = new JsonFetcher();
            String jsonContent = jFetcher.fetchContent(params[0]);
            if (jsonContent == null) {
                Log.e("tag", "Couldn't get json from server.");
            } else {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonContent);
                    suggestedArticles = new ArrayList<>();
                } catch (JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }
                try {
                    // Reads the keys "0" to "9"; with fewer entries, the first missing key throws
                    // JSONException and the loop ends with the items parsed so far.
                    for (int i = 0; i < 10; i++) {

                        JSONObject news = (JSONObject) jsonObject.get(i + "");
                        NewsItem newsItem = new NewsItem();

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
                        String video_dis = news.getString("video_dis");

                        newsItem.setVideoId(video_dis);
                        newsItem.setSummary(img_caption);
                        newsItem.setSubcategoryId(dtl_url);
                        newsItem.setParentCategoryId(entry_time);
                        newsItem.setEntryTime(update_time);
                        newsItem.setEmbedCode(rpt);
                        newsItem.setCoverPhoto(parent_cat_id);
                        newsItem.setRating(hl1);
                        newsItem.setVideoTitle(hl2);
                        newsItem.setOperator(img_url);
                        newsItem.setCategoryId(dtl);
                        suggestedArticles.add(newsItem);
                        publishProgress();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is shown on the UI thread before the fetch starts and hidden in
            // onPostExecute.
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Returns if the fragment is no longer attached, leaving the views untouched.
            if (getContext() == null) return;
            suggestedRecycler = (RecyclerView) rootView.findViewById(R.id.suggested_recycler_view);
            ArrayList<NewsItem> newlist = suggestedArticles;
            // A fixed size and disabled nested scrolling let the list scroll with the outer
            // ScrollView.
            suggestedRecycler.setHasFixedSize(true);
            suggestedRecycler.setLayoutManager(new LinearLayoutManager(context));
            suggestedRecycler.setNestedScrollingEnabled(false);
            suggestedAdapter = new NewsCardAdapter(suggestedArticles, getContext());
            suggestedRecycler.setAdapter(suggestedAdapter);
            progressBar.setVisibility(View.GONE);
        }
    }
    /**
     * Replaces each ASCII digit with its Bengali digit, so "12:05" becomes "১২:০৫". The order of
     * the replacements does not matter, because no later replace matches the Bengali digits
     * already inserted.
     */
    public String toBengaliDigits(String createdDate) {
        createdDate = createdDate.replace("0", "০");

        createdDate = createdDate.replace("1", "১");
        createdDate = createdDate.replace("2", "২");
        createdDate = createdDate.replace("3", "৩");
        createdDate = createdDate.replace("4", "৪");
        createdDate = createdDate.replace("5", "৫");
        createdDate = createdDate.replace("6", "৬");
        createdDate = createdDate.replace("7", "৭");
        createdDate = createdDate.replace("8", "৮");
        createdDate = createdDate.replace("9", "৯");
        return createdDate;
    }
}
