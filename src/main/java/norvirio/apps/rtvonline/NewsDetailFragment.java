/*
 * Shows one news story in two WebViews, with a list of suggested stories below. onCreateView wires
 * the arrow buttons and the web views, then starts NewsDetailLoader. When that loader finishes, it
 * picks a story from AppState.selectedNews and builds its HTML. It splits the HTML at the first
 * closing paragraph tag and loads the two parts into the two web views. It then starts
 * SuggestedNewsLoader, which reads up to ten items from the same feed URL into the suggested
 * RecyclerView. Both loaders share this fragment's fields, such as context, rootView and the item
 * lists, so onCreateView must run before either of them.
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

/**
 * Fragment showing the detail of a news item, with suggested news below it.
 */
public class NewsDetailFragment extends Fragment {

    /**
     * Receives the part of the story HTML before the first closing paragraph tag; contentWebView
     * receives the rest.
     */
    private WebView detailWebView;
    private WebView contentWebView;
    private String htmlContent;
    private String publishDate;
    public String author;
    private ArrayList<NewsItem> newsItems;
    /**
     * Set by extractLeadParagraph and then passed to stripParagraphTag, so the two calls must run
     * in that order on the same string.
     */
    int paragraphEndIndex=0;
    /**
     * Assigned in onCreateView and used later to read the text and title size strings and to build
     * the layout manager.
     */
    public Context context;
    private ScrollView scrollView;
    private ArrayList<NewsItem> suggestedItems;
    private RecyclerView.Adapter suggestedAdapter;
    private RecyclerView suggestedRecyclerView;
    /**
     * Copied from AppState.shareUrl when the view is created, so later changes to
     * AppState.shareUrl do not reach the share intent.
     */
    String shareText;

    /**
     * Fixed ViewPager positions that the right arrow (8) and the left arrow (6) select.
     */
    private int nextPageIndex=8;
    private int previousPageIndex=6;


    public View rootView;

    private LinearLayout errorLayout;
    ProgressBar progressBar;
    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string in US locale, then formats it as "dd MMM yyyy HH:mm"
     * with Bengali (Bangladesh) month names in the device's default time zone. Input that does not
     * match the pattern throws ParseException to the caller.
     */
    private String formatDate(String dateToFormat) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
        Date date = sdf.parse(dateToFormat);
        SimpleDateFormat justDate = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        justDate.setTimeZone(TimeZone.getDefault());
        String justDateString = justDate.format(date);
        return justDateString;
    }

    /**
     * Records where the first "</p>" is in paragraphEndIndex and returns the text before it. For
     * example, "<p>A</p>B" gives index 4 and returns "<p>A". Text without "</p>" is returned
     * whole, with the index left at -1.
     */
    private String extractLeadParagraph(String pText) {
        paragraphEndIndex = pText.indexOf("</p>");
        if (paragraphEndIndex < 0) return pText;
        return pText.substring(0, paragraphEndIndex);
    }

    /**
     * Returns the text after the closing tag by skipping its 4 characters. For "<p>A</p>B" with
     * index 4, the result is "B". A negative index means no tag was found, so the whole text has
     * already gone to the first part and nothing remains here.
     */
    private String stripParagraphTag(String pText, int paragraphEndIndex) {
        if (paragraphEndIndex < 0) return "";
        paragraphEndIndex += 4;
        return pText.substring(paragraphEndIndex);
    }

    /**
     * Opens a system chooser for a plain-text send intent that carries a fixed subject and
     * shareText as the body.
     */
    private void shareContent(){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Rtv");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Replaces each ASCII digit 0–9 with the Bengali digit of the same value; all other characters
     * are left as they are. For example, "07:45" becomes the same string written in Bengali
     * digits.
     */
    public String toBanglaDigits(String baseText) {
        baseText = baseText.replace("0", "০");
        baseText = baseText.replace("1", "১");
        baseText = baseText.replace("2", "২");
        baseText = baseText.replace("3", "৩");
        baseText = baseText.replace("4", "৪");
        baseText = baseText.replace("5", "৫");
        baseText = baseText.replace("6", "৬");
        baseText = baseText.replace("7", "৭");
        baseText = baseText.replace("8", "৮");
        baseText = baseText.replace("9", "৯");
        return baseText;
    }
    @Override
    public View onCreateView(LayoutInflater inflater,final ViewGroup container, Bundle savedInstanceState) {


        // The layout is inflated without attaching it to the container, because the fragment
        // manager adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_detail_eight,container, false);
        context = this.getContext();
        FloatingActionButton actionA = (FloatingActionButton) rootView.findViewById(R.id.GoRightArrow);
        actionA.setSize(FloatingActionButton.SIZE_MINI);
        actionA.setIcon(R.drawable.goright);
        FloatingActionButton actionB = (FloatingActionButton) rootView.findViewById(R.id.GoLeftArrow);
        actionB.setSize(FloatingActionButton.SIZE_MINI);
        actionB.setIcon(R.drawable.goleft);
        actionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the shared ViewPager to a fixed page rather than one relative to the
                // current page.
                AppState.viewPager.setCurrentItem(nextPageIndex);
            }
        });
        actionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.viewPager.setCurrentItem(previousPageIndex);
            }
        });

        detailWebView = (WebView) rootView.findViewById(R.id.myWebView);
        detailWebView.getSettings().setJavaScriptEnabled(true);
        // Each web view gets its own LinkWebViewClient; contentWebView also gets a
        // WebChromeClient, which embedded content such as iframes in the body may need.
        detailWebView.setWebViewClient(new LinkWebViewClient());

        contentWebView = (WebView) rootView.findViewById(R.id.myWebView2);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.setWebViewClient(new LinkWebViewClient());
        contentWebView.setWebChromeClient(new WebChromeClient());
        scrollView = (ScrollView) rootView.findViewById(R.id.nestedScrollView);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.noDataFoundMsg);
        shareText = AppState.shareUrl;
        ImageView rtvheadLogo = (ImageView) rootView.findViewById(R.id.rtvheadlogo);

        progressBar = (ProgressBar)rootView.findViewById(R.id.loadingSpinnerId);

        // The loading chain starts here; both loaders read AppState.relatedFeedUrl, which must be
        // set before this view is created.
        new NewsDetailLoader().execute(AppState.relatedFeedUrl);

        return rootView;

    }



    /**
     * Runs in two stages: doInBackground fetches and parses the feed on a worker thread, and
     * onPostExecute builds the story page on the UI thread.
     */
    public class NewsDetailLoader extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... strings) {
            // Only the first URL argument is used.
            String url = strings[0];
            JsonFetcher jf = new JsonFetcher();
            String info = jf.fetch(url);
            if (info != null) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(info);
                    // A fresh list is created only after the body parses as JSON; when parsing
                    // fails, the method returns early and the field keeps its earlier value.
                    newsItems = new ArrayList<NewsItem>();
                } catch (JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }
                try {
                    // Items are stored under the string keys "0", "1", and so on. The loop reads
                    // one key fewer than the object holds, so an object with 11 keys yields items
                    // "0" to "9".
                    for(int i=0;i<jsonObject.length()-1;i++){
                        // A missing key or a non-object value throws JSONException, which ends the
                        // loop; the items parsed up to that point stay in the list.
                        JSONObject jsonObj = (JSONObject) jsonObject.get(i + "");
                        NewsItem newsItem = new NewsItem();

                        String maintitle = jsonObj.getString("hl1");
                        String subtitle = jsonObj.getString("hl2");
                        String img = jsonObj.getString("img_url");
                        String entryTime = jsonObj.getString("entry_time");
                        String detail = jsonObj.getString("dtl");
                        String detailurl = jsonObj.getString("dtl_url");
                        String updateTime = jsonObj.getString("update_time");
                        String parentCatId = jsonObj.getString("parent_cat_id");
                        String rpt = jsonObj.getString("rpt");
                        String imgCaption=jsonObj.getString("img_caption");


                        String videoUrl = jsonObj.getString("video_dis");
                        String videoInternal="";
                        // featured_video is optional: when it is missing, the exception is caught
                        // and the empty string is kept, while every other field is required.
                        try {
                            videoInternal = jsonObj.getString("featured_video");
                        }catch (Exception e){
                            Log.d("", "doInBackground: ");
                        }

                        newsItem.setVideoUrl(videoUrl);
                        newsItem.setFeaturedVideo(videoInternal);
                        newsItem.setReporter(rpt);
                        newsItem.setTitle(maintitle);
                        newsItem.setSubtitle(subtitle);
                        newsItem.setImageUrl(img);
                        newsItem.setParentCategoryId(entryTime);
                        newsItem.setEntryTime(updateTime);
                        newsItem.setDetail(detail);
                        newsItem.setDetailUrl(detailurl);
                        newsItem.setParentCatId(parentCatId);
                        newsItem.setImageCaption(imgCaption);

                        newsItems.add(newsItem);
                        publishProgress();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                Log.e("tag", "Couldn't get json from server.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The story shown is taken from AppState.selectedNews at AppState.storyPosition plus
            // 7, not from the list parsed above. For example, a storyPosition of 2 selects index
            // 9, and a list of 9 or fewer items sends control to the error branch.
            int indexValue = AppState.storyPosition+7;
            newsItems=AppState.selectedNews;
            String maintitle="";
            String img="";
            String content="";
            String detail="";
            if(indexValue < newsItems.size()) {
                maintitle = newsItems.get(indexValue).getVideoTitle();
                img = newsItems.get(indexValue).getImageUrl();
                detail = newsItems.get(indexValue).getDetail();
                newsItems.get(indexValue).getImageCaption();
                content = newsItems.get(indexValue).getFeaturedVideo();
                newsItems.get(indexValue).getVideoUrl();
                author = newsItems.get(indexValue).getAuthor();
                // Format the date, then convert it to Bengali digits; if the publish time does not
                // match the expected pattern, the raw string is shown instead.
                try {
                    publishDate =formatDate(newsItems.get(indexValue).getPublishTime());
                    publishDate= toBanglaDigits(publishDate);
                } catch (ParseException p) {
                    p.printStackTrace();
                    publishDate = newsItems.get(indexValue).getPublishTime();
                }
                // with featured content it replaces the image; otherwise the image is shown
                if (content != null) {
                    if (!content.equalsIgnoreCase("")) {
                        htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} "+
                                "@font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} " +
                                "*{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style>" +
                                "<div>" +
                                "<div class='row'><h2 style='font-size:"+context.getResources().getString(R.string.title_size)+"'>" + maintitle + "</h2>" +
                                "<strong>প্রকাশ :</strong>"+publishDate+
                                "<br/><br/>"+content+
                                "<br/><br/><center> "+author+"</center> "+
                                detail.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div>" +
                                "</div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} "+
                                "@font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} " +
                                "*{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style>";
                    } else {
                        // When there is no featured content, the story image fills the width above
                        // the body, and the body is wrapped in a div that hides horizontal
                        // overflow.
                        htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} "+
                                "@font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} " +
                                "*{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style>" +
                                "<div>" +
                                "<div class='row'><h2 style='font-size:"+context.getResources().getString(R.string.title_size)+"'>" + maintitle + "</h2>" +
                                "<strong>প্রকাশ :</strong>"+publishDate+"<br/><br/><img style='width:100%' src='" + img + "'>" +
                                "<div style='overflow-x:hidden;'><br/><br/><center> "+author+"</center> "+detail.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div>" +
                                "</div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} "+
                                "@font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} " +
                                "*{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style>";
                    }
                } else {
                    // A null featured value builds the same page as the empty-string case, with
                    // the image instead of featured content.
                    htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} "+
                            "@font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} " +
                            "*{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style>" +
                            "<div>" +
                            "<div class='row'><h2 style='font-size:"+context.getResources().getString(R.string.title_size)+"'>" + maintitle + "</h2>" +
                            "<strong>প্রকাশ :</strong>"+publishDate+"<br/><br/><img style='width:100%' src='" + img + "'>" +
                            "<div style='overflow-x:hidden;'><br/><br/><center> "+author+"</center> "+detail.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div>" +
                            "</div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} "+
                            "@font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} " +
                            "*{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style>";
                }

                detailWebView.getSettings().setDomStorageEnabled(true);
                detailWebView.getSettings().setJavaScriptEnabled(true);
                detailWebView.setWebViewClient(new LinkWebViewClient());
                // The split depends on the first "</p>" anywhere in the assembled page, so the
                // first web view shows everything up to that tag, including the headline and date.
                // If there is no such tag, the first view gets the whole page and the second gets
                // an empty string.
                String firstPart = extractLeadParagraph(htmlContent);
                String paragraph = stripParagraphTag(htmlContent, paragraphEndIndex);

                // An empty base URL with UTF-8 encoding keeps the Bengali text intact; relative
                // links in the feed HTML have no base to resolve against.
                detailWebView.loadDataWithBaseURL("", firstPart, "text/html;charset=utf-8", "utf-8", null);
                contentWebView.loadDataWithBaseURL("", paragraph, "text/html;charset=utf-8", "utf-8", null);

            }else{
                // An out-of-range story hides the whole scroll view and shows the "no data" layout
                // instead.
                scrollView.setVisibility(View.INVISIBLE);
                errorLayout.setVisibility(View.VISIBLE);

            }
            // The suggested list is loaded after both branches, so it appears even when the story
            // itself could not be shown.
            new SuggestedNewsLoader().execute(AppState.relatedFeedUrl);


        }
    }
    /**
     * Fills the suggested-news RecyclerView from the same feed URL and shows the spinner while it
     * loads.
     */
    public class SuggestedNewsLoader extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is shown on the UI thread before the fetch starts and hidden again in
            // onPostExecute.
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(String... strings) {
            String url = strings[0];
            JsonFetcher jf = new JsonFetcher();
            String info = jf.fetch(url);
            if(info != null) {
                JSONObject jsonObject;
                try{
                    jsonObject = new JSONObject(info);
                    // As in the detail loader, the list is replaced only when the body is valid
                    // JSON; otherwise suggestedItems keeps its previous value, which is null on
                    // the first load.
                    suggestedItems = new ArrayList<NewsItem>();
                }catch (JSONException e){
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }
                try {

                    // Exactly keys "0" to "9" are requested; a feed with fewer items throws
                    // JSONException at the first missing key, which leaves the items read so far.
                    for(int i=0;i<10;i++){
                        JSONObject jsonObj = (JSONObject) jsonObject.get(i + "");
                        NewsItem newsItem = new NewsItem();
                        String maintitle= jsonObj.getString("hl1");
                        String subtitle= jsonObj.getString("hl2");
                        String img=jsonObj.getString("img_url");
                        String detail=jsonObj.getString("dtl");
                        String imgCaption=jsonObj.getString("img_caption");
                        String videoUrl=jsonObj.getString("video_dis");

                        newsItem.setVideoUrl(videoUrl);
                        newsItem.setImageCaption(imgCaption);
                        String detailurl=jsonObj.getString("dtl_url");
                        String entryTime=jsonObj.getString("entry_time");
                        String updateTime=jsonObj.getString("update_time");
                        String rpt=jsonObj.getString("rpt");
                        String parentCatId=jsonObj.getString("parent_cat_id");


                        newsItem.setDetailUrl(detailurl);
                        newsItem.setParentCategoryId(entryTime);
                        newsItem.setEntryTime(updateTime);
                        newsItem.setReporter(rpt);
                        newsItem.setParentCatId(parentCatId);
                        newsItem.setTitle(maintitle);
                        newsItem.setSubtitle(subtitle);
                        newsItem.setImageUrl(img);
                        newsItem.setDetail(detail);

                        // Unlike the detail loader, no featured_video field is read here.
                        suggestedItems.add(newsItem);
                        publishProgress();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else{
                Log.e("tag", "Couldn't get json from server.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // If the fragment has been detached while the fetch ran, this returns before touching
            // any views, and the spinner is left as it was.
            if (getContext() == null) return;

            suggestedRecyclerView = (RecyclerView) rootView.findViewById(R.id.suggested_recycler_view);

            ArrayList<NewsItem> items = suggestedItems;
            // A fixed size tells the RecyclerView that adapter changes do not resize it, and
            // turning off nested scrolling lets the outer scroll view handle scrolling.
            suggestedRecyclerView.setHasFixedSize(true);

            // use a linear layout manager
            suggestedRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            suggestedRecyclerView.setNestedScrollingEnabled(false);
            // specify an adapter
            suggestedAdapter = new NewsCardAdapter(suggestedItems,getContext());
            suggestedRecyclerView.setAdapter(suggestedAdapter);
            // Hidden only on the path that reaches this line; the early return above skips it.
            progressBar.setVisibility(View.GONE);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home is consumed without any action here. Share has no return of its own, so after the
        // chooser opens, control falls through to the superclass result.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                return true;
            case R.id.nav_share:
                shareContent();

        }
        return super.onOptionsItemSelected(item);
    }
}
