/*
 * Shows a photo-gallery screen for one fixed feed: the first album becomes a header image and
 * title, and the next albums, up to four, fill a two-column grid. onCreateView wires the views and
 * calls loadGallery, which sets up the grid and the header click listeners and starts a
 * GalleryLoadTask. A swipe-to-refresh clears the app cache directory and starts another task on
 * the same feed. The task parses albums off the main thread, then in onPostExecute replaces items
 * and featuredItems, binds the header and grid, and builds pageHtml from the first album. The
 * header listeners read featuredItems, so they do nothing until a load has produced at least one
 * album.
 */
package norvirio.apps.rtvonline;

import android.annotation.SuppressLint;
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

public class GalleryEntertainmentFragment extends Fragment {
    public GalleryEntertainmentFragment() {}
    /**
     * Albums from the latest load that found any; onPostExecute replaces the list, and with the
     * header shown it drops the header album from it when more than one album arrived.
     */
    ArrayList<VideoItem> items = new ArrayList<VideoItem>();
    private RecyclerView.Adapter adapter;
    private ImageView topImage;
    private TextView titleText;
    private RecyclerView recyclerView;
    public String albumName;
    public String commonTitle; 
    public String description;
    public String catId;
    public Context context;
    @SuppressLint("StaticFieldLeak")
    ProgressBar loadingSpinner;
    /**
     * HTML page for the header album, rebuilt at the end of each load that finds albums; a load
     * with no albums returns early and leaves it as it was.
     */
    public String pageHtml;
    private NestedScrollView scrollView;
    /**
     * Read in onPostExecute to choose whether the header views are shown; when false, the header
     * album is also taken out of items.
     */
    private boolean hideHeader;
    /**
     * At most the first five albums of the latest load that found any, in feed order; index 0 is
     * the header album, whose photos and dates the click handlers and pageHtml use.
     */
    ArrayList<VideoItem> featuredItems = new ArrayList<>();
    private Button scrollToTopButton;
    private String publishedDate;
    private String updatedDate;

    private View rootView;

    /**
     * First photo URL of the first album as it came from the feed, or null when that album has no
     * photos; the https form is used only for the header image request.
     */
    public String imageUrl;

    /**
     * Deletes the app's cache directory and everything under it; any exception thrown during the
     * walk is caught and printed, so a refresh goes on even if deletion stops partway.
     */
    public static void clearCache(Context context) {
        try {
            deleteRecursive(context.getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth first: each child of a directory is removed before the directory itself, and
     * the first child that fails stops the walk and returns false, leaving the later children in
     * place. A null file, or a path that is neither a directory nor a file, such as one that no
     * longer exists, returns false without deleting anything.
     */
    public static boolean deleteRecursive(File f) {
        if (f != null && f.isDirectory()) {
            String[] children = f.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(f, children[i]));

                if (!success) {
                    return false;
                }
            }
        }
        else if (f != null && f.isFile()) {
            return f.delete();
        }
        else{
            return false;
        }
        // The directory is now empty so delete it
        return f.delete();
    }
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" with the US locale. It reformats with Bengali month names on a
     * 24-hour clock, so "2020-03-05 14:07:00" gives day 05, March, 2020,
     * 14:07. Both formats use the default time zone, so the clock time is not shifted. Input in
     * any other shape throws ParseException.
     */
    private String formatPublishDate(String pdate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date= sdf.parse(pdate);
        SimpleDateFormat pdf = new SimpleDateFormat("dd MMM yyyy HH:mm",new Locale("bn", "BD"));
        pdf.setTimeZone(TimeZone.getDefault());
        return pdf.format(date);
    }

    private void loadGallery() {
        Date currentTime = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        int ampm = cal.get(Calendar.SECOND);

        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Nested scrolling is turned off so the grid scrolls together with the enclosing
        // NestedScrollView instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);

        // Opens the detail screen with the first featured album's photo URLs. featuredItems is
        // only filled in onPostExecute. AppState.albumTitle gets the album name, which VideoItem
        // keeps as its cover photo.
        topImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before any load has produced albums finds featuredItems empty and is
                // ignored; after that it uses the latest load that found albums.
                if (featuredItems.isEmpty()) return;
                AppState.albumPhotos = featuredItems.get(0).getRelatedItems();
                AppState.albumTitle  = featuredItems.get(0).getCoverPhoto();
                Intent intent = new Intent(context, GalleryDetailActivity.class);
                intent.putExtra("aal", AppState.albumPhotos);
                try{
                    // A failure to start the activity is logged at debug level rather than thrown.
                    view.getContext().startActivity(intent);
                }
                catch (Exception ex){
                    Log.d("msg",ex.getMessage());
                }

            }
        });

        // Same action as tapping the header image, so the title and the image open the same album.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (featuredItems.isEmpty()) return;
                AppState.albumPhotos = featuredItems.get(0).getRelatedItems();
                AppState.albumTitle  = featuredItems.get(0).getCoverPhoto();
                Intent intent = new Intent(context, GalleryDetailActivity.class);
                intent.putExtra("aal", AppState.albumPhotos);
                try{
                    view.getContext().startActivity(intent);
                }
                catch (Exception ex){
                    Log.d("msg",ex.getMessage());
                }
            }
        });
        // The task starts after both listeners are set; its onPostExecute runs later on the main
        // thread, after this method has returned, so the listeners are in place before any data
        // arrives.
        new GalleryLoadTask().execute("https://rtvonline.com/json-feed/photo-info/"+"binodon"+".json");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_gallery_entertainment, container, false);
        // Captured once here and used by the header listeners to build their intents.
        context = this.getContext();
        loadingSpinner = rootView.findViewById(R.id.loadingSpinnerId);
        topImage = rootView.findViewById(R.id.topImage);
        titleText  = rootView.findViewById(R.id.titleText);   
        final TextView textHeader = rootView.findViewById(R.id.textHeader);
        scrollView = rootView.findViewById(R.id.nestedScrollView);
        scrollToTopButton = rootView.findViewById(R.id.scrollToTop);
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posted so the scroll runs on the main thread through the view's message queue.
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
                // Clears cached files before refetching, then shows the refresh indicator until
                // onPostExecute turns it off. Each refresh starts a new task; with execute(),
                // AsyncTask runs them one after another, and the last one to finish sets the
                // screen.
                clearCache(context);
                refreshLayout.setRefreshing(true);
                new GalleryLoadTask().execute("https://rtvonline.com/json-feed/photo-info/"+"binodon"+".json");
            }
        });
        loadGallery();
        return rootView;
    }
    /**
     * Swaps each ASCII digit for the Bengali digit of the same value and leaves every other
     * character alone, so "14:07" becomes "১৪:০৭"; a null argument throws NullPointerException.
     */
    public String toBanglaDigits(String english_numerals)
    {
        String banglaNumber = english_numerals.replace("0", "০");
        banglaNumber = banglaNumber.replace("1", "১");
        banglaNumber = banglaNumber.replace("2", "২");
        banglaNumber = banglaNumber.replace("3", "৩");
        banglaNumber = banglaNumber.replace("4", "৪");
        banglaNumber = banglaNumber.replace("5", "৫");
        banglaNumber = banglaNumber.replace("6", "৬");
        banglaNumber = banglaNumber.replace("7", "৭");
        banglaNumber = banglaNumber.replace("8", "৮");
        banglaNumber = banglaNumber.replace("9", "৯");
        return banglaNumber;
    }

    /**
     * Fetches the feed named by its first argument in doInBackground and hands the parsed albums
     * to the UI in onPostExecute. Each task owns its loaded list, so one task's result never mixes
     * with another's.
     */
    public class GalleryLoadTask extends AsyncTask<String, Void, Void> {
        private ArrayList<VideoItem> loaded = new ArrayList<>();
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the fetch; both exits of onPostExecute hide it
            // again.
            loadingSpinner.setIndeterminate(true);
            loadingSpinner.setVisibility(View.VISIBLE);
        }

        protected Void doInBackground(String... arg0) {
            JsonFetcher jsonFetcher = new JsonFetcher();
            // Only arg0[0] is read; a null result from fetchContent is logged and leaves loaded
            // empty.
            String jsonStr = jsonFetcher.fetchContent(arg0[0]);

            if (jsonStr != null) {
                JSONArray blogentries;
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The feed must be an object whose "online" key holds the album array; a parse
                    // error or a missing key returns early with loaded empty.
                    blogentries = (JSONArray) jsonObj.get("online");
                } catch (final JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }
                try {
                    // Every key read below is required: a missing one throws JSONException, which
                    // is caught outside the loop, so parsing stops there and the albums already
                    // added are kept. For example, if the third album lacks "sel_index", only the
                    // first two are shown.
                    for (int i = 0; i < blogentries.length(); i++) {
                        ArrayList<String> imageList = new ArrayList<>();
                        JSONObject c = blogentries.getJSONObject(i);
                        VideoItem info = new VideoItem();
                        String catId = c.getString("cat_id");
                        String parentCatId = c.getString("parent_cat_id");
                        String albumName = c.getString("album_name");
                        // A missing "album_photos" key goes to the same outer handler; the inner
                        // handler only catches errors while copying entries, keeping the photos
                        // copied so far, each stored as its string form.
                        JSONArray imageArray = c.getJSONArray("album_photos");
                        try{
                            for (int j = 0; j < imageArray.length(); j++) {
                                imageList.add(imageArray.get(j).toString());
                            }
                        }
                        catch (Exception ex){
                            Log.d("","Nothing ");
                        }

                        String albumPhotosTitle = c.getString("album_photos_title");
                        String commonPhotoTitle = c.getString("common_photo_title");
                        String entryTime = c.getString("entry_time");
                        String updateTime = c.getString("update_time");
                        String selIndex = c.getString("sel_index");
                        String frontDisplay = c.getString("front_display");

                        // Keys go into setters with unrelated names, and later code depends on
                        // this mapping: entry_time → VideoId and update_time → Title (the two
                        // dates), album_name → CoverPhoto, front_display → ParentCategoryId,
                        // parent_cat_id → UpdateTime.
                        info.setEntryTime(catId);
                        info.setUpdateTime(parentCatId); 
                        info.setCoverPhoto(albumName);
                        info.setRelatedItems(imageList);
                        info.setEmbedCode(albumPhotosTitle);
                        info.setDescription(commonPhotoTitle);
                        info.setVideoId(entryTime);
                        info.setTitle(updateTime);
                        info.setOperator(selIndex);
                        info.setParentCategoryId(frontDisplay);

                        loaded.add(info);
                        publishProgress();
                    }

                } catch (final JSONException e) {
                    e.printStackTrace();

                }

            } else {
                Log.e("tag", "Couldn't get json from server.");

            }

            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Void result) {
            // The refresh indicator is turned off first, before any early return, so it stops
            // whether or not the load found albums.
            super.onPostExecute(result);
            ((SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh)).setRefreshing(false);
            // Each run hands over its own list, so a failed fetch or bad JSON gives an empty one.
            items = loaded;

            // getContext() is null once the fragment is detached; then, as with an empty result,
            // only the spinner is hidden and the views keep their previous content.
            if (getContext() == null || items.isEmpty()) {
                loadingSpinner.setVisibility(View.GONE);
                return;
            }

            ArrayList<VideoItem> albums = new ArrayList<>();
            featuredItems = new ArrayList<>();
            // Takes at most the first five albums; when fewer exist, items.get throws and the miss
            // is logged, so with three albums both lists hold three.
            for( int i = 0 ; i < 5 ; i++ ){
                try{
                    VideoItem d = items.get(i);
                    albums.add(d); 
                    featuredItems.add(d);
                }
                catch (Exception ex){
                    Log.d("","Not found");
                }
            }

            // The header image loads only when the first album has a photo. http links are
            // upgraded to https.
            imageUrl = items.get(0).getRelatedItems().isEmpty() ? null : items.get(0).getRelatedItems().get(0);
            if (imageUrl != null) {
                String cover = imageUrl.replace("http://","https://");

                // fit() scales the picture to topImage's size, and the request completes
                // asynchronously after this method returns.
                com.squareup.picasso.RequestCreator imgReq = com.squareup.picasso.Picasso.with(getContext()).load(cover);
                imgReq.fit();
                imgReq.into(topImage);
            }
            // These fields are read from the first album before it may be removed from items
            // below.
            catId = items.get(0).getEmbedUrl();
            albumName =  items.get(0).getCoverPhoto();
            titleText.setText(items.get(0).getCoverPhoto());

            // Holds the album's parent_cat_id value, following the setter mapping in
            // doInBackground.
            commonTitle =   items.get(0).getUpdateTime();

            // With the header shown, the header album is dropped from items when another album
            // exists.
            if( !hideHeader ){
                // A single album is kept in items even though the header also shows it.
                if( items.size() > 1 ){
                    items.remove(0); 
                }
                topImage.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
            }
            else{
                topImage.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
            }

            // albums always holds the header album at index 0, so removing it leaves the next one
            // to four albums for the grid. With seven albums the grid shows the second to fifth;
            // with one album it is empty. items is a separate list, so this removal does not touch
            // it.
            albums.remove(0);
            adapter = new GalleryAdapter(albums, getContext());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Both dates come from the header album: the entry time, kept as VideoId, also gets
            // Bengali digits, while the update time, kept as Title, is only reformatted.
            try {
                // On ParseException, publishedDate is left empty.
                publishedDate = formatPublishDate(featuredItems.get(0).getVideoId());
                 publishedDate = toBanglaDigits( publishedDate );
            }
            catch (ParseException ex ){
                publishedDate = "";
                ex.printStackTrace(); 
            }
            try {
                updatedDate = formatPublishDate(featuredItems.get(0).getTitle());
            }
            catch (ParseException ex ){
                updatedDate = "";
                ex.printStackTrace();
            }

            // The page holds the album name, both dates, description as the public field holds it
            // at this point, and the image URL as fetched rather than its https form.
            pageHtml = "<div class='container'><div class='row'>" + "        <h2>"+ albumName+"</h2>"+
                    "<strong>প্রকাশ :</strong>"+publishedDate+ " | " +

                    "<strong>আপডেট :</strong>"+updatedDate+ "<br/><br/>" + description +
                    "<br/><br/><img style='width:100%' src='"+imageUrl+"' /> "+
                    "<div style='overflow-x:hidden;'>" +
                    "</div>" +
                    "</div></div>";
            // Hidden last, once the grid and the page are ready.
            loadingSpinner.setVisibility(View.GONE);
        }

    }
}
