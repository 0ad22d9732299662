/*
 * Shows a photo-album feed as a two-column grid under a header for the first album. setupViews
 * sets up the grid, attaches tap handlers and starts PhotoFeedTask. The task parses the feed's
 * "online" array off the main thread, building one VideoItem per album in a list of its own. On
 * the main thread it swaps that list into items, copies up to the first five albums into topItems,
 * shows the first in the header and the next ones in GalleryAdapter. Tapping the header puts the
 * first album's photos in AppState and opens GalleryDetailActivity. Pull-to-refresh deletes the
 * cache directory and runs a fresh task, which also stops the refresh indicator.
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

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.mcc.RTV.R;

public class LookAtMeFragment extends Fragment {

    /**
     * These views and the adapter belong to this instance and are set in onCreateView.
     */
    private TextView titleView;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private ImageView topImage;
    private View rootView;

    /**
     * Set to the finished task's list on each onPostExecute. It loses its first entry when hidden
     * is false and it holds more than one album.
     */
    ArrayList<VideoItem> items = new ArrayList<VideoItem>();
    /**
     * Rebuilt on every load that has entries, with up to the first five albums. The tap handlers
     * and the date code read only index 0.
     */
    ArrayList<VideoItem> topItems = new ArrayList<VideoItem>();
    ProgressBar loadingSpinner;
    /**
     * Set from the first album by onPostExecute; htmlContent holds the page built from these
     * values.
     */
    public String imageUrl, title, subtitle, summary, sourceName, htmlContent;
    private Button scrollToTopButton;
    /**
     * Captured once in onCreateView and used for the Intents and for clearCache, rather than
     * calling getContext at tap time.
     */
    public Context context;
    /**
     * When true, the header views are hidden and items keeps its first album.
     */
    private boolean hidden;
    private String updateDate, publishDate;
    private NestedScrollView scrollView;

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and rewrites it as "dd MMM yyyy HH:mm" with Bengali month
     * names. Both sides use the default time zone, so the clock time is not shifted. The output is
     * 24-hour, so 14:07 comes out as 14:07. Input that does not match throws
     * ParseException.
     */
    private String formatDate(String date) throws ParseException {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date convertedDate;

        // parse reads from the start of the string and ignores any text after the seconds field,
        // such as a fractional part, rather than rejecting it.
        convertedDate = df.parse(date);


        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(convertedDate);

    }

    /**
     * Any exception, including one from a null context, is printed and swallowed so that the
     * refresh goes on. Files already deleted stay deleted.
     */
    public static void clearCache(Context context) {
        try {
            deleteRecursive(context.getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a single file, or a directory and everything under it, and reports whether
     * everything went. Null or a path that is neither a file nor a directory gives false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isFile())
            return fileOrDirectory.delete();
        if (fileOrDirectory == null || !fileOrDirectory.isDirectory())
            return false;

        String[] children = fileOrDirectory.list();
        // Children go first, because a directory that still has entries cannot be deleted. The
        // first failure returns false and leaves the remaining siblings and the directory in
        // place.
        for (int i = 0; i < children.length; i++) {
            boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));
            if (!success) {
                return false;
            }
        }
        // With every child gone the directory itself is deleted, so clearCache also removes the
        // cache directory.
        return fileOrDirectory.delete();
    }

    private void setupViews() {


        Date currentTime = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(currentTime);
        int sec = c.get(Calendar.SECOND);

        // Initialize recycler view
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        // Use a two-column grid layout manager
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);


        recyclerView.setNestedScrollingEnabled(false);

        // This handler and the title handler read topItems at click time. A tap before the feed
        // task has posted an entry does nothing.
        topImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topItems.isEmpty()) {
                    return;
                }

                // The related photo list goes both to AppState.albumPhotos and to the "aal" extra.
                ArrayList ttl = AppState.albumPhotos = topItems.get(0).getRelatedItems();
                AppState.albumTitle = topItems.get(0).getCoverPhoto();
                Intent detailsIntent = new Intent(context, GalleryDetailActivity.class);
                detailsIntent.putExtra("aal", ttl);
                // A failure to start the activity is logged and dropped, and the fragment stays as
                // it is.
                try {
                    v.getContext().startActivity(detailsIntent);
                } catch (Exception e) {
                    Log.d("msg", e.getMessage());
                }


            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topItems.isEmpty()) {
                    return;
                }
                ArrayList ttl = AppState.albumPhotos = topItems.get(0).getRelatedItems();
                AppState.albumTitle = topItems.get(0).getCoverPhoto();
                Intent detailsIntent = new Intent(context, GalleryDetailActivity.class);
                detailsIntent.putExtra("aal", ttl);
                try {
                    v.getContext().startActivity(detailsIntent);
                } catch (Exception e) {
                    Log.d("msg", e.getMessage());
                }
            }
        });


        // Started after both handlers are attached. onPreExecute runs right away here and uses
        // loadingSpinner, which onCreateView assigns before it calls setupViews.
        new PhotoFeedTask().execute("https://news.example/json-feed/photo-info/lookatme.json");

    }

    /**
     * The String argument is the feed address. Only onPreExecute and onPostExecute touch views and
     * fragment fields; doInBackground writes only to its own loaded list.
     */
    public class PhotoFeedTask extends AsyncTask<String, Void, Void> {
        // Each run fills its own list and hands it over in onPostExecute, so entries from an
        // earlier load are dropped and a failed fetch or bad JSON hands over an empty list.
        private ArrayList<VideoItem> loaded = new ArrayList<VideoItem>();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingSpinner.setIndeterminate(true);
            loadingSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(final String... href) {
            String jsonString = "";

            jsonString = new JsonFetcher().fetchContent(href[0]);

            if (jsonString != null) {
                try {

                    JSONObject json = new JSONObject(jsonString);
                    // The root object must have an "online" key; without it a JSONException is
                    // caught below and an empty list is handed over.
                    JSONArray items = (JSONArray) json.get("online");


                    for (int i = 0; i < items.length(); i++) {
                        try {

                            ArrayList<String> imgTi = new ArrayList<>();
                            VideoItem video = new VideoItem();
                            String parent_cat_id, entry_time, tags, operator, common_photo_title, update_time, cat_id, albumName, album_photos_title;

                            // Each required key throws JSONException when missing, which ends the
                            // parse with the albums gathered so far.
                            JSONObject jsonObject = items.getJSONObject(i);
                            cat_id = jsonObject.getString("cat_id");
                            parent_cat_id = jsonObject.getString("parent_cat_id");
                            albumName = jsonObject.getString("album_name");

                            // "album_photos" is required. Each element is kept as its toString
                            // form, and the inner catch covers only the reads of single elements.
                            JSONArray jsonArray = jsonObject.getJSONArray("album_photos");
                            try {
                                for (int le = 0; le < jsonArray.length(); le++) {
                                    imgTi.add(jsonArray.get(le).toString());
                                }
                            }catch (Exception e){
                                Log.d("","Nothing ");
                            }
                            album_photos_title = jsonObject.getString("album_photos_title");
                                common_photo_title = jsonObject.getString("common_photo_title");
                                entry_time = jsonObject.getString("entry_time");
                                update_time = jsonObject.getString("update_time");
                                tags = jsonObject.getString("sel_index");
                                operator = jsonObject.getString("front_display");
                                // onPostExecute and the tap handlers read back getRelatedItems,
                                // getCoverPhoto, getVideoId and getTitle. The keys stored through
                                // the matching setters here therefore decide the header photo, the
                                // title and the two dates.
                                video.setEntryTime(cat_id);
                                video.setUpdateTime(parent_cat_id);
                                video.setCoverPhoto(albumName);
                                video.setRelatedItems(imgTi);
                                video.setEmbedCode(album_photos_title);
                                video.setDescription(common_photo_title);
                                video.setVideoId(entry_time);
                                video.setTitle(update_time);
                                video.setOperator(tags);
                                video.setParentCategoryId(operator);
                                loaded.add(video);
                                publishProgress();


                        } catch (JSONException e) {
                            // Stop parsing at the first malformed entry
                            e.printStackTrace();
                            // Albums added before the failure stay in loaded, and onPostExecute
                            // still shows them.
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
        protected void onPostExecute(final Void release) {
            super.onPostExecute(release);
            ((SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh)).setRefreshing(false);
            items = loaded;

            if (getContext() == null) {
                return;
            }

            if (items.isEmpty()) {
                loadingSpinner.setVisibility(View.GONE);
                return;
            }

            ArrayList<VideoItem> tempItems = new ArrayList<VideoItem>();
            topItems = new ArrayList<VideoItem>();
            VideoItem item;
            // Takes indexes 0 to 4. An index past the end throws, and the exception is logged and
            // skipped, so with 3 albums both lists get 3 entries.
            for (int k = 0; k < 5; k++) {
                try {
                    item = items.get(k);
                    tempItems.add(item);
                    topItems.add(item);
                } catch (Exception E) {
                    Log.d("", "Not found");
                }
            }
            // The header image loads only when the first album has a photo.
            String imgUrl = items.get(0).getRelatedItems().isEmpty() ? null : items.get(0).getRelatedItems().get(0);
            if (imgUrl != null) {
            RequestCreator imgReq = Picasso.with(getContext()).load(imgUrl);
            imgReq.fit();
            imgReq.into(topImage);
            }

            sourceName = items.get(0).getEmbedUrl();
            imageUrl = imgUrl;
            title = items.get(0).getCoverPhoto();
            titleView.setText(items.get(0).getCoverPhoto());
            subtitle = items.get(0).getSubtitle();


            // Hiding the header only removes items' first entry; the grid below is built from
            // tempItems, so the grid contents do not depend on hidden.
            if (!hidden) {
                // The date code below reads topItems, so removing the head here does not change
                // the dates. A single-entry list is kept whole.
                if (items.size() > 1)
                    items.remove(0);
                topImage.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);

            } else {
                topImage.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
            }

            // The first album is already in the header, so the grid shows albums 2 to 5. With one
            // album the grid is empty, and with seven albums it still stops at album 5.
            tempItems.remove(0);
            adapter = new GalleryAdapter(tempItems, getContext());
            recyclerView.setAdapter(adapter);

            adapter.notifyDataSetChanged();

            try {
                // Only the publish date gets Bengali digits; the update date keeps ASCII digits. A
                // parse failure leaves the date out.
                publishDate = formatDate(topItems.get(0).getVideoId());
                publishDate = toBengaliDigits(publishDate);
            } catch (ParseException e) {
                publishDate = "";
                e.printStackTrace();
            }
            try {
                updateDate = formatDate(topItems.get(0).getTitle());
            } catch (ParseException e) {
                updateDate = "";
                e.printStackTrace();
            }

            // Unlike the crime page, this page includes both the publish and the update date,
            // separated by " | ".
            htmlContent = "<div class='container'>" +
                    "<div class='row'>" +
                    "        <h2>" + title + "</h2>" +
                    "<strong>প্রকাশ :</strong>" + publishDate + " | <strong>আপডেট :</strong>" + updateDate  +
                    "<br/><br/>" + summary + "<br/><br/>" +
                    "<img style='width:100%' src='" + imageUrl + "' /> " +
                    "<div style='overflow-x:hidden;'></div>" +
                    "</div>" +
                    "</div>";
            loadingSpinner.setVisibility(View.GONE);


        }
    }


    /**
     * Replaces each ASCII digit with its Bengali counterpart, for example "09:30" becomes "০৯:৩০";
     * all other characters are kept.
     */
    public String toBengaliDigits(String s) {
        s = s.replace("0", "০");
        s = s.replace("1", "১");
        s = s.replace("2", "২");
        s = s.replace("3", "৩");
        s = s.replace("4", "৪");
        s = s.replace("5", "৫");
        s = s.replace("6", "৬");
        s = s.replace("7", "৭");
        s = s.replace("8", "৮");
        s = s.replace("9", "৯");
        return s;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gallery_lookatme, container, false);
        // Stored for the tap handlers and for clearCache in the refresh listener.
        context = getContext();
        loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);
        topImage = (ImageView) rootView.findViewById(R.id.topImage);
        titleView = (TextView) rootView.findViewById(R.id.titleText);
        final TextView textHeader = (TextView) rootView.findViewById(R.id.textHeader);
        scrollView = rootView.findViewById(R.id.nestedScrollView);
        scrollToTopButton = rootView.findViewById(R.id.scrollToTop);
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Posting defers the scroll to a later pass of the message queue. fling(0)
                // replaces any running fling with a zero-velocity one, and smoothScrollTo then
                // animates to the top.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fling(0);
                        scrollView.smoothScrollTo(0, 0);
                    }
                });
            }
        });


        final SwipeRefreshLayout pullToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The cache is cleared before reloading. onPostExecute turns the refresh indicator
                // off.
                clearCache(context);
                // The indicator stays on until this task's onPostExecute turns it off.
                pullToRefresh.setRefreshing(true);

                // Each pull starts another task. Overlapping tasks each hand over their own list,
                // so the one that finishes last decides what is shown.
                new PhotoFeedTask().execute("https://news.example/json-feed/photo-info/lookatme.json");
            }
        });


        // Runs after every view field above is assigned, because it attaches listeners to them and
        // starts the first load.
        setupViews();


        return rootView;
    }
}
