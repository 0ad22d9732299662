/*
 * Shows one news story from AppState.selectedNews in two WebViews, with a list of suggested
 * stories below it, on a page of the shared ViewPager. onCreateView wires up the views and two
 * arrow buttons, then starts LoadArticlesTask. That task fetches the AppState.relatedFeedUrl feed
 * in the background. On the UI thread it builds an HTML page for the story at
 * AppState.storyPosition + 6 and splits that page at its first closing paragraph tag between
 * contentWebView and summaryWebView. When it finishes it starts LoadSuggestedTask, which fetches
 * the same feed again and fills the suggested RecyclerView with its first ten entries.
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

import com.mcc.RTV.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailFragment extends Fragment {

    private ScrollView scrollView;
    private LinearLayout errorLayout;
    private WebView contentWebView;
    private String htmlBody;
    private String publishDate;
    /**
     * Holds the position of the first "</p>" found by the latest substringBeforeParagraph call, or
     * -1 if there was none. substringAfterParagraph reads this value. The loops in the tasks
     * declare their own local i and leave this field alone.
     */
    int i = 0;
    String shareText;

    /**
     * Returns the text before the first "</p>" and stores that tag's position in i as a side
     * effect. With no match it returns s whole and i stays -1. Example: for "<p>a</p><p>b", i
     * becomes 4 and the result is "<p>a".
     */
    private String substringBeforeParagraph(String s) {
        String str = "</p>";
        i = s.indexOf(str);
        if (i < 0) return s;
        return s.substring(0, i);
    }
    /**
     * Returns the text after the tag at position i, skipping the tag's four characters. Continuing
     * the example, i = 4 gives substring(8), which is "<p>b". A negative i (no tag) gives an empty
     * string, so the whole page goes to the first WebView.
     */
    private String substringAfterParagraph(String s,int i) {
        String str = "</p>";
        if (i < 0) return "";
        return s.substring(i + str.length());
    }
    private WebView summaryWebView;

    /**
     * Fixed ViewPager positions that the right and left arrow buttons jump to.
     */
    private int rightPageIndex = 7;
    private int leftPageIndex = 5;




    /**
     * Parses input in the "yyyy-MM-dd HH:mm:ss" pattern using the US locale. It reformats the date
     * as day, abbreviated month name, year and hour:minute using the Bengali (Bangladesh) locale.
     * onPostExecute then passes the result through toBengaliDigits. Throws ParseException when the
     * input doesn't match the pattern.
     */
    private String formatDate(String str) throws ParseException {

        // incoming data format
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US );
        Date dateObj = format.parse(str);

        // outgoing formatter
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        df.setTimeZone(TimeZone.getDefault());

        // call the formatter and return string
        return df.format(dateObj);

    }

    /**
     * Opens the system chooser to share shareText as plain text. shareText holds AppState.shareUrl
     * as it was when onCreateView ran; the value is not re-read at share time.
     */
    private void shareContent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "NewsDesk");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }


    /**
     * The home item is consumed here by returning true. The share item runs shareContent and then
     * still returns the superclass result. All other items go straight to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                return true;

            case R.id.nav_share:
                shareContent();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    //Converts number to bangla digit from english one.
    public String toBengaliDigits(String password) {
        // Replaces each ASCII digit 0–9 with the matching Bengali digit and leaves every other
        // character unchanged, so "05 12:30" becomes "০৫ ১২:৩০".
        return password.replace("0", "০").replace("1", "১").replace("2", "২").replace("3", "৩")
                .replace("4", "৪").replace("5", "৫").replace("6", "৬").replace("7", "৭")
                .replace("8", "৮").replace("9", "৯");
    }

    // Json part-----------------------------------
    private ArrayList<NewsItem> articles;
    public String photoCaption;
    ProgressBar loadingSpinner;
    public View rootView;
    public Context context;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The context is captured once here. onPostExecute later uses it to read the text-size and
        // title-size strings for the page CSS.
        rootView = inflater.inflate(R.layout.fragment_detail_seven, container, false);
        context=getContext();

        // for beckward forward up and down--------------

        com.getbase.floatingactionbutton.FloatingActionButton programmaticallyArrowRight =
                (com.getbase.floatingactionbutton.FloatingActionButton) rootView.findViewById(R.id.GoRightArrow);
        // Each mini arrow button moves the shared AppState.viewPager to a fixed position,
        // rightPageIndex or leftPageIndex. The target does not depend on the current page.
        programmaticallyArrowRight.setSize(com.getbase.floatingactionbutton.FloatingActionButton.SIZE_MINI);
        programmaticallyArrowRight.setIcon(R.drawable.goright);

        com.getbase.floatingactionbutton.FloatingActionButton programmaticallyArrowLeft =
                (com.getbase.floatingactionbutton.FloatingActionButton) rootView.findViewById(R.id.GoLeftArrow);
        programmaticallyArrowLeft.setSize(com.getbase.floatingactionbutton.FloatingActionButton.SIZE_MINI);
        programmaticallyArrowLeft.setIcon(R.drawable.goleft);

        programmaticallyArrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.viewPager.setCurrentItem(rightPageIndex);
            }
        });

        programmaticallyArrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.viewPager.setCurrentItem(leftPageIndex);
            }
        });


        // Both WebViews run JavaScript. contentWebView gets the article up to its first "</p>" and
        // summaryWebView gets the rest.
        contentWebView = (WebView) rootView.findViewById(R.id.myWebView);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.setWebViewClient(new LinkWebViewClient());

        summaryWebView = (WebView) rootView.findViewById(R.id.myWebView2);
        summaryWebView.getSettings().setJavaScriptEnabled(true);
        summaryWebView.setWebViewClient(new LinkWebViewClient());
        summaryWebView.setWebChromeClient(new WebChromeClient());

        scrollView = (ScrollView) rootView.findViewById(R.id.nestedScrollView);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.noDataFoundMsg);

        shareText = AppState.shareUrl;

        ImageView image = (ImageView) rootView.findViewById(R.id.rtvheadlogo);
        loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);


        new LoadArticlesTask().execute(AppState.relatedFeedUrl);
        return rootView;
    }



    /**
     * Parses the feed into articles in the background. onPostExecute then takes the story from
     * AppState.selectedNews, renders it, and chains the suggestions task.
     */
    public class LoadArticlesTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... languages) {
            JsonFetcher fetcher = new JsonFetcher();
            String jsonString = fetcher.fetchContent(languages[0]);
            if (jsonString != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    articles = new ArrayList<>();


                    // Reads keys "0", "1", … up to length()-2. For example, an object with 11 keys
                    // gives entries "0" through "9". A JSONException in any entry, such as a
                    // missing key or field, ends the whole parse, leaving only the entries read so
                    // far.
                    for (int i = 0; i < jsonObject.length() - 1; i++) {
                        try {
                            JSONObject s = (JSONObject) jsonObject.get("" + i);
                            NewsItem model = new NewsItem();
                            String hl1 = s.getString("hl1");
                            String hl2 = s.getString("hl2");
                            String imgUrl = s.getString("img_url");
                            String entryTime = s.getString("entry_time");
                            String dtl = s.getString("dtl");
                            String detailUrl = s.getString("dtl_url");
                            String updateTime = s.getString("update_time");
                            String parentCatId = s.getString("parent_cat_id");
                            String rpt = s.getString("rpt");

                            String imgCaption = s.getString("img_caption");
                            String videoDis = s.getString("video_dis");
                            String featuredVideo = "";
                            // featured_video is optional. When it is absent the entry is still
                            // kept, with an empty string in that slot.
                            try {
                                featuredVideo = s.getString("featured_video");
                            } catch (Exception ex) {
                                Log.d("", "doInBackground: ");
                            }

                            // Each value goes into a setter whose name differs from its JSON key:
                            // hl2 into video title, img_url into operator, entry_time into parent
                            // category id, dtl into category id, and featured_video into update
                            // time. onPostExecute reads stories back through these same getters.
                            model.setVideoId(videoDis);
                            model.setUpdateTime(featuredVideo);
                            model.setEmbedCode(rpt);
                            model.setRating(hl1);
                            model.setVideoTitle(hl2);
                            model.setOperator(imgUrl);
                            model.setParentCategoryId(entryTime);
                            model.setEntryTime(updateTime);
                            model.setCategoryId(dtl);
                            model.setSubcategoryId(detailUrl);
                            model.setCoverPhoto(parentCatId);
                            model.setSummary(imgCaption);
                            articles.add(model);

                            publishProgress();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                } catch (JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                }

            } else {
                Log.e("tag", "Couldn't get json from server.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The story index is AppState.storyPosition plus 6. For storyPosition 2 this reads
            // item 8 of AppState.selectedNews; an index at or beyond the list size shows the error
            // layout instead.
            int cnt = AppState.storyPosition + 6;
            articles = AppState.selectedNews;

            if(cnt<articles.size()){
                String title = articles.get(cnt).getVideoTitle();
                String operator = articles.get(cnt).getOperator();
                String dtl = articles.get(cnt).getCategoryId();
                String videoDis = articles.get(cnt).getVideoId();
                String upTime = articles.get(cnt).getUpdateTime();
                String rpt = articles.get(cnt).getEmbedCode();
                photoCaption = articles.get(cnt).getSummary();

                // If the entry time fails to parse, the raw string is shown as the date, and its
                // digits are not converted.
                try {
                    String date = articles.get(cnt).getParentCategoryId();
                    publishDate = formatDate(date);
                    publishDate = toBengaliDigits(publishDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    publishDate = articles.get(cnt).getParentCategoryId();
                }

                // A non-empty update time (the featured_video slot) is inserted as HTML after the
                // date, in place of the cover image. A null or empty value gives the image layout
                // with operator as the img src, and those two branches build identical strings.
                if (upTime != null) {
                    if (!upTime.equalsIgnoreCase("")) {
                        // The regex renames every style attribute in the body to style1. It only
                        // matches where "style" starts a word and is followed by optional spaces
                        // and "=", so <p style="x"> becomes <p style1="x"> while fontstyle= is
                        // left alone. The inline styles then no longer apply and the CSS here
                        // takes effect. The style block appears at both ends so each half still
                        // has its fonts and sizes after the split.
                        htmlBody = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style><div><div class='row'><h2 style='font-size:" + context.getResources().getString(R.string.title_size) + "'>" + title + "</h2><strong>প্রকাশ :</strong>" + publishDate + "<br/><br/>" + upTime + "<br/><br/><center> " + photoCaption + "</center> " + dtl.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div></div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>";
                    } else {
                        htmlBody = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style><div><div class='row'><h2 style='font-size:" + context.getResources().getString(R.string.title_size) + "'>" + title + "</h2><strong>প্রকাশ :</strong>" + publishDate + "<br/><br/><img style='width:100%' src='" + operator + "'><div style='overflow-x:hidden;'><br/><br/><center> " + photoCaption + "</center> " + dtl.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div></div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>";
                    }
                } else {
                    htmlBody = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style><div><div class='row'><h2 style='font-size:" + context.getResources().getString(R.string.title_size) + "'>" + title + "</h2><strong>প্রকাশ :</strong>" + publishDate + "<br/><br/><img style='width:100%' src='" + operator + "'><div style='overflow-x:hidden;'><br/><br/><center> " + photoCaption + "</center> " + dtl.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div></div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>";
                }

                // Reapplies JavaScript and the client on contentWebView and also turns on DOM
                // storage for it. summaryWebView keeps only the settings from onCreateView.
                contentWebView.getSettings().setDomStorageEnabled(true);
                contentWebView.getSettings().setJavaScriptEnabled(true);
                contentWebView.setWebViewClient(new LinkWebViewClient());

                // split the page at the first closing paragraph between the two web views
                String content1 = substringBeforeParagraph(htmlBody);
                // substringAfterParagraph uses the i set by the call just above, so these two
                // lines must stay in this order.
                String content2 = substringAfterParagraph(htmlBody, i);
                contentWebView.loadDataWithBaseURL("", content1, "text/html;charset=utf-8", "utf-8", null);
                summaryWebView.loadDataWithBaseURL("", content2, "text/html;charset=utf-8", "utf-8", null);
            }
            else{
                // With no story at that index, the scroll view is hidden but still takes its
                // layout space, and the error message is shown.
                scrollView.setVisibility(View.INVISIBLE);
                errorLayout.setVisibility(View.VISIBLE);
            }

            // Runs in both branches, so suggestions load even when the story is missing. The two
            // fetches from this fragment therefore run one after the other, not at the same time.
            new LoadSuggestedTask().execute(AppState.relatedFeedUrl);
        }

    }

    /**
     * Shows an indeterminate spinner, refetches the same feed, lists its first ten entries in the
     * RecyclerView, and then hides the spinner.
     */
    public class LoadSuggestedTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingSpinner.setIndeterminate(true);
            loadingSpinner.setVisibility(ProgressBar.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... languages) {
            JsonFetcher fetcher = new JsonFetcher();
            String jsonString = fetcher.fetchContent(languages[0]);
            if (jsonString != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    suggestedArticles = new ArrayList<>();

                    // Reads exactly the keys "0" to "9", whatever the object size. A missing key
                    // or field throws JSONException and stops the loop, leaving fewer than ten
                    // items.
                    for (int i = 0; i < 10; i++) {
                        try {
                            JSONObject s = (JSONObject) jsonObject.get("" + i);
                            NewsItem model = new NewsItem();
                            String hl1 = s.getString("hl1");
                            String hl2 = s.getString("hl2");
                            String imgUrl = s.getString("img_url");
                            String dtl = s.getString("dtl");
                            String parentCatId = s.getString("parent_cat_id");
                            String updateTime = s.getString("update_time");
                            String entryTime = s.getString("entry_time");
                            String rpt = s.getString("rpt");
                            String detailUrl = s.getString("dtl_url");
                            String imgCaption = s.getString("img_caption");
                            String videoDis = s.getString("video_dis");
                            // Uses the same JSON-to-setter mapping as LoadArticlesTask, except
                            // that featured_video is not read, so setUpdateTime is never called
                            // here.
                            model.setVideoId(videoDis);
                            model.setSummary(imgCaption);
                            model.setSubcategoryId(detailUrl);
                            model.setParentCategoryId(entryTime);
                            model.setEntryTime(updateTime);
                            model.setEmbedCode(rpt);
                            model.setCoverPhoto(parentCatId);
                            model.setRating(hl1);
                            model.setVideoTitle(hl2);
                            model.setOperator(imgUrl);
                            model.setCategoryId(dtl);
                            suggestedArticles.add(model);

                            publishProgress();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                } catch (JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                }

            } else {
                Log.e("tag", "Couldn't get json from server.");
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // If the fragment has been detached by the time the fetch finishes, the method returns
            // without touching any view, so the spinner is left as it is.
            if (getContext() == null) return;
            suggestedRecycler = (RecyclerView) rootView.findViewById(R.id.suggested_recycler_view);
            ArrayList<NewsItem> articlesToShow = suggestedArticles;
            suggestedRecycler.setHasFixedSize(true);
            suggestedRecycler.setLayoutManager(new LinearLayoutManager(context));
            suggestedRecycler.setNestedScrollingEnabled(false);

            // The adapter is given suggestedArticles directly. The spinner is hidden only after
            // the adapter is attached.
            suggestedAdapter = new NewsCardAdapter(suggestedArticles, getContext());
            suggestedRecycler.setAdapter(suggestedAdapter);

            loadingSpinner.setVisibility(ProgressBar.GONE);
        }

    }

    private ArrayList<NewsItem> suggestedArticles;
    private RecyclerView suggestedRecycler;
    private RecyclerView.Adapter suggestedAdapter;

}
