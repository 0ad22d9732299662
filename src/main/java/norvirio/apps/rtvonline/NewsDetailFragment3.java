/*
 * Shows one news story taken from the shared AppState.selectedNews list, followed by a list of
 * suggested stories. onCreateView wires a left-arrow button to the shared pager, sets up the
 * WebViews and starts DetailLoadTask on AppState.relatedFeedUrl. When that task finishes, it
 * renders the story at AppState.storyPosition + 9 into webView as HTML, then starts
 * SuggestedLoadTask on the same URL. SuggestedLoadTask parses up to ten feed items and binds them
 * to a RecyclerView, showing the spinner while it runs.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailFragment3 extends Fragment
{
    /**
     * Made visible in SuggestedLoadTask.onPreExecute and hidden at the end of its onPostExecute;
     * the early return for a detached fragment leaves it as it is.
     */
    ProgressBar loadingSpinner;
    /**
     * Set in onCreateView; DetailLoadTask reads text sizes through it and SuggestedLoadTask hands
     * it to the layout manager, so both tasks rely on onCreateView having run first.
     */
    public Context context;
    public View rootView;
    /**
     * Copied from AppState.shareUrl when the view is created, so a later change to
     * AppState.shareUrl reaches the share intent only after the view is recreated.
     */
    String shareText;
    /**
     * Filled by DetailLoadTask's background parse, then reassigned to AppState.selectedNews in
     * onPostExecute, which is the list the shown story comes from.
     */
    private ArrayList<NewsItem> newsItems;
    private ArrayList<NewsItem> suggestedItems;
    private LinearLayout noDataLayout;
    /**
     * Caption of the shown story (read through getSummary), centred above the article body.
     */
    public String credit;
    private RecyclerView suggestedRecycler;
    private RecyclerView.Adapter suggestedAdapter;
    private WebView webView;
    private WebView secondWebView;
    private String htmlContent;
    private String publishedDate;
    private ScrollView scrollView;
    /**
     * Pager page index that the left-arrow button jumps to.
     */
    private int leftArrowTargetPage = 8;


    /**
     * Parses a timestamp in yyyy-MM-dd HH:mm:ss form and rewrites it as day, abbreviated month,
     * year, hour and minute in the bn-BD locale, dropping the seconds. The parser and the
     * formatter both use the default time zone, so the clock time is not shifted. Any other input
     * form throws ParseException for the caller to handle.
     */
    private String formatDate(String originalDateString) throws ParseException
    {
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(originalDateString);

        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        outputFormat.setTimeZone(TimeZone.getDefault());

        return outputFormat.format(date);
    }



    /**
     * Sends shareText as plain text through the system chooser, so the user picks the target app
     * each time.
     */
    private void shareArticle()
    {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Newsroom");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }


    /**
     * Replaces each ASCII digit with its Bengali digit and leaves all other characters alone, so
     * "12:05" becomes "১২:০৫".
     */
    public String toBengaliDigits(String text)
    {
        text = text.replace("0", "০");
        text = text.replace("1", "১");
        text = text.replace("2", "২");
        text = text.replace("3", "৩");
        text = text.replace("4", "৪");
        text = text.replace("5", "৫");
        text = text.replace("6", "৬");
        text = text.replace("7", "৭");
        text = text.replace("8", "৮");
        text = text.replace("9", "৯");

        return  text;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(com.mcc.RTV.R.layout.fragment_detail_ten, container, false);

        context = getContext();

        // Tapping the arrow moves AppState.viewPager to leftArrowTargetPage, so the pager must
        // already be set by then.
        FloatingActionButton goLeftArrow = (FloatingActionButton) rootView.findViewById(com.mcc.RTV.R.id.GoLeftArrow);

        goLeftArrow.setSize(FloatingActionButton.SIZE_MINI);
        goLeftArrow.setIcon(com.mcc.RTV.R.drawable.goleft);

        goLeftArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppState.viewPager.setCurrentItem(leftArrowTargetPage);
            }
        });


        webView = (WebView) rootView.findViewById(com.mcc.RTV.R.id.myWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new LinkWebViewClient());

        secondWebView = (WebView) rootView.findViewById(com.mcc.RTV.R.id.myWebView2);
        secondWebView.getSettings().setJavaScriptEnabled(true);
        secondWebView.setWebViewClient(new LinkWebViewClient());
        secondWebView.setWebChromeClient(new WebChromeClient());

        scrollView = (ScrollView) rootView.findViewById(com.mcc.RTV.R.id.nestedScrollView);
        noDataLayout = (LinearLayout) rootView.findViewById(com.mcc.RTV.R.id.noDataFoundMsg);

        shareText = AppState.shareUrl;

        ImageView rtvHeadLogo = (ImageView) rootView.findViewById(com.mcc.RTV.R.id.rtvheadlogo);
        loadingSpinner = (ProgressBar) rootView.findViewById(com.mcc.RTV.R.id.loadingSpinnerId);

        // Only the detail stage starts here; its onPostExecute starts SuggestedLoadTask, so the
        // two fetches of the feed happen one after the other.
        new DetailLoadTask().execute(AppState.relatedFeedUrl);
        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            return true;
        }

        // Share does not return early: once the chooser starts, the item still goes on to the
        // superclass handler.
        if (id == com.mcc.RTV.R.id.nav_share)
        {
            shareArticle();
        }

        return super.onOptionsItemSelected(item);
    }


    public class DetailLoadTask extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... params)
        {
            JsonFetcher jsonFetcher = new JsonFetcher();

            String content = jsonFetcher.fetchContent(params[0]);

            // A null download skips parsing, but onPostExecute still runs and renders from
            // AppState.selectedNews.
            if (content != null)
            {
                JSONObject jsonObject;

                try
                {
                    jsonObject = new JSONObject(content);
                }

                catch (JSONException e)
                {
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }

                newsItems = new ArrayList<>();

                try
                {
                    int i = 0;

                    // Items sit under the keys "0", "1", … of the top-level object, and the loop
                    // reads length() - 1 of them, so an object with 11 keys yields "0" to "9". A
                    // missing key or field throws JSONException, which ends the loop and keeps the
                    // items already added.
                    while (i < jsonObject.length() - 1)
                    {
                        JSONObject newsItemData = (JSONObject) jsonObject.get(String.valueOf(i));
                        NewsItem newsItem = new NewsItem();
                        String headline = newsItemData.getString("hl1");
                        String subHeadline = newsItemData.getString("hl2");
                        String imageUrl = newsItemData.getString("img_url");
                        String entryTime = newsItemData.getString("entry_time");
                        String details = newsItemData.getString("dtl");
                        String detailUrl = newsItemData.getString("dtl_url");
                        String updateTime = newsItemData.getString("update_time");
                        String parentCatId = newsItemData.getString("parent_cat_id");
                        String reporter = newsItemData.getString("rpt");
                        String imgCaption = newsItemData.getString("img_caption");
                        String videoDescription = newsItemData.getString("video_dis");


                        // featured_video may be absent. It then stays empty, which later selects
                        // the image layout over the video layout.
                        String featured_video = "";

                        try
                        {
                            featured_video = newsItemData.getString("featured_video");
                        }

                        catch (Exception forSomtimeNotFound)
                        {
                            Log.d("", "doInBackground: ");
                        }

                        // Keys go into setters whose names differ from them (hl2 into
                        // setVideoTitle, img_url into setOperator, dtl into setCategoryId,
                        // featured_video into setUpdateTime, entry_time into setParentCategoryId).
                        // onPostExecute reads them back through the matching getters, so both
                        // sides must change together.
                        newsItem.setVideoId(videoDescription);
                        newsItem.setUpdateTime(  featured_video);
                        newsItem.setEmbedCode(reporter);
                        newsItem.setRating(headline);
                        newsItem.setVideoTitle(subHeadline);
                        newsItem.setOperator(imageUrl);
                        newsItem.setParentCategoryId(entryTime);
                        newsItem.setEntryTime(updateTime);
                        newsItem.setCategoryId(details);
                        newsItem.setSubcategoryId(detailUrl);
                        newsItem.setCoverPhoto(parentCatId);
                        newsItem.setSummary(imgCaption);
                        newsItems.add(newsItem);
                        publishProgress();
                        i++;
                    }
                }

                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            else
            {
                Log.e("tag", "Couldn't get json from server.");
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);

            // this page shows the shared list's item at count + 9
            int selectedNewsIndex = AppState.storyPosition + 9 ;

            // From here the story is read from the shared list, not from this task's download.
            newsItems = AppState.selectedNews;

            // Example: with storyPosition 2 the index is 11, so the story shows only if the shared
            // list holds at least 12 items; otherwise the no-data branch runs.
            if(selectedNewsIndex < newsItems.size())
            {
                String headline = newsItems.get(selectedNewsIndex).getVideoTitle();
                String backgroundImage = newsItems.get(selectedNewsIndex).getOperator();
                String content = newsItems.get(selectedNewsIndex).getCategoryId();
                String rpt = newsItems.get(selectedNewsIndex).getEmbedCode();
                String vdt = newsItems.get(selectedNewsIndex).getVideoId();
                String videoUrl = newsItems.get(selectedNewsIndex).getUpdateTime();
                credit = newsItems.get(selectedNewsIndex).getSummary();

                try
                {
                    publishedDate = formatDate(newsItems.get(selectedNewsIndex).getParentCategoryId());
                    publishedDate = toBengaliDigits(publishedDate);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                    // On a parse failure the raw entry_time text is shown, without the digit
                    // conversion.
                    publishedDate = newsItems.get(selectedNewsIndex).getParentCategoryId();
                }





                // An empty or null featured-video value selects the image layout. Any other value
                // is inserted into the page as raw markup where the image would go.
                if(videoUrl == null || videoUrl.equalsIgnoreCase(""))
                {
                    // In the body, every attribute named style is renamed to style1; the lookahead
                    // needs optional spaces and then '='. So <p style="color:red"> becomes <p
                    // style1="color:red">, the feed's inline styles stop applying, and the
                    // injected stylesheet decides the look. Font sizes come from the text_size and
                    // title_size string resources, and the same style block is written both before
                    // and after the content.
                    htmlContent = "" +
                            "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face {" +
                            " font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ;" +
                            " font-size:"+context.getResources().getString(com.mcc.RTV.R.string.text_size)+"}</style>" +

                            "<div>" +

                            "<div class='row'>" +

                            "<h2 style='font-size:"+context.getResources().getString(com.mcc.RTV.R.string.title_size)+"'>"+headline+"</h2>" +

                            "<strong>প্রকাশ :</strong>"+publishedDate+

                            "<br/><br/>"+"<img style='width:100%' src='"+backgroundImage+"'>" +

                            "<div style='overflow-x:hidden;'>"+

                            "<br/><br/><center> "+credit+"</center> "+

                            content.replaceAll("\\bstyle(?=\\s*=)","style1")+


                            "</div>"+
                            "</div>"+
                            "</div>" +
                            "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(com.mcc.RTV.R.string.text_size)+"}</style>" ;

                }
                else
                {
                    // Same page as the image layout, except that videoUrl stands where the image
                    // tag was.
                    htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} " +
                            "@font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')}" +
                            " *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(com.mcc.RTV.R.string.text_size)+"}" +
                            "</style>" +
                            "<div>" +

                            "<div class='row'>" +
                            "<h2 style='font-size:"+context.getResources().getString(com.mcc.RTV.R.string.title_size)+"'>"+headline+"</h2>" +

                            "<strong>প্রকাশ :</strong>"+publishedDate+

                            "<br/><br/>"+videoUrl+

                            "<br/><br/><center> "+credit+"</center> "+

                            content.replaceAll("\\bstyle(?=\\s*=)","style1")+
                            "</div>" +
                            "</div>" +
                            "</div>" +
                            "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;}" +
                            " @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')}" +
                            " *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(com.mcc.RTV.R.string.text_size)+"}</style>" ;
                }

                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                // The HTML is passed as UTF-8 with an empty base URL and history URL, so the
                // Bengali text and labels decode as intended.
                webView.loadDataWithBaseURL("",htmlContent,"text/html;charset=utf-8","utf-8","");
            }

            else
            {
                // With no story at that index, the article area is hidden (INVISIBLE, so it keeps
                // its space) and the no-data message is shown.
                scrollView.setVisibility(View.INVISIBLE);
                noDataLayout.setVisibility(View.VISIBLE);
            }

            // Runs on both branches, so suggestions load even when the story is missing.
            new SuggestedLoadTask().execute(AppState.relatedFeedUrl);
        }


        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
    }

    public class SuggestedLoadTask extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... params)
        {
            JsonFetcher jsonFetcher = new JsonFetcher();

            String content = jsonFetcher.fetchContent(params[0]);

            if (content != null)
            {
                JSONObject jsonObject;

                try
                {
                    jsonObject = new JSONObject(content);
                }

                catch (JSONException e)
                {
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }

                suggestedItems = new ArrayList<>();

                try
                {
                    int i = 0;

                    // Reads exactly the keys "0" to "9". A feed with fewer items throws
                    // JSONException at the first missing key, which leaves the items read so far
                    // in suggestedItems.
                    while (i < 10)
                    {
                        JSONObject newsItemData = (JSONObject) jsonObject.get(String.valueOf(i));
                        NewsItem newsItem = new NewsItem();
                        String headline = newsItemData.getString("hl1");
                        String subHeadline = newsItemData.getString("hl2");
                        String imageUrl = newsItemData.getString("img_url");
                        String details = newsItemData.getString("dtl");



                        String parentCatId = newsItemData.getString("parent_cat_id");
                        String updateTime = newsItemData.getString("update_time");
                        String entryTime = newsItemData.getString("entry_time");
                        String rpt = newsItemData.getString("rpt");
                        String dtl_url = newsItemData.getString("dtl_url");
                        String img_caption = newsItemData.getString("img_caption");
                        String video_id = newsItemData.getString("video_dis");


                        // Uses the same key-to-setter pairing as DetailLoadTask, except that
                        // featured_video is not read here.
                        newsItem.setVideoId(video_id);
                        newsItem.setSummary(img_caption);
                        newsItem.setSubcategoryId(dtl_url);
                        newsItem.setParentCategoryId(entryTime);
                        newsItem.setEntryTime(updateTime);
                        newsItem.setEmbedCode(rpt);
                        newsItem.setCoverPhoto(parentCatId);
                        newsItem.setRating(headline);
                        newsItem.setVideoTitle(subHeadline);
                        newsItem.setOperator(imageUrl);
                        newsItem.setCategoryId(details);
                        suggestedItems.add(newsItem);
                        publishProgress();
                        i++;
                    }
                }

                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            else
            {
                Log.e("tag", "Couldn't get json from server.");
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // getContext() is null once the fragment is detached; returning then avoids touching
            // the views.
            if (getContext() == null) return;

            suggestedRecycler = (RecyclerView) rootView.findViewById(com.mcc.RTV.R.id.suggested_recycler_view);

            ArrayList<NewsItem> displayedSuggestedItems = suggestedItems;
            suggestedRecycler.setHasFixedSize(true);

            RecyclerView.LayoutManager layoutManager;
            layoutManager = new LinearLayoutManager(context);

            suggestedRecycler.setLayoutManager(layoutManager);
            // With nested scrolling off, the list moves with the enclosing ScrollView instead of
            // scrolling on its own.
            suggestedRecycler.setNestedScrollingEnabled(false);
            suggestedAdapter = new NewsCardAdapter(displayedSuggestedItems,getContext());
            suggestedRecycler.setAdapter(suggestedAdapter);

            loadingSpinner.setVisibility(View.GONE);
        }


        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            loadingSpinner.setIndeterminate(true);

            loadingSpinner.setVisibility(View.VISIBLE);
        }
    }
}
