/*
 * Shows a photo gallery screen: a header album with an image and title above a two-column grid of
 * further albums, filled from a JSON feed. onCreateView binds the views and the pull-to-refresh
 * and scroll-to-top controls, then loadGallery sets up the grid and header taps and starts a
 * GalleryLoadTask. The task downloads and parses the feed off the main thread into VideoItem
 * objects. Its onPostExecute runs on the main thread, splits them into the header album and grid
 * items, and stores the header dates and an HTML string in fields. Header taps read topAlbums,
 * which only onPostExecute replaces, so they do nothing until a load has finished.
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

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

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

public class GalleryBangladeshFragment extends Fragment {

    public Context context;
    /**
     * Replaced as a whole by each finished load in onPostExecute, so a refresh does not pile up
     * old albums.
     */
    ArrayList<VideoItem> albums = new ArrayList<>();
    /**
     * Holds up to the first five albums of the last non-empty load, and the header tap handlers
     * read only its first entry.
     */
    ArrayList<VideoItem> topAlbums = new ArrayList<>();
    private TextView titleText;
    private RecyclerView.Adapter adapter;
    private ImageView topImage;
    private RecyclerView recyclerView;
    private View rootView;
    private NestedScrollView scrollView;
    private Button scrollToTopButton;
    /**
     * When false, onPostExecute shows the header image and title; when true, it hides them.
     */
    private boolean isHidden;
    private String publishDate;
    private String updateDate;
    public String categoryId;
    public String imageUrl;
    public String albumTitle;
    public String description;
    public String htmlContent;
    public String selectedIndex;
    ProgressBar loadingSpinner;

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" with fixed US rules and reformats it for the bn-BD locale. Any
     * other input shape throws ParseException. "HH" is a 24-hour clock, so
     * 14:07 prints as 14:07.
     */
    private String formatDate(String date) throws ParseException {
        // The parser has no zone set, so it uses the device default, the same zone the formatter
        // gets below; the wall-clock time is carried over unchanged, e.g. 09:30 stays 09:30.
        Date oldDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
        // Month names follow the bn-BD locale.
        SimpleDateFormat timeFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        timeFormat.setTimeZone(TimeZone.getDefault());
        String formattedTime = timeFormat.format(oldDate);
        return formattedTime;
    }

    /**
     * Deletes the app's cache directory tree and ignores whether deletion succeeded; any exception
     * is printed and swallowed, so a refresh still goes ahead.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteRecursive(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when this directory and everything under it was deleted. It stops at the
     * first entry that returns false. A plain file is deleted directly. A null argument returns false.
     */
    public static boolean deleteRecursive(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            // Children are deleted first because File.delete fails on a non-empty directory.
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            // Reached only after every child was deleted, so the now-empty directory itself is
            // removed too.
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Runs once from onCreateView after the views are bound: it configures the grid, attaches the
     * header tap handlers, then starts the first load.
     */
    private void loadGallery() {

        Date c = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(c);
        int second = cal.get(Calendar.SECOND);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        // Two columns; the grid receives the albums that follow the header one.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is off so the surrounding NestedScrollView scrolls the header and grid
        // together.
        recyclerView.setNestedScrollingEnabled(false);

        // Reads the first entry of topAlbums, which onPostExecute fills, so a tap before the feed
        // has loaded does nothing.
        topImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topAlbums.isEmpty()) {
                    return;
                }
                // The album's photo URL list is passed both through static AppState and the "aal"
                // intent extra; AppState.albumTitle gets the album_name value that doInBackground
                // stored with setCoverPhoto.
                ArrayList<String> stringList = topAlbums.get(0).getRelatedItems();
                AppState.albumPhotos = stringList;
                AppState.albumTitle = topAlbums.get(0).getCoverPhoto();
                Intent details = new Intent(context, GalleryDetailActivity.class);
                details.putExtra("aal", stringList);
                try {
                    // Starts from the tapped view's context; a failure is only logged.
                    v.getContext().startActivity(details);
                } catch (Exception e) {
                    Log.d("msg", e.getMessage());
                }
            }
        });

        // Same behaviour as the header image tap, so either part of the header opens the first
        // album.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topAlbums.isEmpty()) {
                    return;
                }
                ArrayList<String> stringList = topAlbums.get(0).getRelatedItems();
                AppState.albumPhotos = stringList;
                AppState.albumTitle = topAlbums.get(0).getCoverPhoto();
                Intent details = new Intent(context, GalleryDetailActivity.class);
                details.putExtra("aal", stringList);
                try {
                    v.getContext().startActivity(details);
                } catch (Exception e) {
                    Log.d("msg", e.getMessage());
                }
            }
        });
        // Same feed URL as the pull-to-refresh reload.
        new GalleryLoadTask().execute("https://rtvonline.com/json-feed/photo-info/bangladesh.json");
    }

    /**
     * Swaps each ASCII digit for its Bengali digit in ten passes and leaves other characters
     * alone, e.g. "305" becomes "৩০৫".
     */
    public String toBengaliDigits(String number) {
        number = number.replace("0", "০");
        number = number.replace("1", "১");
        number = number.replace("2", "২");
        number = number.replace("3", "৩");
        number = number.replace("4", "৪");
        number = number.replace("5", "৫");
        number = number.replace("6", "৬");
        number = number.replace("7", "৭");
        number = number.replace("8", "৮");
        number = number.replace("9", "৯");
        return number;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_gallery_bangladesh, container, false);

        // Kept for later use by clearCache and the header tap intents.
        context = getContext();
        loadingSpinner=(ProgressBar)rootView.findViewById(R.id.loadingSpinnerId);
        topImage = (ImageView) rootView.findViewById(R.id.topImage);
        titleText = (TextView) rootView.findViewById(R.id.titleText);
        TextView textHeader = (TextView) rootView.findViewById(R.id.textHeader);

        scrollView = (NestedScrollView) rootView.findViewById(R.id.nestedScrollView);
        scrollToTopButton = (Button) rootView.findViewById(R.id.scrollToTop);
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted to run after pending layout; fling(0) halts any scroll still in motion
                // before smoothScrollTo moves back to the top.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fling(0);
                        scrollView.smoothScrollTo(0, 0);
                    }
                });
            }
        });


        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Empties the cache directory before reloading; the refresh indicator turned on
                // here is turned off in onPostExecute.
                clearCache(context);
                refreshLayout.setRefreshing(true);
                // A new task is needed each time because an AsyncTask instance can run only once.
                new GalleryLoadTask().execute("https://rtvonline.com/json-feed/photo-info/bangladesh.json");
            }
        });
        loadGallery();
        return rootView;
    }

    /**
     * doInBackground runs off the main thread, while onPreExecute and onPostExecute run on it, so
     * only those two touch views.
     */
    public class GalleryLoadTask extends AsyncTask<String, Void, Void> {
        // Each run builds its own list, so a refresh never appends to earlier results, and a
        // failed fetch or bad JSON hands over an empty list.
        private ArrayList<VideoItem> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(String... strings) {
            JsonFetcher jsonFetcher = new JsonFetcher();
            String jsonUrl = strings[0];
            // A null result means the fetch failed; parsing is skipped and the list stays empty.
            String data = jsonFetcher.fetchContent(jsonUrl);
            if (data != null) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing "online" key throws JSONException, which is caught below, so the
                    // task ends with an empty list.
                    JSONArray newsItems = (JSONArray) jsonObject.get("online");
                    for (int x = 0; x < newsItems.length(); x++) {
                        try {
                            ArrayList<String> embedUrls = new ArrayList<>();
                            JSONObject obj = newsItems.getJSONObject(x);
                            VideoItem item = new VideoItem();

                            // Each getString throws JSONException when its key is missing; the
                            // catch below then ends the whole task, keeping items already added
                            // and skipping the rest.
                            String cat_id = obj.getString("cat_id");
                            String parent_cat_id = obj.getString("parent_cat_id");
                            String album_name = obj.getString("album_name");
                            JSONArray arr = obj.getJSONArray("album_photos");

                            try {
                                // A failure here keeps the URLs read so far, and the item is still
                                // built.
                                for (int i = 0; i < arr.length(); i++) {
                                    embedUrls.add(arr.get(i).toString());
                                }
                            } catch (Exception e) {
                                Log.d("", "Nothing ");
                            }

                            String album_photos_title = obj.getString("album_photos_title");
                            String common_photo_title = obj.getString("common_photo_title");
                            String entry_time = obj.getString("entry_time");
                            String update_time = obj.getString("update_time");
                            String sel_index = obj.getString("sel_index");
                            String front_display = obj.getString("front_display");

                            // Setter names do not match the JSON keys; later code reads entry_time
                            // back through getVideoId, update_time through getTitle, album_name
                            // through getCoverPhoto and parent_cat_id through getUpdateTime.
                            item.setEntryTime(cat_id);
                            item.setUpdateTime(parent_cat_id);
                            item.setCoverPhoto(album_name);
                            item.setRelatedItems(embedUrls);
                            item.setEmbedCode(album_photos_title);
                            item.setDescription(common_photo_title);
                            item.setVideoId(entry_time);
                            item.setTitle(update_time);
                            item.setOperator(sel_index);
                            item.setParentCategoryId(front_display);
                            loaded.add(item);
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
            ((SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh)).setRefreshing(false);
            // Swapping in the task's own list discards results from any earlier load.
            albums = loaded;
            // An empty list leaves the header, the grid and topAlbums as they were.
            if (getContext() == null || albums.isEmpty()) {
                loadingSpinner.setVisibility(View.GONE);
                return;
            }

            // Up to five albums: the first fills the header, the rest go to the grid.
            ArrayList<VideoItem> topItems = new ArrayList<>();
            topAlbums = new ArrayList<>();
            // With fewer than five albums, albums.get throws for the missing indexes and the catch
            // skips them; e.g. three albums give three entries in each list.
            for (int x = 0; x < 5; x++) {
                try {
                    VideoItem item = albums.get(x);
                    topItems.add(item);
                    topAlbums.add(item);
                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }

            // The header shows the first photo of the first album when that album has a photo.
            String topImageUrl = albums.get(0).getRelatedItems().isEmpty() ? null : albums.get(0).getRelatedItems().get(0);
            if (topImageUrl != null) {
                // fit() scales the image to the ImageView's measured size.
                RequestCreator imageRequest = Picasso.with(getContext()).load(topImageUrl);
                imageRequest.fit();
                imageRequest.into(topImage);
            }

            categoryId = albums.get(0).getEmbedUrl();
            imageUrl = topImageUrl;
            albumTitle = albums.get(0).getCoverPhoto();
            titleText.setText(albums.get(0).getCoverPhoto());
            // getUpdateTime holds the parent_cat_id value stored in doInBackground.
            selectedIndex = albums.get(0).getUpdateTime();

            // When the header is visible, its album leaves albums if another remains. The dates
            // below still come from the header album.
            if (!isHidden) {

                // Keeps at least one album in albums even when the feed has only one.
                if (albums.size() > 1) {
                    albums.remove(0);
                }
                topImage.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
            } else {
                topImage.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
            }
            // topItems has at least one entry here because albums is non-empty; dropping the first
            // leaves the grid with items two to five, e.g. three albums give a two-cell grid.
            topItems.remove(0);
            adapter = new GalleryAdapter(topItems, getContext());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            try {
                // On a parse failure the field is left empty.
                publishDate = formatDate(topAlbums.get(0).getVideoId());
                // Only publishDate gets Bengali digits; updateDate keeps the formatter's output.
                publishDate = toBengaliDigits(publishDate);
            } catch (ParseException e) {
                publishDate = "";
                e.printStackTrace();
            }
            try {
                // The update time comes from the update_time value stored with setTitle.
                updateDate = formatDate(topAlbums.get(0).getTitle());
            } catch (ParseException e) {
                updateDate = "";
                e.printStackTrace();
            }

            // Builds an HTML page from the header album's title, dates and first photo, and keeps
            // it in htmlContent.
            htmlContent = "<div class='container'><div class='row'>" +
                    "        <h2>" + albumTitle + "</h2>" +
                    "<strong>প্রকাশ :</strong>" + publishDate +
                    " | <strong>আপডেট :</strong>" + updateDate +
                    "<br/><br/>" + description + "<br/><br/>" +
                    "<img style='width:100%' src='" + imageUrl + "' /> <div style='overflow-x:hidden;'></div>" +
                    "</div></div>";
            // Hidden only after the header and grid are set.
            loadingSpinner.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on every run, including refreshes.
            loadingSpinner.setIndeterminate(true);
            loadingSpinner.setVisibility(View.VISIBLE);
        }
    }
}
