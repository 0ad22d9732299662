/*
 * Shows one news article in two WebViews, with a list of suggested stories under it. onCreateView
 * wires the page-jump buttons and WebViews, then starts LoadArticleTask. When that task finishes,
 * it takes the story at AppState.storyPosition plus 5 from AppState.selectedNews and builds one
 * HTML page. It cuts the page at the first closing paragraph tag: the lead goes to the head view
 * and the rest to the body view. It then starts LoadSuggestionsTask, which parses up to ten items
 * from the same feed URL and hands them to a NewsCardAdapter. Both tasks fill list fields on a
 * background thread and read them on the UI thread.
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

public class NewsDetailFragment2 extends Fragment
{

    /**
     * Set in onCreateView from getContext(). Used for the text and title size strings when
     * building the HTML, and for the suggestions layout manager.
     */
    public Context context;
    /**
     * Kept so LoadSuggestionsTask can find the recycler view after onCreateView has returned.
     */
    public View rootView;
    private RecyclerView.Adapter suggestedAdapter;
    private RecyclerView suggestedRecyclerView;
    /**
     * suggestedItems is filled by LoadSuggestionsTask and newsItems by LoadArticleTask, each
     * inside doInBackground, and read back in onPostExecute.
     */
    private ArrayList<NewsItem> suggestedItems,newsItems;
    private WebView headWebView;
    /**
     * Formatted time with Bengali digits, or the raw stored text when parsing fails.
     */
    private String publishTime;
    private LinearLayout noDataLayout;
    private String htmlContent;
    private ScrollView contentScrollView;
    /**
     * Summary of the shown story, placed centered under the image or embed.
     */
    public String imageCaption;
    private WebView bodyWebView;
    /**
     * Copied from AppState.shareUrl in onCreateView and sent as the text of the share intent.
     */
    String shareText;
    /**
     * Output of extractLeadHtml that extractBodyHtml consumes. It is -1 when there is no "</p>",
     * so extractLeadHtml must run first on the same HTML.
     */
    int paragraphEnd=0;
    /**
     * Page indexes in AppState.viewPager that the right and left buttons jump to.
     */
    private int rightTargetPage=6,leftTargetPage=4;
    /**
     * Shown by LoadSuggestionsTask before fetching and hidden once the adapter is set.
     */
    ProgressBar loadingSpinner;
    /**
     * Parses with a US locale so the ASCII digits of the stored timestamp are read, then formats
     * with the Bengali locale, which gives the month name in that language. Both formatters use
     * the default time zone, so the clock value is not shifted. Input that does not match the
     * pattern throws ParseException, and the caller handles it.
     */
    private String formatDate(String dateForChange) throws ParseException{
        SimpleDateFormat sdfInput = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        SimpleDateFormat sdfOutput = new SimpleDateFormat(
                "dd MMM yyyy HH:mm", new Locale("bn","BD"));
        sdfOutput.setTimeZone(TimeZone.getDefault());
        Date date=sdfInput.parse(dateForChange);
        String str = sdfOutput.format(date);
        return str;
    }
    // Splits the html at the first closing paragraph tag and remembers its position
    private String extractLeadHtml(String originalHtml)
    {
        int index = originalHtml.indexOf("</p>");
        paragraphEnd = originalHtml.indexOf("</p>");
        // With no closing tag the whole page becomes the lead, and extractBodyHtml then returns
        // "".
        if (index < 0) return originalHtml;
        // The tag itself is left out. For "<p>A</p><p>B</p>" the index is 6 and the lead is
        // "<p>A".
        return  originalHtml.substring(0,index);
    }
    /**
     * Skips the 4 characters of "</p>". Continuing the example, index 6 gives "<p>B</p>".
     */
    private String extractBodyHtml(String originalHtml,int indexValue)
    {
        if (indexValue < 0) return "";
        return originalHtml.substring(indexValue+4);
    }
    /**
     * Fetches the suggestion feed off the UI thread and shows the result in the suggested recycler
     * view.
     */
    public class LoadSuggestionsTask extends AsyncTask<String, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The spinner stays visible until onPostExecute. If the fragment is detached by then,
            // it is never hidden.
            loadingSpinner.setIndeterminate(true);
            loadingSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params)
        {
            JsonFetcher jsfch = new JsonFetcher();
            // A null result is treated as a failed fetch.
            String jsonStr = jsfch.fetchContent(params[0]);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The list is replaced only once the top-level object parses. On a fetch or
                    // parse failure, suggestedItems keeps its earlier value.
                    suggestedItems = new ArrayList<>();

                    // Reads exactly the keys "0" to "9", not the object's length.
                    for (int i = 0; i < 10; i++)
                    {
                        try
                        {
                            JSONObject c = (JSONObject) jsonObj.get("" + i);

                            NewsItem vi = new NewsItem();
                            //---------------------------------

                            String headLine = c.getString("hl1");
                            String subHead = c.getString("hl2");
                            String imgUrl = c.getString("img_url");
                            String categoryId = c.getString("dtl");
                            String parentCategoryId = c.getString("parent_cat_id");
                            String updateTime = c.getString("update_time");
                            String entryTime = c.getString("entry_time");
                            String reporter = c.getString("rpt");
                            String subCategoryId = c.getString("dtl_url");
                            String summary = c.getString("img_caption");
                            String videoId = c.getString("video_dis");
                            // Setter names do not match the JSON fields. hl1 goes to setRating,
                            // hl2 to setVideoTitle, and img_url to setOperator. dtl goes to
                            // setCategoryId, parent_cat_id to setCoverPhoto, entry_time to
                            // setParentCategoryId and update_time to setEntryTime. rpt goes to
                            // setEmbedCode, img_caption to setSummary and dtl_url to
                            // setSubcategoryId. Readers such as LoadArticleTask.onPostExecute
                            // depend on this mapping.
                            vi.setVideoId(videoId);
                            vi.setSummary(summary);
                            vi.setSubcategoryId(subCategoryId);
                            vi.setParentCategoryId(entryTime);
                            vi.setEntryTime(updateTime);
                            vi.setEmbedCode(reporter);
                            vi.setCoverPhoto(parentCategoryId);
                            vi.setRating(headLine);
                            vi.setVideoTitle(subHead);
                            vi.setOperator(imgUrl);
                            vi.setCategoryId(categoryId);
                            //------------------------------------
                            suggestedItems.add(vi);
                            publishProgress();
                        } catch (final JSONException e) {
                            e.printStackTrace();
                            return null;
                        }

                    }
                } catch (final JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }
            }
            else
            {
                Log.e("tag", "Couldn't get json from server.");
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void args)
        {
            super.onPostExecute(args);
            // Skips all view work once the fragment is no longer attached.
            if (getContext() == null) return;

            //-----------------loading suggestions----------------------------------
            suggestedRecyclerView = (RecyclerView) rootView.findViewById(R.id.suggested_recycler_view);
            ArrayList<NewsItem> videoInfos = suggestedItems;
            suggestedRecyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
            suggestedRecyclerView.setLayoutManager(mLayoutManager);
            // Nested scrolling is turned off so the list does not scroll on its own inside the
            // enclosing scroll layout.
            suggestedRecyclerView.setNestedScrollingEnabled(false);

            // The adapter gets whatever suggestedItems holds at this point, which may be a partial
            // list.
            suggestedAdapter = new NewsCardAdapter(suggestedItems, NewsDetailFragment2.this.getContext());
            suggestedRecyclerView.setAdapter(suggestedAdapter);

            loadingSpinner.setVisibility(View.GONE);
            //------------------------------------------------------------------------------
        }
    }

    /**
     * Sends shareText as plain text with the subject "Rtv", through the system chooser.
     */
    private void shareContent()
    {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Rtv");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }
    /**
     * Each ASCII digit is swapped for its Bengali digit and every other character is kept. For
     * example, "09:45" becomes "০৯:৪৫".
     */
    public String toBengaliDigits( String text ) {
        String result = text.replace("0","০").replace("1","১").replace("2","২").
                replace("3","৩").replace("4","৪").replace("5","৫").replace("6","৬")
                .replace("7","৭").replace("8","৮").replace("9","৯");
        return result;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching, since the fragment manager adds the returned view.
        rootView = inflater.inflate(R.layout.fragment_detail_six, container, false);
        context=NewsDetailFragment2.this.getContext();


        //-----------------------///// initialize left and right button////////////---------------------------------
        FloatingActionButton goRight = (FloatingActionButton)rootView.findViewById(R.id.GoRightArrow);
        // Both buttons use the mini size and only switch the shared view pager.
        goRight.setSize(FloatingActionButton.SIZE_MINI);
        goRight.setIcon(R.drawable.goright);

        FloatingActionButton goLeft = (FloatingActionButton)rootView.findViewById(R.id.GoLeftArrow);
        goLeft.setSize(FloatingActionButton.SIZE_MINI);
        goLeft.setIcon(R.drawable.goleft);

    goRight.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppState.viewPager.setCurrentItem(rightTargetPage);
        }
    });

    goLeft.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppState.viewPager.setCurrentItem(leftTargetPage);
        }
    });
//----------------------////end////////---------------------------------------------------------------------------------------



        //------Initialize headWebView--------
        headWebView= (WebView) rootView.findViewById(R.id.myWebView);
        // JavaScript is enabled so scripts inside article embeds can run.
        headWebView.getSettings().setJavaScriptEnabled(true);
        headWebView.setWebViewClient(new LinkWebViewClient());
        //------Initialize bodyWebView-----
        bodyWebView = (WebView) rootView.findViewById(R.id.myWebView2);
        bodyWebView.getSettings().setJavaScriptEnabled(true);
        bodyWebView.setWebViewClient(new LinkWebViewClient());
        // Only the body view gets a WebChromeClient, because embeds follow the first paragraph.
        bodyWebView.setWebChromeClient(new WebChromeClient());

        contentScrollView =(ScrollView)rootView.findViewById(R.id.nestedScrollView);
        noDataLayout= (LinearLayout) rootView.findViewById(R.id.noDataFoundMsg);

        //----------fetch content from selected news------------------------
        shareText=AppState.shareUrl;
        ImageView RtvHeadImage = (ImageView) rootView.findViewById(R.id.rtvheadlogo);

        loadingSpinner =(ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);
        // Starts the load chain: LoadArticleTask then starts LoadSuggestionsTask when it finishes.
        new LoadArticleTask().execute(AppState.relatedFeedUrl);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home item is consumed here without calling super.
        if (id == android.R.id.home) {
            return true;
        }
        else if(id== R.id.nav_share){
            // After sharing, control falls through, and the result of super is returned.
            shareContent();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Parses the feed into newsItems, then renders the selected story and starts the suggestions
     * load.
     */
    public class LoadArticleTask extends AsyncTask<String, Void, Void>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params)
        {
            JsonFetcher jsfch = new JsonFetcher();
            String jsonStr = jsfch.fetchContent(params[0]);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    newsItems = new ArrayList<>();

                    // Stops one short of the key count. An object with 11 keys is read as "0" to
                    // "9".
                    for (int i = 0; i < jsonObj.length()-1; i++)
                    {
                        try
                        {
                            JSONObject c = (JSONObject) jsonObj.get("" + i);

                            NewsItem vi = new NewsItem();
                            //---------------------------------
                            String headLine = c.getString("hl1");
                            String subHead = c.getString("hl2");
                            String imgUrl = c.getString("img_url");
                            String categoryId = c.getString("dtl");
                            String parentCategoryId = c.getString("parent_cat_id");
                            String updateTime = c.getString("update_time");
                            String entryTime = c.getString("entry_time");
                            String reporter = c.getString("rpt");
                            String subCategoryId = c.getString("dtl_url");
                            String summary = c.getString("img_caption");
                            String videoId = c.getString("video_dis");
                            String coverPhoto="";
                            // featured_video is optional. A missing key leaves coverPhoto as ""
                            // and only logs.
                            try {
                                coverPhoto = c.getString("featured_video");
                            }
                            catch(Exception e){
                                Log.d("", "doInBackground: ");
                            }
                            vi.setVideoId(videoId);
                            vi.setFeaturedVideo(coverPhoto);
                            vi.setSummary(summary);
                            vi.setSubcategoryId(subCategoryId);
                            vi.setParentCategoryId(entryTime);
                            // Unlike LoadSuggestionsTask, update_time is stored with
                            // setUpdateTime, and onPostExecute reads it back as the cover markup.
                            vi.setUpdateTime(updateTime);
                            vi.setEmbedCode(reporter);
                            vi.setCoverPhoto(parentCategoryId);
                            vi.setRating(headLine);
                            vi.setVideoTitle(subHead);
                            vi.setOperator(imgUrl);
                            vi.setCategoryId(categoryId);
                            //------------------------------------
                            newsItems.add(vi);
                            publishProgress();
                        } catch (final JSONException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                } catch (final JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }
            }
            else
            {
                Log.e("tag", "Couldn't get json from server.");
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void args)
        {
            // Runs on the UI thread. After either branch below it starts LoadSuggestionsTask, so
            // suggestions load even when no article is shown.
            super.onPostExecute(args);

            // The story shown sits 5 places after the stored position. For example, storyPosition
            // 2 shows item 7.
            int count= AppState.storyPosition+5;
            // The story is read from AppState.selectedNews, which replaces the list built in
            // doInBackground.
            newsItems=AppState.selectedNews;

            //------------News content extraction and show-------------
            if(count<newsItems.size())
            {
                String title1, coverPhoto, description,urlOfPhoto;
                // Fields are read through the swapped setters: getVideoTitle holds the subhead,
                // getOperator the image URL, getCategoryId the article body and getUpdateTime the
                // cover markup.
                title1 = newsItems.get(count).getVideoTitle();
                urlOfPhoto = newsItems.get(count).getOperator();
                description = newsItems.get(count).getCategoryId();
                String categoryId= newsItems.get(count).getVideoId();
                coverPhoto = newsItems.get(count).getUpdateTime();
                String reporter = newsItems.get(count).getEmbedCode();
                imageCaption=newsItems.get(count).getSummary();
                try {
                    // getParentCategoryId holds entry_time under the parsers' mapping.
                    publishTime = formatDate(newsItems.get(count).getParentCategoryId());//entry_time
                    publishTime=toBengaliDigits(publishTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // On a parse failure the raw text is shown with its ASCII digits unchanged.
                    publishTime = newsItems.get(count).getParentCategoryId();
                }

                // Null, empty and non-empty cover values decide whether the page shows the given
                // markup or an image tag.
                if (coverPhoto != null) {
                    if(!coverPhoto.equalsIgnoreCase("")) {
                        // Non-empty cover markup is inserted verbatim in place of the image.
                        // Renaming every "style=" in the body to "style1=" turns inline styles
                        // into unknown attributes, so the page's own CSS applies. For example, <p
                        // style="x"> becomes <p style1="x">. The style block is repeated at the
                        // end so the body part still receives the font and sizing rules after the
                        // split.
                        htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style><div><div class='row'><h2 style='font-size:"+context.getResources().getString(R.string.title_size)+"'>" + title1 + "</h2><strong>প্রকাশ :</strong>" + publishTime + "<br/><br/>" + coverPhoto + "<br/><br/><center> "+imageCaption+"</center> " + description.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div></div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>";
                    }
                     else {
                        // With an empty cover, the image tag uses urlOfPhoto and the body is
                        // wrapped in a div that hides horizontal overflow.
                        htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style><div><div class='row'><h2 style='font-size:"+ context.getResources().getString(R.string.title_size) + "'>" + title1 + "</h2><strong>প্রকাশ :</strong>" + publishTime + "<br/><br/><img style='width:100%' src='" + urlOfPhoto + "'><div style='overflow-x:hidden;'><br/><br/><center> " + imageCaption + "</center> " + description.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div></div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) +"}</style>";
                    }
                } else {

                    // A null cover is rendered the same way as an empty one.
                    htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style><div><div class='row'><h2 style='font-size:"+context.getResources().getString(R.string.title_size)+"'>" + title1 + "</h2><strong>প্রকাশ :</strong>" + publishTime + "<br/><br/><img style='width:100%' src='" + urlOfPhoto + "'><div style='overflow-x:hidden;'><br/><br/><center> "+imageCaption+"</center> " + description.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div></div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) +"}</style>";
                }

                // DOM storage is enabled on the head view only.
                headWebView.getSettings().setDomStorageEnabled(true);
                headWebView.getSettings().setJavaScriptEnabled(true);
                headWebView.setWebViewClient(new LinkWebViewClient());
                // Must run before extractBodyHtml, which reads the paragraphEnd value set here.
                String leadContent = extractLeadHtml(htmlContent);
                String bodyContent = extractBodyHtml(htmlContent,paragraphEnd);
                // The lead holds the leading style, title, time, image, caption and the
                // description up to its first closing paragraph. The rest, including the trailing
                // style block, goes to the body view.
                headWebView.loadDataWithBaseURL("", leadContent, "text/html;charset=utf-8", "utf-8", null);
                bodyWebView.loadDataWithBaseURL("", bodyContent, "text/html;charset=utf-8", "utf-8", null);
            }
            //----------------------------------------test for no data found------------------------------------------
            else
            {
                // The article area is hidden rather than removed, and the no-data message takes
                // its place.
                contentScrollView.setVisibility(View.INVISIBLE);
                noDataLayout.setVisibility(View.VISIBLE);
            }

            //---------//end//-------------------------------------------------------------------------------------

            new LoadSuggestionsTask().execute(AppState.relatedFeedUrl);
        }
    }
}
