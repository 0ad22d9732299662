/*
 * Shows a movie section: a banner with the first feed row's cover and title above a two-column
 * grid of up to four cards, all loaded from a JSON feed. onCreateView inflates the layout and
 * calls setupViews, which sets up the grid and click handlers and starts a MovieFeedTask; a
 * pull-to-refresh clears the cache directory and starts another task. The task parses the feed's
 * "online" array into videoList on a background thread, then on the main thread fills the banner,
 * the grid and the htmlContent and shareLink fields. The banner and title click handlers read
 * those fields only when tapped, so before the first load finishes they pass null to
 * WebViewActivity.
 */
package norvirio.apps.rtvonline;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mcc.RTV.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoMovieFragment extends Fragment {

    private View rootView;
    /**
     * A new list is put here at the start of each parse; rows are appended on the background
     * thread and read afterwards by onPostExecute on the main thread.
     */
    ArrayList<norvirio.apps.rtvonline.VideoItem2> videoList = new ArrayList<>();
    /**
     * Every onCreateView overwrites these with the views it created.
     */
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Built in onPostExecute as a small HTML page with an iframe for the first row's video, its
     * entry time and its title, then passed to WebViewActivity as the "URL" extra.
     */
    public String htmlContent;
    // Each section's top video link, handed to the player for sharing.
    public String shareLink;
    public Context context;
    public String firstEmbedCode;
    public String firstCoverUrl;
    public String firstTitle;
    public String firstDescription;
    private String formattedUpdateDate, formattedDate;
    private ImageView topImage;
    private TextView titleView;
    private NestedScrollView scrollView;
    private Button scrollToTopButton;
    ProgressBar progressBar;

    /**
     * Read in onPostExecute to choose between showing and hiding the banner image and title;
     * false, the default, shows them.
     */
    private boolean hideVideo;

    /**
     * Parsing and output both use the device's default time zone, so the clock time is unchanged
     * and only the layout and the Bengali month name differ; input not matching "yyyy-MM-dd
     * HH:mm:ss" throws ParseException to the caller.
     */
    private String formatDate(String dt) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dt);
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        outputFormat.setTimeZone(TimeZone.getDefault());
        return outputFormat.format(date);
    }

    public static void clearCache(Context context) {
        try {
            deleteRecursive(context.getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for null or for a path that is neither a file nor a directory. Children are
     * deleted first because File.delete fails on a non-empty directory, and the walk stops at the
     * first child that fails, leaving the rest in place.
     */
    public static boolean deleteRecursive(File f) {
        if (f != null && f.isFile()) {
            return f.delete();
        }
        if (f == null || !f.isDirectory()) {
            return false;
        }
        for (String childName : f.list()) {
            if (!deleteRecursive(new File(f, childName))) {
                return false;
            }
        }
        return f.delete();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_movie, container, false);


        this.context = this.getContext();
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);
        topImage = rootView.findViewById(R.id.topVideo);
        titleView = rootView.findViewById(R.id.titleText);
        TextView textHeader = rootView.findViewById(R.id.textHeader);
        scrollView = rootView.findViewById(R.id.nestedScrollView);
        scrollToTopButton = rootView.findViewById(R.id.scrollToTop);


        scrollToTopButton.setOnClickListener(view -> {
            // Posting runs the scroll after pending layout; fling(0) stops any fling in progress
            // so smoothScrollTo is not overridden by it.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fling(0);
                    scrollView.smoothScrollTo(0, 0);
                }
            });
        });

        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull empties the whole app cache directory and then starts a fresh task;
                // the spinner is turned off again in onPostExecute.
                clearCache(context);
                refreshLayout.setRefreshing(true);
                new MovieFeedTask().execute("https://tv-portal.example/json-feed/video-info/movie.json");

            }
        });

        setupViews();
        return rootView;
    }

    private void setupViews() {

        Date currentTime = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        int second= calendar.get(Calendar.SECOND);


        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        // Two cards per row; with nested scrolling off, the outer NestedScrollView scrolls the
        // grid together with the banner.
        recyclerView.setLayoutManager(new GridLayoutManager(this.getActivity(), 2));
        recyclerView.setNestedScrollingEnabled(false);

        topImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                final Intent i = new Intent(VideoMovieFragment.this.getContext(), WebViewActivity.class);
                i.putExtra("URL", htmlContent);
                // The return URL is the URL of entry 9 in AppState.videoMenuGroups, so that list
                // needs at least ten entries when the banner is tapped.
                i.putExtra("rurl", AppState.videoMenuGroups.get(9).getUrl());
                i.putExtra("SURL", shareLink);
                i.putExtra("ttl", "");
                view.getContext().startActivity(i);
            }
        });
        titleView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                final Intent i = new Intent(VideoMovieFragment.this.getContext(), WebViewActivity.class);
                i.putExtra("URL", htmlContent);
                i.putExtra("rurl", AppState.videoMenuGroups.get(9).getUrl());
                i.putExtra("SURL", shareLink);
                i.putExtra("ttl", "");
                view.getContext().startActivity(i);
            }
        });


        new MovieFeedTask().execute("https://tv-portal.example/json-feed/video-info/movie.json");



    }

    public class MovieFeedTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... urls) {
            // Making a request to url and getting response
            JsonFetcher apiClient = new JsonFetcher();
            // fetchContent runs off the main thread here; a null result skips parsing and leaves
            // the previous videoList in place.
            String jsonStr = apiClient.fetchContent(urls[0]);
            if (jsonStr != null) {
                try {

                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // A feed without an "online" key throws JSONException, caught below, before
                    // videoList is replaced.
                    JSONArray rows = (JSONArray) jsonObject.get("online");

                    VideoMovieFragment.this.videoList = new ArrayList<>();

                    // This inner try wraps the whole loop, so a row missing any of the eight keys
                    // ends parsing there, keeping only the rows added before it.
                    try {
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            // This local shadows the field of the same name, which is why the
                            // field is reached through VideoMovieFragment.this.
                            norvirio.apps.rtvonline.VideoItem2 videoList = new norvirio.apps.rtvonline.VideoItem2();

                            String cat_id = row.getString("cat_id");
                            String parent_cat_id = row.getString("parent_cat_id");
                            String video_title = row.getString("video_title");
                            String embed_code = row.getString("embed_code");
                            String cover_photo = row.getString("cover_photo");
                            String operator = row.getString("operator");
                            String entry_time = row.getString("entry_time");
                            String update_time = row.getString("update_time");

                            videoList.setCatId(cat_id);
                            videoList.setParentCatId(parent_cat_id);
                            videoList.setTitle(video_title);
                            videoList.setEmbedCode(embed_code);
                            videoList.setCoverPhoto(cover_photo);
                            videoList.setOperator(operator);
                            videoList.setEntryTime(entry_time);
                            videoList.setUpdateTime(update_time);


                            VideoMovieFragment.this.videoList.add(videoList);
                            publishProgress();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (org.json.JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                }
            } else {
                Log.e("tag", "Couldn't get json from server.");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A null context means the fragment is no longer attached, so none of its views are
            // touched.
            if (getContext() == null) {
                return;
            }
            ((SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh)).setRefreshing(false);
            // With no rows the banner, grid and htmlContent keep whatever an earlier load set.
            if (videoList.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            String embedUrl ="";

            ArrayList<norvirio.apps.rtvonline.VideoItem2> arrayList = new ArrayList<>();
            // get(j) throws for indexes past the end and the catch skips them, so arrayList holds
            // min(4, size) rows; for example, two rows give two cards.
            for (int j = 0; j < 4; j++) {
                try {
                    arrayList.add(videoList.get(j));
                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }
            // The feed produced at least one row here.
            firstCoverUrl = VideoMovieFragment.this.videoList.get(0).getCoverPhoto();
            firstEmbedCode = VideoMovieFragment.this.videoList.get(0).getEmbedCode();

            // youtube embed code, up to the closing quote
            try {
                // This ends at the first double quote after the id. For src=".../embed/abc", it
                // yields "abc". If an earlier step fails, embedUrl stays "".
                int start = firstEmbedCode.indexOf("embed") + 6;
                int j = firstEmbedCode.indexOf('\"', start);
                embedUrl = "https://www.youtube.com/embed/" + firstEmbedCode.substring(start, j);
            } catch (Exception e) {
                Log.d("", e.getMessage());
            }

            // Picasso loads the cover asynchronously and fit() scales it to the ImageView's
            // measured bounds.
            com.squareup.picasso.Picasso.with(context).load(firstCoverUrl).fit().into(topImage);
            firstTitle = VideoMovieFragment.this.videoList.get(0).getTitle();
            titleView.setText(VideoMovieFragment.this.videoList.get(0).getTitle());
            // firstDescription takes the first row's parent category id, not a text field.
            firstDescription = VideoMovieFragment.this.videoList.get(0).getParentCatId();

            ArrayList<norvirio.apps.rtvonline.VideoItem2> arrayList1 = VideoMovieFragment.this.videoList;

            if (hideVideo != true) {
                topImage.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
            }else{
                topImage.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
            }
            RecyclerView recyclerView = VideoMovieFragment.this.recyclerView;
            // The adapter is given arrayList, the first four rows.
            VideoMovieFragment.this.adapter = new VideoCardAdapter(arrayList, getContext());
            // A new adapter is made on each load and replaces the previous one.
            VideoMovieFragment.this.recyclerView.setAdapter(VideoMovieFragment.this.adapter);
            VideoMovieFragment.this.adapter.notifyDataSetChanged();


            try {
                // get(0) is the banner row.
                formattedDate = formatDate(VideoMovieFragment.this.videoList.get(0).getEntryTime());
                // Converts the formatted digits to Bengali numerals; on a parse failure the date
                // shown is empty.
                formattedDate = toBengaliDigits(formattedDate);

            } catch (ParseException e) {
                formattedDate = "";
                e.printStackTrace();

            }
            try {
                // On a parse failure formattedUpdateDate keeps its previous value; htmlContent
                // does not use it.
                formattedUpdateDate = formatDate(VideoMovieFragment.this.videoList.get(0).getUpdateTime());
            } catch (ParseException e) {
                e.printStackTrace();

            }

            // shareLink and the iframe src are the same URL, so both are "" when the embed code
            // could not be cut.
            shareLink = embedUrl;
            // The iframe is 200px high and full width; title and date are joined into the markup
            // as they are.
            htmlContent = "<div class='container'>" +
                    "<div class='row'>" +
                    "<iframe src=\"" +embedUrl+ "\" style=\"width:100%; height:200px\"> </iframe>" +
                    "<br/><strong>প্রকাশ :</strong>"+formattedDate+" " +
                    "<br/>" + firstTitle+ "<br/>" +
                    "</div></div>";

            // The spinner is hidden only after all views and fields are filled, or earlier on the
            // empty-feed path.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the spinner shows for the whole
            // fetch.
            VideoMovieFragment.this.progressBar.setIndeterminate(true);
            VideoMovieFragment.this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    public String toBengaliDigits(String arg)
    {
        String[] engDig = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
        String[] bangDig = { "০", "১", "২", "৩", "৪", "৫", "৬", "৭", "৮", "৯" };
        // Each ASCII digit is replaced in turn; Bengali digits are never ASCII digits, so order
        // does not matter, and other characters stay unchanged. For example, "12:05" becomes
        // "১২:০৫". A null argument throws NullPointerException.
        String reconstruct = arg.replace(engDig[0], bangDig[0]).replace(engDig[1], bangDig[1])
                .replace(engDig[2], bangDig[2]).replace(engDig[3], bangDig[3])
                .replace(engDig[4], bangDig[4]).replace(engDig[5], bangDig[5])
                .replace(engDig[6], bangDig[6]).replace(engDig[7], bangDig[7])
                .replace(engDig[8], bangDig[8]).replace(engDig[9], bangDig[9]);
        return reconstruct;
    }
}
