/*
 * Downloads a JSON feed of photo albums on a background AsyncTask, shows the first album's first
 * photo and name as a header, and lists the following albums, up to four, in a two-column grid.
 * onCreateView binds the views and then calls setupViews, which wires the header clicks and starts
 * the first load. Pull-to-refresh wipes the app cache directory and starts another load. Each task
 * parses into its own list off the main thread, and its onPostExecute publishes that list into the
 * fragment's items and topItems fields, which the header click handlers later read to open
 * GalleryDetailActivity. The same step fills the public text fields and assembles htmlContent from
 * the top album.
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

public class GalleryTodaysPhotoFragment extends Fragment {
    private View rootView;
    /**
     * Views belong to this instance. The tasks update the views this fragment's onCreateView
     * stored.
     */
    private ImageView topImage;
    /**
     * The public text fields are written only by TodaysPhotoTask.onPostExecute, from the top
     * album, and keep their previous values when a load yields nothing.
     */
    public String summary;
    public String imageUrl;
    public String title;
    public String publishedText;
    private String publishedDate;
    private String updatedDate;
    /**
     * Rebuilt on every non-empty load from title, the two formatted dates, caption and imageUrl.
     */
    public String htmlContent;
    private TextView titleText;
    public Context context;
    private Button scrollToTopButton;
    private NestedScrollView scrollView;
    public String caption;
    ProgressBar progressBar;
    /**
     * When true, onPostExecute hides the header image and title, and items keeps its first entry.
     */
    private boolean hidden;
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    /**
     * The whole last loaded feed, replaced by the task's own list in onPostExecute.
     */
    ArrayList<VideoItem> items = new ArrayList<>();
    /**
     * Holds the first albums of the last non-empty load, at most five; index 0 is the header album
     * that both click handlers open.
     */
    ArrayList<VideoItem> topItems = new ArrayList<>();

    public GalleryTodaysPhotoFragment() {
    }
    //change to bangla format
    private String formatDate(String inputDate) throws ParseException {
        // Accepts only text shaped like "yyyy-MM-dd HH:mm:ss"; anything else throws
        // ParseException, which onPostExecute turns into an empty string.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = simpleDateFormat.parse(inputDate);
        // HH is a 24-hour clock, so 14:30 prints as 14:30.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm",new Locale("bn", "BD"));
        // The parser also uses the default zone, so the printed clock time matches the input
        // unchanged.
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter.format(date);
    }
    /**
     * Deletes the app's cache directory tree, including the directory itself. Any exception is
     * printed and swallowed so that a refresh still goes ahead.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteRecursive(dir);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
    /**
     * Deletes depth-first, because File.delete removes a directory only when it is empty. Returns
     * false for null or for a path that is neither file nor directory, and stops at the first
     * child that fails, leaving the remaining entries in place.
     */
    public static boolean deleteRecursive(File dir) {
        if (dir != null && dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteRecursive(new File(dir, children[i]));
                if (!success)
                {
                    return false;
                }
            }
            return dir.delete();
        }
        else if (dir != null && dir.isFile())
        {
            return dir.delete();
        }
        else{
            return false;
        }
    }
    /**
     * Needs rootView, topImage and titleText already bound, which is why onCreateView calls it
     * last. It configures the grid and starts the first load.
     */
    private void setupViews() {

        Date c = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(c);

        int hours = cal.get(Calendar.SECOND);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(layoutManager);
        // With nested scrolling off, the grid moves with the surrounding NestedScrollView instead
        // of scrolling by itself.
        recyclerView.setNestedScrollingEnabled(false);

        topImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<String> al2;
                // Hands the top album's photo list to the detail screen twice: through AppState
                // and as the "aal" extra.
                if (topItems.isEmpty()) {
                    return;
                }
                // The chained assignment puts the same list object into both AppState.albumPhotos
                // and al2. getCoverPhoto holds album_name here, so albumTitle gets the album's
                // name.
                al2 = AppState.albumPhotos = topItems.get(0).getRelatedItems();
                AppState.albumTitle = topItems.get(0).getCoverPhoto();
                Intent intent = new Intent(context, GalleryDetailActivity.class);
                intent.putExtra("aal", al2);
                try {
                    // Started from the clicked view's context; a failure is logged rather than
                    // propagated out of the click.
                    v.getContext().startActivity(intent);
                } catch (Exception e) {
                    Log.d("msg", e.getMessage());

                }


            }
        });
        // Same hand-off as the image click, so tapping the title opens the same album.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<String> al2;
                if (topItems.isEmpty()) {
                    return;
                }
                al2 = AppState.albumPhotos = topItems.get(0).getRelatedItems();
                AppState.albumTitle = topItems.get(0).getCoverPhoto();
                Intent intent = new Intent(context, GalleryDetailActivity.class);
                intent.putExtra("aal", al2);
                try {
                    v.getContext().startActivity(intent);
                } catch (Exception e) {

                    Log.d("msg", e.getMessage());

                }


            }
        });
        // Its onPreExecute shows progressBar, which onCreateView has already bound before calling
        // this method.
        new TodaysPhotoTask().execute("https://news-portal.example/json-feed/photo-info/todays-photo.json");
    }

    /**
     * Downloads the feed at params[0] and maps each entry of its "online" array to a VideoItem.
     * onPostExecute then runs on the main thread and pushes the result into the fragment's fields
     * and views.
     */
    public class TodaysPhotoTask extends AsyncTask<String, Void, Void> {
        // Each run fills its own list, so a failed fetch or bad JSON hands over an empty one.
        private ArrayList<VideoItem> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(String... params) {
            JsonFetcher jsonFetcher = new JsonFetcher();
            // A null result from fetchContent counts as a failed fetch and leaves loaded empty.
            String json = jsonFetcher.fetchContent(params[0]);

            if (json != null) {
                JSONArray jsonArray;
                try {

                    JSONObject jsonObject = new JSONObject(json);
                    // If the text does not parse or has no "online" key, the task ends with
                    // nothing loaded.
                    jsonArray = (JSONArray) jsonObject.get("online");
                } catch (JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }
                try {
                    int index = 0;

                    while (index < jsonArray.length()) {
                        ArrayList<String> allPictures = new ArrayList<String>();

                        // Every field below is read with getString or getJSONArray, which throw
                        // when a key is absent. That JSONException leaves the loop, so the albums
                        // before the faulty one are kept and the rest are dropped. For example, if
                        // entry 3 lacks "sel_index", only entries 0 to 2 load.
                        JSONObject convertedObect = jsonArray.getJSONObject(index);
                        VideoItem videoItem = new VideoItem();

                        String cat_id = convertedObect.getString("cat_id");
                        String parent_cat_id = convertedObect.getString("parent_cat_id");
                        String album_name = convertedObect.getString("album_name");
                        JSONArray album_photos = convertedObect.getJSONArray("album_photos");
                        try {
                            int photoIndex = 0;
                            // Each photo entry is stored with toString. If reading one fails, the
                            // photos collected up to that point stay with the album.
                            while (photoIndex < album_photos.length()) {
                                allPictures.add(album_photos.get(photoIndex).toString());
                                photoIndex++;
                            }
                        } catch (Exception ignored) {
                            Log.d("", "Nothing ");

                        }
                        String album_photos_title = convertedObect.getString("album_photos_title");
                        String common_photo_title = convertedObect.getString("common_photo_title");
                        String entry_time = convertedObect.getString("entry_time");
                        String update_time = convertedObect.getString("update_time");
                        String sel_index = convertedObect.getString("sel_index");
                        String front_display = convertedObect.getString("front_display");
                        // The setters do not match the JSON keys: album_name goes into coverPhoto,
                        // entry_time into videoId and update_time into title. onPostExecute reads
                        // them back through the same getters for the header name and the two
                        // dates.
                        videoItem.setEntryTime(cat_id);
                        videoItem.setUpdateTime(parent_cat_id);
                        videoItem.setCoverPhoto(album_name);
                        videoItem.setRelatedItems(allPictures);
                        videoItem.setEmbedCode(album_photos_title);
                        videoItem.setDescription(common_photo_title);
                        videoItem.setVideoId(entry_time);
                        videoItem.setTitle(update_time);
                        videoItem.setOperator(sel_index);
                        videoItem.setParentCategoryId(front_display);

                        loaded.add(videoItem);
                        publishProgress();
                        index++;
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
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ((SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh)).setRefreshing(false);
            items = loaded;
            // An empty list leaves the header, the grid and topItems as they were.
            if (getContext() == null || items.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            // Copies indices 0 to 4 into both item (for the grid) and topItems. When fewer albums
            // exist, the missing indices throw and are only logged. With 3 albums, both lists get
            // 3 entries.
            int n = 0;

            ArrayList<VideoItem>  item = new ArrayList<>();
             topItems = new ArrayList<>();
            while (n < 5) {
                try {
                    VideoItem videoItem = items.get(n);
                    item.add(videoItem);
                    topItems.add(videoItem);
                }catch (Exception ignored)
                {
                    Log.d("","Not found");
                }
                n++;
            }

                String imageUr = null;
                if (!items.get(0).getRelatedItems().isEmpty()) {
                imageUr = items.get(0).getRelatedItems().get(0);
                imageUr = imageUr.replace("http://", "https://");
                RequestCreator coverIRLoader = Picasso.with(getContext()).load(imageUr);
                coverIRLoader.fit();
                coverIRLoader.into(topImage);
                }


            summary = items.get(0).getEmbedUrl();
            imageUrl = imageUr;
            title = items.get(0).getCoverPhoto();

            titleText.setText(items.get(0).getCoverPhoto());

            // publishedText takes the setUpdateTime value, which the task filled from
            // parent_cat_id.
            publishedText = items.get(0).getUpdateTime();

            if (hidden==true) {
                topImage.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
            } else {

                // Only items loses its first entry here, and never down to empty; the grid uses
                // the separate item list.
                if(items.size()>1){
                    items.remove(0);
                }
                topImage.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
            }

            // the first item is shown at the top, the grid gets the rest
            item.remove(0);
            // A new adapter is built for each load, so the grid never mixes albums from two loads.
            // With 7 albums loaded it shows indices 1 to 4; with a single album it is empty.
            adapter = new GalleryAdapter(item, getContext());
           recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            try {
                // Both dates are read from the top album. On a ParseException the field is left
                // empty.
                publishedDate = formatDate(topItems.get(0).getVideoId());
                publishedDate = toBengaliDigits(publishedDate);
            } catch (ParseException e) {
                publishedDate = "";
                e.printStackTrace();
            }
            try {
                // Unlike publishedDate, this string keeps the formatter's own digits.
                updatedDate = formatDate(topItems.get(0).getTitle());
            } catch (ParseException e) {
                updatedDate = "";
                e.printStackTrace();
            }



            // Built only after both date strings are settled, since it embeds them next to the
            // Bengali labels.
            htmlContent = "<div class='container'><div class='row'>        <h2>" + title + "</h2><strong>প্রকাশ :</strong>" +
                    publishedDate + " | <strong>আপডেট :</strong>" + updatedDate + "<br/><br/>" + caption +"<br/><br/><img style='width:100%' src='"+imageUrl+"' /> <div style='overflow-x:hidden;'></div></div></div>";


            progressBar.setVisibility(View.GONE);
        }
    }
    /**
     * Replaces each ASCII digit with the Bengali digit of the same value and leaves every other
     * character alone, so "12:05" becomes "১২:০৫".
     */
    public String toBengaliDigits(String input) {
        String output = input.replace("0", "০");
        output = output.replace("1", "১");
        output = output.replace("2", "২");
        output = output.replace("3", "৩");
        output = output.replace("4", "৪");
        output = output.replace("5", "৫");
        output = output.replace("6", "৬");
        output = output.replace("7", "৭");
        output = output.replace("8", "৮");
        output = output.replace("9", "৯");
        return output;
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every view is bound before setupViews runs, because setupViews and the first task's
        // onPreExecute dereference them. context is captured once here for the click intents and
        // the cache wipe.
        rootView = inflater.inflate(R.layout.fragment_gallery_todays_photo, container, false);
        context = getContext();

        progressBar = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);

        topImage = (ImageView) rootView.findViewById(R.id.topImage);

        titleText = (TextView) rootView.findViewById(R.id.titleText);

        TextView pubText = (TextView) rootView.findViewById(R.id.textHeader);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.nestedScrollView);

        scrollToTopButton = (Button) rootView.findViewById(R.id.scrollToTop);

        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted to the scroll view's message queue, so the scroll runs after the click
                // handler has returned.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // scroll back to the top
                        scrollView.fling(0);
                        scrollView.smoothScrollTo(0, 0);
                    }
                });
            }
        });

        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Wipes the whole cache directory before reloading, then turns the spinner on
                // explicitly and starts a fresh task, whose onPostExecute turns the spinner off
                // again.
                clearCache(context);
                mSwipeRefreshLayout.setRefreshing(true);
                new TodaysPhotoTask().execute("https://news-portal.example/json-feed/photo-info/todays-photo.json");

            }
        });

        setupViews();


        return rootView;
    }
}
