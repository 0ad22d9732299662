/*
 * Fetches one JSON album feed and shows it as a header plus a grid. onCreateView binds the views,
 * wires scroll-to-top and pull-to-refresh, then calls loadContent, which sets up the grid and
 * header click handlers and starts the first PhotoFeedTask. The task turns each feed entry into a
 * VideoItem on a background thread. On the UI thread it then fills the header from the first
 * album, gives up to four further albums to GalleryAdapter and builds htmlContent. topItems stays
 * empty until a load succeeds, and the header click handlers read it to open
 * GalleryDetailActivity.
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

/**
 * Shows the agriculture photo album feed. The first album fills the header image and title, and
 * the following albums fill a two-column grid below. Each instance keeps its own view fields,
 * set in onCreateView.
 */
public class AgricultureGalleryFragment extends Fragment {

    /**
     * Bound in loadContent, which runs after onCreateView has inflated rootView; the adapter is
     * replaced on every successful load.
     */
    private RecyclerView recyclerView;
    private ImageView headerImage;
    private TextView titleView;
    private RecyclerView.Adapter adapter;
    private NestedScrollView scrollView;
    private Button scrollToTopButton;
    ProgressBar loadingSpinner;
    private View rootView;
    public String imageUrl;
    public String title;
    public String categoryName;
    public String htmlContent;
    public Context context;
    public String bodyText;
    private String publishDate;
    public String sectionName;
    private String updateDate;
    /**
     * Replaced wholesale by each finished task's list, then trimmed of its first element when that
     * list has more than one entry and hideTopItem is false.
     */
    ArrayList<VideoItem> items = new ArrayList<>();
    /**
     * Only read here, never assigned, so it holds the default false and the header stays visible.
     */
    private boolean hideTopItem;
    /**
     * The first five fetched albums at most, so index 0 is the album shown in the header.
     */
    ArrayList<VideoItem> topItems = new ArrayList<>();

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" with a US locale, so the digits are read as ASCII. It then
     * formats as "dd MMM yyyy HH:mm" with Bengali month names. This is a 24-hour clock.
     * Input that does not match the pattern throws ParseException.
     */
    private String formatDate(String result) throws ParseException {
        // Both formats use the default time zone, so the hour is written exactly as it was parsed,
        // with no shift.
        Date date = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        date = simpleDateFormat.parse(result);
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn",
                "BD"));
        sdf.setTimeZone(TimeZone.getDefault());
        result = sdf.format(date);
        return result;
    }

    /**
     * Exceptions from reading or deleting the cache directory are printed and dropped, so a
     * refresh goes ahead even when clearing fails.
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
     * Must run after onCreateView has bound rootView, headerImage and titleView, because it
     * dereferences all three.
     */
    private void loadContent() {

        java.util.Date value = new java.util.Date();
        Calendar myCal = Calendar.getInstance();
        myCal.setTime(value);
        int second = myCal.get(Calendar.SECOND);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        // Two columns, so the four grid albums a full load yields fill two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // Nested scrolling is off so the grid does not scroll on its own and the surrounding
        // NestedScrollView moves header and grid together.
        recyclerView.setNestedScrollingEnabled(false);
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first successful load topItems is empty, so a tap does nothing rather
                // than failing on get(0).
                if (topItems.isEmpty()) {
                    return;
                }
                ArrayList<String> aal = topItems.get(0).getRelatedItems();
                String i = topItems.get(0).getCoverPhoto();
                // The album's photo list and album name travel both through AppState statics and
                // through the "aal" extra, since the receiver may read either.
                AppState.albumPhotos = aal;
                AppState.albumTitle = i;
                Intent intent = new Intent(context, GalleryDetailActivity.class);
                intent.putExtra("aal", aal);
                try {
                    v.getContext().startActivity(intent);
                } catch (Exception e) {
                    Log.d("msg", e.getMessage());
                }
            }
        });
        // Same action as the header image, so a tap on either the title or the picture opens the
        // same album.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topItems.isEmpty()) {
                    return;
                }
                ArrayList<String> aal = topItems.get(0).getRelatedItems();
                String i = topItems.get(0).getCoverPhoto();
                AppState.albumPhotos = aal;
                AppState.albumTitle = i;
                Intent intent = new Intent(context, GalleryDetailActivity.class);
                intent.putExtra("aal", aal);
                try {
                    v.getContext().startActivity(intent);
                } catch (Exception e) {
                    Log.d("msg", e.getMessage());
                }
            }
        });


        // The request runs asynchronously; the header and grid fill only when onPostExecute runs
        // on the UI thread.
        new PhotoFeedTask().execute("https://rtvonline.com/json-feed/photo-info/bangladesh/krishi-o-kristi.json");
    }

    /**
     * Each ASCII digit 0 to 9 becomes its Bengali digit and every other character is kept, so
     * "12:05" keeps its colon and gets four Bengali digits.
     */
    public String toBengaliDigits(String inputString) {
        String nvrString = inputString
                .replace("0", "০")
                .replace("1", "১")
                .replace("2", "২")
                .replace("3", "৩")
                .replace("4", "৪")
                .replace("5", "৫")
                .replace("6", "৬")
                .replace("7", "৭")
                .replace("8", "৮")
                .replace("9", "৯");
        return nvrString;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_gallery_agriculture, container, false);

        context = getContext();

        loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);
        headerImage = (ImageView) rootView.findViewById(R.id.topImage);
        titleView = (TextView) rootView.findViewById(R.id.titleText);
        TextView headerView = (TextView) rootView.findViewById(R.id.textHeader);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.nestedScrollView);


        scrollToTopButton = (Button) rootView.findViewById(R.id.scrollToTop);

        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting defers the scroll until pending layout work in the queue has run;
                // fling(0) stops any ongoing fling before the smooth scroll back to the top.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fling(0);
                        scrollView.smoothScrollTo(0, 0);
                    }
                });
            }
        });


        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the cache before starting a fresh task; the spinner stays on until that
                // task's onPostExecute turns it off.
                clearCache(getContext());
                refresh.setRefreshing(true);
                new PhotoFeedTask().execute("https://rtvonline.com/json-feed/photo-info/bangladesh/krishi-o-kristi.json");
            }


        });


        loadContent();

        return rootView;


    }

    /**
     * Deletes children depth-first and returns false at the first failure, leaving the rest in
     * place; a null or missing path also returns false. The directory itself is deleted last, so a
     * call on the cache directory removes it too.
     */
    public static boolean deleteRecursive(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else return dir != null && dir.isFile() && dir.delete();
    }

    public class PhotoFeedTask extends AsyncTask<String, Void, Void> {

        // Each run fills its own list, so a failed fetch or a feed that cannot be parsed hands
        // over an empty one.
        private ArrayList<VideoItem> fetchedItems = new ArrayList<VideoItem>();

        /**
         * Runs on the UI thread before doInBackground, so the spinner appears before the network
         * call starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingSpinner.setIndeterminate(true);
            loadingSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            // Runs off the UI thread, so nothing here may touch views; results reach the UI only
            // through fetchedItems in onPostExecute.
            String jsonString =
                    new JsonFetcher().fetchContent(params[0]);
            // A null result from the fetch is only logged.
            if (jsonString != null) {
                JSONArray onlineFeed;
                try {

                    JSONObject jsonObjectAH = new JSONObject(jsonString);
                    // The feed must be a JSON object whose "online" key is an array; anything else
                    // ends the task here with an empty list.
                    onlineFeed = (JSONArray) jsonObjectAH.get("online");
                } catch (JSONException e) {
                    // a feed that cannot be parsed is reported like a missing one
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }
                try {

                    // Any missing key throws JSONException, which the catch outside the loop
                    // handles, so albums parsed before a bad entry are kept and all later ones are
                    // dropped.
                    for (int i = 0; i < onlineFeed.length(); i++) {

                        ArrayList<String> photoArr = new ArrayList<String>();
                        JSONObject root = onlineFeed.getJSONObject(i);
                        VideoItem item = new VideoItem();

                        // The setters below store JSON keys under different names: album_name goes
                        // to coverPhoto, album_photos to relatedItems, entry_time to videoId and
                        // update_time to title; the header and dates read them back through those
                        // getters.
                        String entry_time = root.getString("cat_id");
                        String updateTime = root.getString("parent_cat_id");
                        String coverPhoto = root.getString("album_name");
                        JSONArray photos = root.getJSONArray("album_photos");
                        // A bad photo entry ends the inner loop but keeps the album, holding
                        // whatever photos were read before it.
                        try {
                            for (int j = 0; j < photos.length(); j++) {
                                String photo = photos.get(j).toString();

                                photoArr.add(photo);
                            }
                        } catch (Exception e) {
                            Log.d("", "Nothing ");
                        }
                        String embedCode = root.getString("album_photos_title");
                        String description = root.getString("common_photo_title");
                        String videoId = root.getString("entry_time");
                        String title = root.getString("update_time");
                        String operator = root.getString("sel_index");
                        String getDisplay = root.getString("front_display");


                        item.setEntryTime(entry_time);
                        item.setUpdateTime(updateTime);
                        item.setCoverPhoto(coverPhoto);
                        item.setRelatedItems(photoArr);
                        item.setEmbedCode(embedCode);
                        item.setDescription(description);
                        item.setVideoId(videoId);
                        item.setTitle(title);
                        item.setOperator(operator);
                        item.setParentCategoryId(getDisplay);

                        fetchedItems.add(item);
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
        protected void onPostExecute(Void result) {
            // Refreshing is cleared before the empty check, so a failed pull-to-refresh still
            // stops its indicator.
            super.onPostExecute(result);
            ((SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh)).setRefreshing(false);
            items = fetchedItems;
            // An empty list leaves the header, the grid and topItems as they were.
            if (getContext() == null || items.isEmpty()) {
                loadingSpinner.setVisibility(View.GONE);
                return;
            }

            ArrayList<VideoItem> regularItems = new ArrayList<VideoItem>();
            topItems = new ArrayList<VideoItem>();
            // Takes indices 0 to 4; with fewer albums get throws and is logged, so for three
            // albums both lists hold three items.
            for (int i = 0; i <= 4; i++) {
                try {
                    VideoItem item = items.get(i);
                    regularItems.add(item);
                    topItems.add(item);

                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }

            // The header shows the first album's first photo; an album with no photos leaves
            // imageUrl null and the header keeps its earlier image.
            imageUrl = items.get(0).getRelatedItems().isEmpty() ? null : items.get(0).getRelatedItems().get(0);
            if (imageUrl != null) {
                RequestCreator request = Picasso.with(getContext()).load(imageUrl);
                request.fit();
                request.into(headerImage);
            }
            categoryName = items.get(0).getEmbedUrl();
            title = items.get(0).getCoverPhoto();
            // The title shows album_name, which the parse stored through setCoverPhoto.
            titleView.setText(items.get(0).getCoverPhoto());
            sectionName = items.get(0).getUpdateTime();


            if (hideTopItem) {
                headerImage.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);

            } else {
                if (items.size() > 1) {
                    items.remove(0);
                }

                headerImage.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
            }
            // Drops the header album, so the grid shows the rest of the first five: for seven
            // albums that is items 1 to 4, and for a single album the grid is empty.
            regularItems.remove(0);
            adapter = new GalleryAdapter(regularItems, getContext());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            try {
                // Only the publish date gets Bengali digits. A parse failure leaves it empty.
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

            htmlContent = "<html><head><link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/4.7.0/css/font-awesome.min.css\"><style>@font-face {font-family: " +
                    "'solaimanlipi';" +
                    "src: url('file:///android_asset/fonts/solaimanlipi.ttf');" +
                    "}" +
                    "body {" +
                    "font-family: 'solaimanlipi';" +
                    "}" +
                    "        img{ max-width:100%; height:auto !important}" +
                    "        a, span{ max-width:100%; display:inline-block; overflow:hidden}" +
                    "        iframe{ max-width:100%; display:inline-block; overflow:hidden}" +
                    "        </style>" +
                    "</head>" +
                    "<body style='height:100%; overflow:hidden;font-family:solaimanlipi'>" +
                    "        <h2 style='font-family:solaimanlipi'>" + title + "</h2>" +
                    "<strong>প্রকাশ :</strong>" + publishDate + " | <strong>আপডেট :</strong><br/><br/>" +
                    "       <div style='width:100%' " + imageUrl + "  </div>" +
                    "<div style='overflow-x:hidden;'><br/><br/>" +
                    "               </div>" +
                    "<style>.icon{width:35px; height:30px; border-radius:50%; background:#6A5ACD;}.icon1{width:35px; height:30px; border-radius:50%; background:#262626;}.icon2{width:35px; height:30px; border-radius:50%; background:#262626;}.icon3{width:35px; height:30px; border-radius:50%; background:#F23000;}.social_icon{display:block}.fotter{padding-bottom:15px;text-align:center;}</style></div></div></div></div></body></html>";

            // Overwrites the value built just above, so only this fragment is kept; title,
            // publishDate and updateDate come from the first album.
            htmlContent = "" +
                    "<div class='container'><div class='row'>" +

                    "        <h2>" + title + "</h2>" +
                    "<strong>প্রকাশ :</strong>" + publishDate + " | <strong>আপডেট :</strong>" + updateDate + "<br/><br/>" +
                    bodyText + "<br/><br/>" + "<img style='width:100%' src='" + imageUrl + "' /> <div style='overflow-x:hidden;'>" +
                    "</div>" +
                    "</div>" +
                    "</div>";

            loadingSpinner.setVisibility(View.GONE);

        }
    }
}
