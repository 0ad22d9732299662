/*
 * Shows an article's detail page from values held in AppState and lists related news below it. The
 * article HTML is split at the first closing paragraph tag, and the two halves go into two
 * JavaScript-enabled WebViews. onCreateView wires the views, loads both halves and starts
 * SuggestedLoadTask on AppState.relatedFeedUrl. The task parses up to ten entries off the UI
 * thread, then onPostExecute fills a list through NewsCardAdapter and hides the spinner.
 * trimToParagraph must run before substringFrom, because it leaves the split point in
 * paragraphEnd. A floating button moves the shared AppState.viewPager to page pageIndex, and the
 * share menu item sends AppState.shareUrl through a chooser.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.mcc.RTV.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailFragment3 extends Fragment {
    String html;
    String shareText;
    public View rootView;
    ProgressBar progressBar;
    public Context context;
    private RecyclerView suggestedRecyclerView;
    private RecyclerView.Adapter suggestedAdapter;
    private ArrayList<NewsItem> items;
    private WebView webView;
    private WebView secondWebView;
    /**
     * Index of the first "</p>" in the article. trimToParagraph sets it and substringFrom reads
     * it.
     */
    int paragraphEnd = 0;
    /**
     * The pager page the arrow button jumps to. It is fixed at 1 in this class.
     */
    private int pageIndex = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_detail_one, container, false);

        context=getContext();

        FloatingActionButton goRightIcon = rootView.findViewById(R.id.GoRightArrow);
        goRightIcon.setSize(FloatingActionButton.SIZE_MINI);
        goRightIcon.setIcon(R.drawable.goright);
        goRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.viewPager.setCurrentItem(pageIndex);
            }
        });

        webView = rootView.findViewById(R.id.myWebView);
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new LinkWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        secondWebView = rootView.findViewById(R.id.myWebView2);
        WebSettings webSettings2 = secondWebView.getSettings();

        // Each WebView has its own settings object, so JavaScript and both clients are set up
        // separately on each.
        webSettings2.setJavaScriptEnabled(true);

        secondWebView.setWebViewClient(new LinkWebViewClient());
        secondWebView.setWebChromeClient(new WebChromeClient());

        ScrollView scroll = (ScrollView) rootView.findViewById(R.id.nestedScrollView);

        html = AppState.sourceName;
        shareText = AppState.shareUrl;

        ImageView rtvheadlogo=rootView.findViewById(R.id.rtvheadlogo);

        progressBar = rootView.findViewById(R.id.loadingSpinnerId);

        // The article HTML comes from AppState.baseUrl, but both WebViews load only when
        // AppState.sourceName is non-null. Otherwise they stay empty.
        if (html != null) {
            webView.getSettings().setDefaultTextEncodingName("utf-8");

            // Every occurrence of the text href is removed. This strips the attribute name from
            // anchors, so they lose their targets, and it also removes that text from body copy.
            String content=AppState.baseUrl.replace("href","");

            String firstHtml = trimToParagraph(content);

            // Example: for "<p>A</p><p>B</p>", paragraphEnd is 5, the first view gets "<p>A" and
            // the second gets "<p>B</p>".
            String secondHtml = substringFrom(content, paragraphEnd);

            webView.loadDataWithBaseURL("", firstHtml, "text/html;charset=utf-8", "utf-8", null);
            secondWebView.loadDataWithBaseURL("", secondHtml, "text/html;charset=utf-8", "utf-8", null);
        }

        SuggestedLoadTask loadTask = new SuggestedLoadTask();
        loadTask.execute(AppState.relatedFeedUrl);

        return rootView;
    }

    /**
     * Returns the text before the first "</p>", or the whole text when there is none. As a side
     * effect it stores that cut point in paragraphEnd.
     */
    private String trimToParagraph(String originalText) {
        paragraphEnd = originalText.indexOf("</p>");
        if (paragraphEnd < 0) {
            paragraphEnd = originalText.length();
        }
        return originalText.substring(0, paragraphEnd);
    }

    // Skips past the closing "</p>" tag found at startPosition
    private String substringFrom(String originalText, int startPosition) {
        // Adding 4 skips the "</p>" itself. The min handles the case with no tag, where
        // paragraphEnd equals the length, and returns an empty string instead of throwing an index
        // error.
        return originalText.substring(Math.min(startPosition + 4, originalText.length()));
    }

    private void shareArticle() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "News TV");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    public class SuggestedLoadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            JsonFetcher jsonFetcher = new JsonFetcher();
            String json = jsonFetcher.fetchContent(strings[0]);

            if (json != null) {

                JSONObject jObj;
                try {
                    jObj = new JSONObject(json);

                    // items is replaced only after the response parses as a JSON object.
                    items = new ArrayList<>();
                } catch (JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }

                try {
                    // The response is read as an object keyed "0" to "9", so at most ten items are
                    // taken. A missing key or a missing required field throws JSONException, which
                    // ends the loop but keeps the items already added.
                    for (int j = 0; j < 10; j++) {
                        JSONObject temp = (JSONObject) jObj.get(j + "");
                        NewsItem info = new NewsItem();

                        String rating = temp.getString("hl1");
                        String videoTitle = temp.getString("hl2");

                        String imageUrl=temp.getString("img_url");
                        String entryTime=temp.getString("entry_time");
                        String categoryId=temp.getString("dtl");
                        String subcategoryId=temp.getString("dtl_url");
                        String updateTime=temp.getString("update_time");
                        String parentCategoryId=temp.getString("parent_cat_id");
                        String reporter=temp.getString("rpt");
                        String imageCaption=temp.getString("img_caption");
                        String videoId=temp.getString("video_dis");
                        String featuredVideo;
                        // featured_video is optional. When it is absent it becomes an empty string
                        // instead of dropping the item.
                        try{featuredVideo = temp.getString("featured_video");}
                        catch (Exception ex){Log.d("","doInBackground: ");featuredVideo="";}

                        info.setVideoId(videoId);
                        info.setUpdateTime(featuredVideo);
                        info.setSummary(imageCaption);
                        info.setEmbedCode(reporter);
                        info.setRating(rating);
                        info.setVideoTitle(videoTitle);
                        info.setOperator(imageUrl);
                        info.setParentCategoryId(entryTime);
                        info.setEntryTime(updateTime);
                        info.setCategoryId(categoryId);
                        info.setSubcategoryId(subcategoryId);
                        info.setCoverPhoto(parentCategoryId);

                        items.add(info);
                        // No onProgressUpdate is overridden, so these calls change nothing on
                        // screen.
                        publishProgress();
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // If the fragment was detached while the fetch ran, the result is dropped before any
            // view is touched, and the spinner is left as it was.
            if (getContext() == null) return;

            suggestedRecyclerView = rootView.findViewById(R.id.suggested_recycler_view);

            ArrayList<NewsItem> trimmedList = items;

            suggestedRecyclerView.setHasFixedSize(true);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            suggestedRecyclerView.setLayoutManager(layoutManager);
            // Nested scrolling is off, so the list moves with the enclosing scroll view instead of
            // scrolling on its own.
            suggestedRecyclerView.setNestedScrollingEnabled(false);

            suggestedAdapter = new NewsCardAdapter(items, getContext());
            suggestedRecyclerView.setAdapter(suggestedAdapter);

            suggestedAdapter.notifyDataSetChanged();

            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner shows from the start of the task until onPostExecute hides it.
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Home is consumed here with no action. Share opens the chooser and still passes the item
        // on to the superclass.
        if (id == android.R.id.home) {
            return true;
        } else if (id == R.id.nav_share) {
            shareArticle();
        }

        return super.onOptionsItemSelected(item);
    }
}
