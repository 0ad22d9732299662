/*
 * Shows a photo gallery. onCreateView finds the views, wires scroll-to-top and pull-to-refresh,
 * then calls loadContent, which sets up a two-column grid, wires the header clicks and starts
 * GalleryLoadTask. Each task parses the feed's "online" array off the main thread into its own
 * list of VideoItem albums. Its onPostExecute swaps that list into allItems, copies up to the
 * first five albums into topItems, shows the first album in the header and passes the next ones to
 * the grid through GalleryAdapter. Header taps put the first album's photos and name into AppState
 * and open GalleryDetailActivity, while a pull to refresh empties the cache directory and runs a
 * new task.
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

public class GalleryFragment extends Fragment {

    /**
     * The views from this instance's onCreateView are the ones the load task updates.
     */
    private RecyclerView recyclerView;
    private RecyclerView.Adapter galleryAdapter;
    /**
     * imageUrl, title and catId are set from the first album in onPostExecute; htmlContent is
     * rebuilt there on each non-empty load.
     */
    public String imageUrl, catId, description, title, htmlContent, bodyText;
    /**
     * Set to the finished task's list in onPostExecute; after a load with the header shown, its
     * first album is removed when more than one exists.
     */
    ArrayList<VideoItem> allItems = new ArrayList<VideoItem>();
    /**
     * Holds at most the first five albums of the last non-empty load; the header clicks read
     * element 0 and do nothing while the list is empty.
     */
    ArrayList<VideoItem> topItems = new ArrayList<VideoItem>();
    ProgressBar loadingSpinner;
    private View rootView;
    private NestedScrollView scrollView;
    private boolean headerHidden;
    private String publishDate, updateDate;
    /**
     * Taken from getContext() in onCreateView; the header click intents and the refresh cache
     * clear use it.
     */
    public Context context;
    private ImageView topImage;

    private TextView titleView;

    private Button scrollToTopButton;


    /**
     * Reads "yyyy-MM-dd HH:mm:ss" and prints it again for the bn-BD locale. Both formats use the
     * default time zone, so the clock value is not shifted. The output uses 24-hour "HH", so
     * 14:30:00 prints as 14:30. Text that does not match the input pattern throws
     * ParseException; callers catch it and leave the date field as it was.
     */
    private String formatDate(String gettingdate) throws ParseException {


        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date newDate = simpleDateFormat.parse(gettingdate);

        SimpleDateFormat sdflocal = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        sdflocal.setTimeZone(TimeZone.getDefault());
        String dateString = sdflocal.format(newDate);
        return dateString;
    }

    /**
     * Empties the app's cache directory, which deleteRecursive also removes itself; any exception
     * is only printed.
     */
    public static void clearCache(Context context) {
        try {
            deleteRecursive(context.getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth first and returns true only if every entry and the path itself were deleted.
     * It stops at the first child that fails, leaving later children in place, and returns false
     * for null or for a path that is neither a file nor a directory, such as one that does not
     * exist. For a folder holding one file, the file goes first, then the folder.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();

            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));
                if (!success) {
                    return false;
                }
            }
            // File.delete cannot remove a non-empty directory, so this runs only after the
            // children are gone.
            return fileOrDirectory.delete();
        } else if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        } else {
            return false;
        }
    }

    private void loadContent() {
        Date currentTime = new Date();
        Calendar initCal = Calendar.getInstance();
        initCal.setTime(currentTime);

        initCal.get(Calendar.SECOND);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a two-column grid layout manager
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setNestedScrollingEnabled(false);
        topImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Taps before the first load has filled topItems do nothing.
                if (topItems.isEmpty()) {
                    return;
                }
                ArrayList temp = topItems.get(0).getRelatedItems();
                // The photo list and album name go into AppState as well as into the intent,
                // before the activity starts.
                AppState.albumPhotos = temp;
                AppState.albumTitle = topItems.get(0).getCoverPhoto();

                Intent intent = new Intent(context, GalleryDetailActivity.class);
                // Intent has no plain ArrayList overload, so this call resolves to
                // putExtra(String, Serializable).
                intent.putExtra("aal", temp);

                try {
                    // A failure to start the activity is logged and the tap is otherwise ignored.
                    view.getContext().startActivity(intent);
                } catch (Exception ex) {
                    Log.d("msg", ex.getMessage());
                }
            }
        });


        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (topItems.isEmpty()) {
                    return;
                }
                for (int i = 1; i < AppState.videoMenuGroups.size() - 1; i++) {
                    NavGroup pd = AppState.videoMenuGroups.get(i);
                    if (pd.getCode().equalsIgnoreCase(catId)) {
                        pd.getLabel();
                        break;
                    }
                }


                // Opens the same album as the image tap.
                ArrayList temp = topItems.get(0).getRelatedItems();
                AppState.albumPhotos = temp;
                AppState.albumTitle = topItems.get(0).getCoverPhoto();

                Intent intent = new Intent(context, GalleryDetailActivity.class);
                intent.putExtra("aal", temp);

                try {
                    view.getContext().startActivity(intent);
                } catch (Exception ex) {
                    Log.d("msg", ex.getMessage());
                }
            }
        });

        // Runs after the listeners are set; execute calls onPreExecute at once on this thread, and
        // that step needs loadingSpinner.
        new GalleryLoadTask().execute("https://portal.example/json-feed/photo-info/tarokalap.json");

    }

    public class GalleryLoadTask extends AsyncTask<String, Void, Void> {

        /**
         * Each task instance owns its list, so a refresh task never appends to the albums of an
         * earlier one.
         */
        private ArrayList<VideoItem> loadedItems = new ArrayList<VideoItem>();

        /**
         * Runs off the main thread and fills this task's own list from the "online" array, which
         * onPostExecute puts in place of allItems. A JSONException in any album stops parsing and keeps only the albums read before
         * it. A failed fetch, a body that is not JSON, or one without an "online" key only logs
         * and hands over an empty list.
         */
        protected Void doInBackground(String... args) {
            JSONObject json;

            String jsontxt = new JsonFetcher().fetchContent(args[0]);
            if (jsontxt != null) {

                try {
                    JSONObject values = new JSONObject(jsontxt);
                    JSONArray parts = (JSONArray) values.get("online");

                    for (int i = 0; i < parts.length(); ++i) {

                        try {
                            ArrayList<String> alst = new ArrayList<String>();
                            json = parts.getJSONObject(i);
                            VideoItem videoItem = new VideoItem();

                            String catId = json.getString("cat_id");
                            String parentCatId = json.getString("parent_cat_id");
                            String coverPhoto = json.getString("album_name");
                            JSONArray albumPhotos = json.getJSONArray("album_photos");
                            try {
                                // Any failure while copying photos keeps the ones read so far, and
                                // the album is still added.
                                for (int ij = 0; ij < albumPhotos.length(); ++ij) {
                                    // String entries are kept as they are; other values are turned
                                    // into their JSON text.
                                    String photo = (albumPhotos.get(ij)).toString();
                                    alst.add(photo);
                                }
                            } catch (Exception ex) {
                                Log.d("", "Nothing ");
                            }

                            String embedCode = json.getString("album_photos_title");
                            String description = json.getString("common_photo_title");
                            String entryTime = json.getString("entry_time");
                            String updateTime = json.getString("update_time");
                            String selIndex = json.getString("sel_index");
                            String frontDisplay = json.getString("front_display");

                            // Values go through setters whose names differ from the keys:
                            // "entry_time" is stored with setVideoId and "update_time" with
                            // setUpdateTime, which is how onPostExecute finds the two dates.
                            videoItem.setEntryTime(catId);
                            videoItem.setUpdateTime(updateTime);
                            videoItem.setCoverPhoto(coverPhoto);
                            videoItem.setRelatedItems(alst);
                            videoItem.setEmbedCode(embedCode);
                            videoItem.setDescription(description);
                            videoItem.setVideoId(entryTime);
                            videoItem.setTitle(updateTime);
                            videoItem.setOperator(selIndex);
                            videoItem.setParentCategoryId(frontDisplay);

                            loadedItems.add(videoItem);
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


        protected void onPreExecute() {

            super.onPreExecute();
            loadingSpinner.setIndeterminate(true);
            loadingSpinner.setVisibility(View.VISIBLE);
        }


        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            ((SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh)).setRefreshing(false);
            allItems = loadedItems;
            // On an empty result the adapter, header and topItems keep the previous load, so the
            // screen still shows the earlier albums.
            if (getContext() == null || allItems.isEmpty()) {
                loadingSpinner.setVisibility(View.GONE);
                return;
            }


            ArrayList<VideoItem> newitems = new ArrayList<VideoItem>();
            topItems = new ArrayList<>();

            // get throws for an index past the end, and that is caught here, so both lists hold
            // the first min(5, n) albums; with 3 albums, each holds 3.
            for(int i=0;i<5;i++){
                try {
                    VideoItem videoItem = allItems.get(i);
                    newitems.add(videoItem);
                    topItems.add(videoItem);
                } catch (Exception ex) {
                    Log.d("", "Not found");
                }
            }

                // The header image is the first photo of the first album; an album with no photos
                // gives null, and topImage keeps whatever it showed before.
                imageUrl = allItems.get(0).getRelatedItems().isEmpty() ? null : allItems.get(0).getRelatedItems().get(0);
                if (imageUrl != null) {
                com.squareup.picasso.RequestCreator image = com.squareup.picasso.Picasso.with(getContext()).load(imageUrl);
                image.fit();
                image.into(topImage);
                }

                bodyText = allItems.get(0).getEmbedUrl();
                title = allItems.get(0).getCoverPhoto();
                titleView.setText(allItems.get(0).getCoverPhoto());
                catId = allItems.get(0).getCategoryId();

            ArrayList<VideoItem> athis = allItems;


            // When the header is shown, the first album is dropped from allItems if another
            // remains.
            if (!headerHidden) {
                // allItems is the task's own list, so this removal does not touch newitems or
                // topItems.
                if(allItems.size()>1) {
                    allItems.remove(0);
                }
                topImage.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
            } else {
                topImage.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
            }

            // newitems has at least one album, since allItems was not empty. Dropping it leaves
            // albums two to five for the grid, and an empty grid when only one album loaded.
            newitems.remove(0);
            galleryAdapter = new GalleryAdapter(newitems, getContext());
            recyclerView.setAdapter(galleryAdapter);

            galleryAdapter.notifyDataSetChanged();

            try {
                // getVideoId holds the feed's "entry_time"; only the published date is turned into
                // Bengali digits.
                publishDate = formatDate(topItems.get(0).getVideoId());
                publishDate = toBengaliDigits(publishDate);
            } catch (ParseException e) {
                // A date that does not parse becomes an empty string rather than keeping the
                // earlier value.
                publishDate = "";
                e.printStackTrace();
            }

            try {
                updateDate = formatDate(topItems.get(0).getUpdateTime());
            } catch (ParseException e) {
                updateDate = "";
                e.printStackTrace();
            }


            // Built from the first album's name, both dates and the header image address each time
            // a non-empty load finishes.
            htmlContent = "<div class='container'><div class='row'>" +
                    "        <h2>" + title + "</h2>" +
                    "<strong>প্রকাশ :</strong>" + publishDate + " | <strong>আপডেট :</strong>" + updateDate + "<br/><br/>" + description + "<br/><br/><img style='width:100%' src='" + imageUrl + "' /> <div style='overflow-x:hidden;'></div></div></div>";
            loadingSpinner.setVisibility(View.GONE);
        }

    }

    /**
     * Replaces ASCII digits one by one with Bengali digits, so "09:05" becomes "০৯:০৫"; non-digits
     * pass through unchanged.
     */
    public String toBengaliDigits(String en) {
        String bn = en.replace("0", "০");
        bn = bn.replace("1", "১");
        bn = bn.replace("2", "২");
        bn = bn.replace("3", "৩");
        bn = bn.replace("4", "৪");
        bn = bn.replace("5", "৫");
        bn = bn.replace("6", "৬");
        bn = bn.replace("7", "৭");
        bn = bn.replace("8", "৮");
        bn = bn.replace("9", "৯");
        return bn;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_gallery_startalk, container, false);

        // Stored once here; later clicks and the refresh handler use this value rather than
        // calling getContext() again.
        context = getContext();

        loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);

        topImage = (ImageView) rootView.findViewById(R.id.topImage);

        titleView = (TextView) rootView.findViewById(R.id.titleText);
        TextView textHeader = (TextView) rootView.findViewById(R.id.textHeader);


        scrollView = (NestedScrollView) rootView.findViewById(R.id.nestedScrollView);

        scrollToTopButton = (Button) rootView.findViewById(R.id.scrollToTop);
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Posting runs the scroll from the view's message queue after this click returns;
                // fling(0) is issued before smoothScrollTo moves the view to its top.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fling(0);
                        scrollView.smoothScrollTo(0, 0);
                    }
                });
            }
        });


        final SwipeRefreshLayout contentViewFS = (SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh);
        contentViewFS.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {


                // clearCache finishes on the main thread before the new task is started below.
                clearCache(context);


                // The new task's onPostExecute turns the indicator off again.
                contentViewFS.setRefreshing(true);
                // A new task is created each time because an AsyncTask instance can be executed
                // only once.
                new GalleryLoadTask().execute("https://portal.example/json-feed/photo-info/tarokalap.json");
            }
        });


        // Runs after loadingSpinner, topImage and titleView are found, since loadContent attaches
        // listeners to the last two and starts the task that uses the spinner.
        loadContent();


        return rootView;
    }
}
