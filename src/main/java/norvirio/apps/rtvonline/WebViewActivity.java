/*
 * Shows HTML passed in the "URL" intent extra in a WebView, with a grid of up to six related
 * videos below it. onCreate sets up a custom action bar whose logo clears the cache directory and
 * returns to MainActivity. It also turns the "rurl" extra into a feed address and starts
 * FeedLoadTask, which parses the feed off the UI thread and fills the grid in onPostExecute. The
 * options menu offers up navigation and sharing through a system chooser.
 */
package norvirio.apps.rtvonline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mcc.RTV.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends AppCompatActivity {
    /**
     * Replaced by FeedLoadTask.doInBackground and read in its onPostExecute.
     */
    ArrayList<VideoItem2> items;
    ProgressBar progressBar;
    /**
     * Holds the "URL" extra, which is loaded as HTML markup; shareUrl holds the "SURL" extra.
     */
    String videoUrl;
    String shareUrl;
    private ImageView logoView;
    private LinearLayout rightFooter;
    private LinearLayout leftFooter;
    private WebView webView;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    /**
     * Set to this in onCreate and used as the context for inflating the action bar view and
     * building intents.
     */
    private Context activity;

    public WebViewActivity() {
        ArrayList<VideoItem2> items = new ArrayList<>();
        this.items = new ArrayList<>();
    }

    /**
     * Deletes the app cache directory, including the directory itself, ignoring any exception and
     * the boolean result.
     */
    public static void clearCache(Context context) {
        try {
            deleteRecursive(context.getCacheDir());
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first: it deletes children before their directory and stops at the first failed
     * delete, so entries not yet reached remain. Returns false for null or for a path that is
     * neither a file nor a directory; for example a directory holding sub/b.txt and a.txt loses
     * b.txt, then sub, then a.txt (in list() order for the siblings), then itself.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null) {
            return false;
        }
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));
                if (!success) {
                    return false;
                }
            }
            return fileOrDirectory.delete();
        } else if (fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        } else {
            return false;
        }
    }

    /**
     * Sends plain text with the subject "Rtv" through a chooser, so the user picks the target app.
     */
    private void shareContent() {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "Rtv");
        share.putExtra(Intent.EXTRA_TEXT, videoUrl);
        share.putExtra(Intent.EXTRA_TEXT, shareUrl);
        startActivity(Intent.createChooser(share, "Share via"));

    }

    /**
     * After the default back handling, opens MainActivity so the user lands there.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);
        activity = this;
        LinearLayout relativeStartPart = (LinearLayout) findViewById(R.id.relativeWebLayoutBlue);

        rightFooter = (LinearLayout) findViewById(R.id.rightFooterPartId);
        leftFooter = (LinearLayout) findViewById(R.id.leftFooterPartId);


        progressBar = (ProgressBar) findViewById(R.id.recyclerLayoutLoadingParent);

        // Resets the shared AppState.hasMore flag to true every time this screen is created.
        AppState.hasMore = true;

        rightFooter.setVisibility(View.GONE);
        leftFooter.setVisibility(View.GONE);

        webView = (WebView) findViewById(R.id.myWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new LinkWebViewClient());

        // Custom action bar view inflated with no parent; the logo is looked up from it below.
        View viewActionBar = LayoutInflater.from(activity).inflate(R.layout.custom_logodetails_forwebview, null, false);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(viewActionBar);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0097D7")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {

            videoUrl = getIntent().getExtras().getString("URL");
            shareUrl = getIntent().getExtras().getString("SURL");
            final String title = getIntent().getExtras().getString("ttl");
            logoView = (ImageView) viewActionBar.findViewById(R.id.rtvheadlogo);
            if (videoUrl != null) {
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                String content = getIntent().getExtras().getString("URL");

                // The extra's contents are given to the WebView as page markup with an empty base
                // URL, not navigated to as an address.
                webView.loadDataWithBaseURL("", getIntent().getExtras().getString("URL"), "text/html", "utf-8", "");
            }
        } catch (Exception e) {
            Log.d("", e.getMessage());
        }


        // A logo tap empties the cache and returns to MainActivity; FLAG_ACTIVITY_CLEAR_TOP
        // finishes activities above an existing MainActivity in the task.
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache(activity);
                Intent intent = new Intent(activity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                v.getContext().startActivity(intent);


            }
        });

        String url = getIntent().getExtras().getString("rurl");

        String relatedUrl = url;

        // Build the related-videos feed URL from the part between "feed/" and ".json"
        try {
            // For ".../json-feed/abc/def.json", adding 5 lands after "feed/", lastIndexOf stops
            // before ".json", giving "abc/def", which is rebuilt under the video-info path. If
            // ".json" is absent, lInd is -1, substring throws, and relatedUrl stays the raw "rurl"
            // value.
            int sInd = url.indexOf("feed/") + 5;
            int lInd = url.lastIndexOf(".json");
            relatedUrl = url.substring(sInd, lInd);
            relatedUrl = "https://www.rtvonline.com/json-feed/video-info/" + relatedUrl + ".json";
        } catch (Exception ex) {
            Log.d("", ex.getMessage());
        }

        FeedLoadTask feedLoadTask = new FeedLoadTask();
        feedLoadTask.execute(relatedUrl);
    }


    /**
     * Parses the related feed with the same eight fields per item as the fragment's feed task.
     */
    public class FeedLoadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {

            JsonFetcher json = new JsonFetcher();
            // store our json result
            String jsonString = json.fetchContent(strings[0]);
            if (jsonString == null) {
                Log.e("tag", "Couldn't get json from server.");
                return null;
            }
            JSONObject jsonData = null;

            try {
                jsonData = new JSONObject(jsonString);
                JSONArray feed = (JSONArray) jsonData.get("online");

                try {
                    // Fresh list; a JSONException partway through keeps the items parsed so far.
                    items = new ArrayList<>();
                    int pos = 0;

                    while (pos < feed.length()) {

                        JSONObject jsonObject = feed.getJSONObject(pos);
                        VideoItem2 obj = new VideoItem2();

                        String catIdStr = jsonObject.getString("cat_id");
                        String parentCatIdStr = jsonObject.getString("parent_cat_id");
                        String videoTitleStr = jsonObject.getString("video_title");
                        String embedCode = jsonObject.getString("embed_code");
                        String cPhotoStr = jsonObject.getString("cover_photo");
                        String cOperator = jsonObject.getString("operator");
                        String entryTime = jsonObject.getString("entry_time");
                        String updateTime = jsonObject.getString("update_time");


                        obj.setCatId(catIdStr);
                        obj.setParentCatId(parentCatIdStr);
                        obj.setVideoTitle(videoTitleStr);
                        obj.setEmbedCode(embedCode);
                        obj.setCoverPhoto(cPhotoStr);
                        obj.setOperator(cOperator);
                        obj.setEntryTime(entryTime);
                        obj.setUpdateTime(updateTime);

                        items.add(obj);
                        pos++;
                        publishProgress();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    return null;
                }

            } catch (JSONException e) {
                Log.e("tag", "Couldn't get json from server.");
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            ArrayList<VideoItem2> relatedItems = new ArrayList<>();
            int i = 0;
            // Up to six items; any index beyond the list size throws, is logged as "Not found" and
            // skipped.
            for (i = 0; i < 6; i++) {
                try {
                    VideoItem2 item = items.get(i);
                    relatedItems.add(item);

                } catch (Exception ex) {
                    Log.d("", "Not found");
                }
            }

            recyclerView = findViewById(R.id.my_recycler_view);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
            // The adapter gets the application context, not this activity.
            adapter = new RelatedVideoAdapter(relatedItems, getApplicationContext());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Runs even with no items, leaving a visible but empty grid.
            progressBar.setVisibility(View.GONE);


            recyclerView.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_web_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home finishes this activity; the item with id searchBtnId opens the share chooser, then
     * falls through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if(id == R.id.searchBtnId) {

            shareContent();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The WebView pauses with the activity and resumes in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();

        webView.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

}
