/*
 * Shows three video sections, each filled from a JSON feed fetched in the background and shown as
 * a featured thumbnail and title above a two-column grid of up to four cards. onCreateView
 * inflates the layout, binds the views and starts the first loader. Each loader's onPostExecute
 * starts the next, so the feeds load one after another: first section, then second, then third.
 * Each loader fills the shared fields with its featured entry and builds its section's HTML and
 * link from them before starting the next loader. Tapping a featured image or title opens
 * WebViewActivity with that section's HTML and link, and pull to refresh clears the cache
 * directory and restarts the chain.
 */
package norvirio.apps.rtvonline;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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

/**
 * The three loaders are inner classes, so they read and write this fragment's views and fields
 * directly from their onPostExecute methods on the main thread.
 */
public class EntertainmentFragment  extends Fragment {

    /**
     * Inside the loaders the name videos resolves to each loader's own list, so code in the
     * loaders never reads or writes this one.
     */
    ArrayList<VideoItem2> videos = new ArrayList<>();
    /**
     * Made visible by TarokaAlapLoader.onPreExecute and hidden again on both of its onPostExecute
     * paths; the other two loaders leave it alone.
     */
    ProgressBar progressBar;
    /**
     * This field and embedCode, operator and title below are scratch values overwritten by every
     * loader, so after a full chain they hold the last section that had data.
     */
    public String coverUrl;
    public String embedCode;
    public String operator;
    public String title;
    /**
     * Captured in onCreateView and used for Picasso loads and clearCache; it stays null until the
     * view has been created.
     */
    public Context context;
    /**
     * Each section's HTML is sent as the "URL" extra when its image or title is tapped; it stays
     * null until that section's loader has finished with at least one entry.
     */
    public String firsthtml;
    public String secondhtml;
    public String thirdhtml;
    // Each section's top video link, handed to the player for sharing.
    public String firstLink, secondLink, thirdLink;

    /**
     * Set by each loader from its featured entry time; only TarokaAlapLoader converts the digits
     * to Bangla digits, the other two keep ASCII digits.
     */
    private String formattedEntryTime;
    private String formattedUpdateTime;

    /**
     * Held per instance, and the latest onCreateView overwrites them. Each section gets a new
     * adapter, and each RecyclerView keeps the one it was handed.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Set in onCreateView; the setup methods look up views through it, so they must run after
     * inflation.
     */
    private View rootView;
    private RecyclerView firstRecyclerView;
    private RecyclerView secondRecyclerView;
    private RecyclerView thirdRecyclerView;

    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;

    private TextView firstTitle;
    private TextView secondTitle;
    private TextView thirdTitle;

    private Button scrollToTopButton;
    private NestedScrollView nestedScrollView;

    /**
     * When true, the loaders hide each featured image and title and leave their lists untouched;
     * when false, they show them and drop the featured entry from the parsed list.
     */
    private boolean sectionsHidden;


    /**
     * The input is parsed and the output printed in the device default time zone, so the clock
     * value is not shifted. "hh" is a 12-hour field followed by the AM/PM marker, so 13:05 prints
     * as 01:05 with the PM marker. Text that does not match yyyy-MM-dd HH:mm:ss throws
     * ParseException, and the callers
     * catch it.
     */
    private String formatDate(String dateTimeString) throws ParseException {
        // Locale.US keeps the numeric pattern parsing ASCII digits whatever the device locale is.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = inputFormat.parse(dateTimeString);

        // Format for Bangla date and time display
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a", new Locale("bn", "BD"));
        outputFormat.setTimeZone(TimeZone.getDefault()); // Use the default time zone of the device

        return outputFormat.format(date);
    }

    /**
     * getCacheDir itself is passed, so the cache directory is removed along with its contents; any
     * exception is printed and swallowed so the refresh still goes on.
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
     * Returns false for null. Anything else that is not a directory is deleted and returns the
     * result of that delete. A directory is deleted only
     * after every child returns true. The walk stops at the first child that returns false and
     * leaves the rest in place.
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
            // Only reached once every child has been removed, because File.delete fails on a
            // directory that still has entries.
            return dir.delete();
        } else {
            return dir != null && dir.delete();
        }
    }

    /**
     * Must run after onCreateView has set rootView, firstImage and firstTitle, since it
     * dereferences all three; it ends by starting the loader chain.
     */
    private void setupFirstSection() {
        Date date = new Date();
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.get(Calendar.SECOND);
        firstRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        firstRecyclerView.setHasFixedSize(true);

        // Two columns, so the up to four cards a loader supplies fill at most two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        firstRecyclerView.setLayoutManager(gridLayoutManager);

        // The grid sits inside the NestedScrollView, so turning off its own nested scrolling lets
        // the outer view scroll the whole page as one.
        firstRecyclerView.setNestedScrollingEnabled(false);

        // The fields are read when the tap happens, not when the listener is set, so a tap sends
        // whatever the latest finished load left there.
        firstImage.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),WebViewActivity.class);
                intent.putExtra("URL", firsthtml);
                // AppState.videoMenuGroups must hold at least six entries at tap time, or get(5)
                // throws IndexOutOfBoundsException.
                intent.putExtra("rurl", AppState.videoMenuGroups.get(5).getUrl());
                intent.putExtra("SURL", firstLink);
                intent.putExtra("ttl", "");
                v.getContext().startActivity(intent);
            }
        });
        // Same extras as the image listener, so tapping the title or the thumbnail opens the same
        // page.
        firstTitle.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),WebViewActivity.class);
                intent.putExtra("URL", firsthtml);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(5).getUrl());
                intent.putExtra("SURL", firstLink);
                intent.putExtra("ttl", "");
                v.getContext().startActivity(intent);
            }
        });
        // Starts the chain that fills all three sections, because each loader starts the next one.
        new TarokaAlapLoader().execute("https://rtvonline.com/json-feed/video-info/entertainment/taroka-alap.json");
    }

    /**
     * Called from EbongPurnimaLoader.onPostExecute on every load, so each refresh sets new
     * listeners that replace the previous ones.
     */
    private void setupSecondSection() {
        Date date = new Date();
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.get(Calendar.SECOND);
        secondRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view2);
        secondRecyclerView.setHasFixedSize(true);

        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(getActivity(), 2);
        secondRecyclerView.setLayoutManager(gridLayoutManager1);

        secondRecyclerView.setNestedScrollingEnabled(false);

        secondImage.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),WebViewActivity.class);
                intent.putExtra("URL", secondhtml);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(5).getUrl());
                intent.putExtra("SURL", secondLink);
                intent.putExtra("ttl", "");
                v.getContext().startActivity(intent);
            }
        });
        secondTitle.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),WebViewActivity.class);
                intent.putExtra("URL", secondhtml);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(5).getUrl());
                intent.putExtra("SURL", secondLink);
                intent.putExtra("ttl", "");
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Called from DoctorShowLoader.onPostExecute before its empty check, so the grid and listeners
     * are in place even when the third feed gives no entries.
     */
    private void setupThirdSection() {
        Date date = new Date();
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.get(Calendar.SECOND);
        thirdRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view9);
        thirdRecyclerView.setHasFixedSize(true);

        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(getActivity(), 2);
        thirdRecyclerView.setLayoutManager(gridLayoutManager1);

        thirdRecyclerView.setNestedScrollingEnabled(false);

        thirdImage.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),WebViewActivity.class);
                intent.putExtra("URL", thirdhtml);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(5).getUrl());
                intent.putExtra("SURL", thirdLink);
                intent.putExtra("ttl", "");
                v.getContext().startActivity(intent);
            }
        });
        thirdTitle.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),WebViewActivity.class);
                intent.putExtra("URL", thirdhtml);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(5).getUrl());
                intent.putExtra("SURL", thirdLink);
                intent.putExtra("ttl", "");
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Replaces each ASCII digit with the Bengali digit and leaves every other character as it is,
     * so "01:05 PM" becomes "০১:০৫ PM"; input must not be null, or the first replace throws
     * NullPointerException.
     */
    public String toBanglaDigits(String input) {
        return input.replace("0", "০")
                .replace("1", "১")
                .replace("2", "২")
                .replace("3", "৩")
                .replace("4", "৪")
                .replace("5", "৫")
                .replace("6", "৬")
                .replace("7", "৭")
                .replace("8", "৮")
                .replace("9", "৯");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_video_entertainment, container, false);
        context = getContext();

        progressBar = rootView.findViewById(R.id.loadingSpinnerId);

        // First Section Components
        firstImage = (ImageView) rootView.findViewById(R.id.topVideo);
        firstTitle = (TextView) rootView.findViewById(R.id.titleText);
        TextView textheader = (TextView) rootView.findViewById(R.id.textHeader);
        // Second Section Components
        secondImage = (ImageView) rootView.findViewById(R.id.topVideo2);
        secondTitle =(TextView) rootView.findViewById(R.id.titleText2);
        TextView textheader2 = (TextView) rootView.findViewById(R.id.textHeader2);
        // Third Section Components
        thirdImage = (ImageView) rootView.findViewById(R.id.topVideo9);
        thirdTitle =(TextView) rootView.findViewById(R.id.titleText9);
        TextView textheader9 = (TextView) rootView.findViewById(R.id.textHeader9);
        // Other Sections Components
        ImageView topVideo3 = (ImageView) rootView.findViewById(R.id.topVideo3);
        TextView titleText3 =(TextView) rootView.findViewById(R.id.titleText3);
        TextView textheader3 = (TextView) rootView.findViewById(R.id.textHeader3);
        ImageView topVideo4 = (ImageView) rootView.findViewById(R.id.topVideo4);
        TextView titleText4 =(TextView) rootView.findViewById(R.id.titleText4);
        TextView textheader4 = (TextView) rootView.findViewById(R.id.textHeader4);
        ImageView topVideo5 = (ImageView) rootView.findViewById(R.id.topVideo5);
        TextView titleText5 =(TextView) rootView.findViewById(R.id.titleText5);
        TextView textheader5 = (TextView) rootView.findViewById(R.id.textHeader5);
        ImageView topVideo6 = (ImageView) rootView.findViewById(R.id.topVideo6);
        TextView titleText6 =(TextView) rootView.findViewById(R.id.titleText6);
        TextView textheader6 = (TextView) rootView.findViewById(R.id.textHeader6);
        ImageView topVideo7 = (ImageView) rootView.findViewById(R.id.topVideo7);
        TextView titleText7 =(TextView) rootView.findViewById(R.id.titleText7);
        TextView textheader7 = (TextView) rootView.findViewById(R.id.textHeader7);
        ImageView topVideo8 = (ImageView) rootView.findViewById(R.id.topVideo8);
        TextView titleText8 =(TextView) rootView.findViewById(R.id.titleText8);
        TextView textheader8 = (TextView) rootView.findViewById(R.id.textHeader8);
        ImageView topVideo10 = (ImageView) rootView.findViewById(R.id.topVideo10);
        TextView titleText10 =(TextView) rootView.findViewById(R.id.titleText10);
        TextView textheader10 = (TextView) rootView.findViewById(R.id.textHeader10);

        // Initialize NestedScrollView
        nestedScrollView = rootView.findViewById(R.id.nestedScrollView);

        // Scroll-to-top button
        scrollToTopButton = rootView.findViewById(R.id.scrollToTop);
        // Scrolls the page back to the top when the button is tapped.
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting runs the scroll on the view's message queue, after any layout or touch
                // work already queued.
                nestedScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // A zero-velocity fling replaces any fling in progress, so the leftover
                        // motion does not carry on against the smooth scroll that follows.
                        nestedScrollView.fling(0);
                        nestedScrollView.smoothScrollTo(0, 0);
                    }
                });
            }
        });

        // Pull to Refresh Implementation
        final SwipeRefreshLayout pullToRefresh = rootView.findViewById(R.id.pullToRefresh);
        // Each pull clears the cache and reloads all three sections through the loader chain.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                clearCache(context);
                // Set and cleared in the same call while the loader runs asynchronously, so the
                // refresh indicator drops at once and the progress bar shown by TarokaAlapLoader
                // is what stays visible during the load.
                pullToRefresh.setRefreshing(true);

                // Reload the first section, which chains the others
                new TarokaAlapLoader().execute("https://rtvonline.com/json-feed/video-info/entertainment/taroka-alap.json");

                pullToRefresh.setRefreshing(false);
            }
        });

        // setup first section
        setupFirstSection();

        return rootView;
    }

//*********************************************** first Section ************************************************

    public class TarokaAlapLoader extends AsyncTask<String, Void, Void> {

        // Shadows the fragment's list, so each load reads only the entries it parsed itself.
        ArrayList<VideoItem2> videos = new ArrayList<VideoItem2>();

        /**
         * Runs on the main thread before the fetch; the spinner spins indeterminately because the
         * loader reports no measured progress.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Runs on a worker thread and only fills this loader's list; every view update waits for
         * onPostExecute.
         */
        @Override
        protected Void doInBackground(String... params) {
            // Creating new JSON Parser
            JsonFetcher jsonFetcher = new JsonFetcher();
            // Getting JSON from URL
            String json = jsonFetcher.fetchContent(params[0]);

            // A null result skips parsing and goes straight to the log below, leaving the list
            // empty.
            if (json != null) {
                try {
                    // Getting JSON Array fro URL
                    JSONObject jsonObject = new JSONObject(json);
                    // If the text is not valid JSON or has no "online" key, control falls through
                    // to the log below and videos is not reassigned. onPostExecute then works on
                    // the empty list this loader started with.
                    JSONArray onlineArray = (JSONArray)jsonObject.get("online");

                    // Create new array
                    videos  = new ArrayList<VideoItem2>();
                    // Loop through whole JSON Array
                    try {
                        // Every key is read with getString, so an entry missing any of them throws
                        // JSONException; the loop stops there, the entries added before it are
                        // kept, and the method still returns normally.
                        for (int i = 0; i<onlineArray.length(); ++i) {
                            JSONObject c = onlineArray.getJSONObject(i);
                            VideoItem2 video = new VideoItem2();

                            //address JSON nodes as variables
                            String catId = c.getString("cat_id");
                            String parentCatId = c.getString("parent_cat_id");
                            String videoTitle = c.getString("video_title");
                            String embedCode = c.getString("embed_code");
                            String coverPhoto = c.getString("cover_photo");

                            String username = c.getString("operator");
                            String entryTime = c.getString("entry_time");
                            String updateTime = c.getString("update_time");

                            video.setCatId(catId);
                            video.setParentCatId(parentCatId);
                            video.setVideoTitle(videoTitle);
                            video.setEmbedCode(embedCode);
                            video.setCoverPhoto(coverPhoto);
                            video.setOperator(username);
                            video.setEntryTime(entryTime);
                            video.setUpdateTime(updateTime);

                            // Add Item to videos array
                            videos.add(video);
                            publishProgress();

                        }
                    }
                    catch (JSONException e ) {
                        e.printStackTrace();
                    }
                    // Returning here skips the error log, even when the inner catch cut the loop
                    // short.
                    return null;
                } catch(JSONException e ) { }
            }
            // No content or unreadable JSON
            Log.e("tag", "Couldn't get json from server.");

            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A fragment that is no longer attached has no context, so the method returns before
            // touching views and the remaining loaders are never started.
            if (getContext() == null) return;

            // Crate new TempVideos Array
            ArrayList<VideoItem2> tempVideos = new ArrayList<VideoItem2>();

            String embedUrlFormatted = "";
            // get throws once i passes the last entry, and the catch skips it; with two parsed
            // entries, tempVideos gets both and "Not found" is logged twice.
            for (int i=0; i<4; i++) {
                try {
                    tempVideos.add(videos.get(i));

                } catch(Exception e) {
                    Log.d("", "Not found");
                }
            }

            // An empty first feed still starts the second loader, so the later sections load
            // regardless.
            if (videos.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                new EbongPurnimaLoader().execute("https://rtvonline.com/json-feed/video-info/entertainment/ebong-purnima.json");
                return;
            }
            // Needs at least one parsed entry, which the check above ensures.
            coverUrl = videos.get(0).getCoverPhoto();
            embedCode = videos.get(0).getEmbedCode();

            try {
                // Example: for an embed code like <iframe src="//host/embed/abc123"></iframe>,
                // indexOf("embed") + 6 skips "embed" and the slash after it, and indexOf(34, ...)
                // finds the next double quote, giving "abc123". If "embed" is absent, indexOf
                // gives -1 and the start becomes 5. If no quote follows, substring throws, the
                // catch logs it, and embedUrlFormatted stays empty.
                int startCode = embedCode.indexOf("embed") + 6;
                int EndCode = embedCode.indexOf(34, startCode);
                String CodeToEmbed = embedCode.substring(startCode, EndCode);
                embedUrlFormatted = "https://www.youtube.com/embed/" + CodeToEmbed;
            } catch (Exception e){
                Log.d("", e.getMessage());
            }

            // thumbnail
            com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(context).load(coverUrl);
            // fit makes Picasso wait until the ImageView has been measured and then resizes the
            // image to those bounds.
            request.fit();
            // The image loads asynchronously; the rest of this method carries on without waiting
            // for it.
            request.into(firstImage);

            title = videos.get(0).getVideoTitle();
            firstTitle.setText(videos.get(0).getVideoTitle());
            operator = videos.get(0).getOperator();
            // Read before the removal below, so this is the featured entry's time.
            String featuredEntryTime = videos.get(0).getEntryTime();

            if(!sectionsHidden) {
                // tempVideos was filled before this removal, so the grid still shows the featured
                // entry among its first four cards.
                if (videos.size()>1) videos.remove(0);

                firstImage.setVisibility(View.VISIBLE);
                firstTitle.setVisibility(View.VISIBLE);
            } else {
                firstImage.setVisibility(View.GONE);
                firstTitle.setVisibility(View.GONE);
            }

            // databinding
            adapter = new VideoCardAdapter(
                    tempVideos,
                    getContext()
            );

            // Each run gives the grid a new adapter over that run's own tempVideos.
            firstRecyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Format entryTime
            try {
                // On ParseException the field is empty.
                formattedEntryTime = formatDate(featuredEntryTime);
                // Runs only when formatDate succeeds, so the field is either converted Bangla text
                // or empty.
                formattedEntryTime = toBanglaDigits(formattedEntryTime);
            } catch (ParseException e) {
                formattedEntryTime = "";
                e.printStackTrace();
            }

            // Format updateTime
            try {
                // After the removal above, get(0) here is the entry that followed the featured one
                // whenever the feed had at least two; on ParseException the field keeps its
                // previous value.
                formattedUpdateTime = formatDate(videos.get(0).getUpdateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // firsthtml is built before the next loader starts because every loader overwrites the
            // shared fields coverUrl, embedCode, title, operator and formattedEntryTime.
            // The loaders run one after another, so each section reads its own values. The title
            // and embed URL come from the feed and are HTML-escaped.
            firstLink = embedUrlFormatted;
            firsthtml = "<div class='container'><div class='row'><iframe src=\""
                    +TextUtils.htmlEncode(embedUrlFormatted)+"\" style=\"width:100%; height:200px\"> </iframe>"
                    +"<br/><strong>প্রকাশ :</strong>"+formattedEntryTime + " <br/>" + TextUtils.htmlEncode(title) + "<br/></div></div>";

            // Hidden before the next loader starts, so the second and third sections load without
            // the spinner.
            progressBar.setVisibility(View.GONE);

            // setup second part
            new EbongPurnimaLoader().execute("https://rtvonline.com/json-feed/video-info/entertainment/ebong-purnima.json");
        }
    }

    // third section, loaded after the second
    public class DoctorShowLoader extends AsyncTask<String, Void, Void> {

        // Shadows the fragment's list, so each load reads only the entries it parsed itself.
        ArrayList<VideoItem2> videos = new ArrayList<VideoItem2>();

        /**
         * Leaves the progress bar untouched; only TarokaAlapLoader shows it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Same fetch and parse as TarokaAlapLoader, against the third section's feed.
         */
        @Override
        protected Void doInBackground(String... params) {
            // Creating new JSON Parser
            JsonFetcher jsonFetcher = new JsonFetcher();
            // Getting JSON from URL
            String json = jsonFetcher.fetchContent(params[0]);

            if (json != null) {
                try {
                    // Getting JSON Array fro URL
                    JSONObject jsonObject = new JSONObject(json);
                    // Same fall-through as in TarokaAlapLoader: a failure here leaves this
                    // loader's videos empty.
                    JSONArray onlineArray = (JSONArray)jsonObject.get("online");

                    // Create new array
                    videos  = new ArrayList<VideoItem2>();
                    // Loop through whole JSON Array
                    try {
                        // As in TarokaAlapLoader, a missing key ends the loop early and keeps the
                        // entries parsed before it.
                        for (int i = 0; i<onlineArray.length(); ++i) {
                            JSONObject c = onlineArray.getJSONObject(i);
                            VideoItem2 video = new VideoItem2();

                            //address JSON nodes as variables
                            String catId = c.getString("cat_id");
                            String parentCatId = c.getString("parent_cat_id");
                            String videoTitle = c.getString("video_title");
                            String embedCode = c.getString("embed_code");
                            String coverPhoto = c.getString("cover_photo");

                            String username = c.getString("operator");
                            String entryTime = c.getString("entry_time");
                            String updateTime = c.getString("update_time");

                            video.setCatId(catId);
                            video.setParentCatId(parentCatId);
                            video.setVideoTitle(videoTitle);
                            video.setEmbedCode(embedCode);
                            video.setCoverPhoto(coverPhoto);
                            video.setOperator(username);
                            video.setEntryTime(entryTime);
                            video.setUpdateTime(updateTime);

                            // Add Item to videos array
                            videos.add(video);
                            publishProgress();

                        }
                    }
                    catch (JSONException e ) {
                        e.printStackTrace();
                    }
                    return null;
                } catch(JSONException e ) { }
            }
            // No content or unreadable JSON
            Log.e("tag", "Couldn't get json from server.");

            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Returns before setupThirdSection when detached, since that method needs the live
            // view hierarchy.
            if (getContext() == null) return;

            // setup 3rd section
            setupThirdSection();

            // As the last loader, an empty feed ends the chain here, and thirdhtml and thirdLink
            // keep whatever an earlier load left.
            if (videos.isEmpty()) return;

            // Crate new TempVideos Array
            ArrayList<VideoItem2> tempVideos = new ArrayList<VideoItem2>();

            String embedUrlFormatted = "";

            // Copies at most the first four entries; shorter lists log "Not found" once for each
            // missing index.
            for (int i=0; i<4; i++) {
                try {
                    tempVideos.add(videos.get(i));

                } catch(Exception e) {
                    Log.d("", "Not found");
                }
            }

            // The empty check above ensures an entry at index 0.
            coverUrl = videos.get(0).getCoverPhoto();
            embedCode = videos.get(0).getEmbedCode();

            // Same extraction as in TarokaAlapLoader: the text after "embed/" up to the next
            // double quote, added to the YouTube embed prefix.
            try {
                int startCode = embedCode.indexOf("embed") + 6;
                int EndCode = embedCode.indexOf(34, startCode);
                String CodeToEmbed = embedCode.substring(startCode, EndCode);
                embedUrlFormatted = "https://www.youtube.com/embed/" + CodeToEmbed;
            } catch (Exception e){
                Log.d("", e.getMessage());
            }

            // thumbnail
            com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(context).load(coverUrl);
            request.fit();
            // Thumbnail of the third section's featured entry.
            request.into(thirdImage);

            title = videos.get(0).getVideoTitle();
            thirdTitle.setText(videos.get(0).getVideoTitle());
            operator = videos.get(0).getOperator();
            String featuredEntryTime = videos.get(0).getEntryTime();

            if(!sectionsHidden) {
                // As in the first section, the grid was built from tempVideos before this removal.
                if (videos.size()>1) videos.remove(0);

                thirdImage.setVisibility(View.VISIBLE);
                thirdTitle.setVisibility(View.VISIBLE);
            } else {
                thirdImage.setVisibility(View.GONE);
                thirdTitle.setVisibility(View.GONE);
            }

            // databinding
            adapter = new VideoCardAdapter(
                    tempVideos,
                    getContext()
            );

            // The third grid gets its own adapter, and the adapter field now points at this one.
            thirdRecyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Format entryTime
            try {
                // Kept as formatDate prints it, with no digit conversion, unlike the first
                // section.
                formattedEntryTime = formatDate(featuredEntryTime);
            } catch (ParseException e) {
                formattedEntryTime = "";
                e.printStackTrace();
            }

            // Format updateTime
            try {
                // Reads the entry after the featured one when the removal above took place.
                formattedUpdateTime = formatDate(videos.get(0).getUpdateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Empty if the embed code could not be parsed.
            thirdLink = embedUrlFormatted;
            // Built from the shared fields this method has just set; no loader runs after this
            // one, so those fields keep the third section's values.
            thirdhtml = "<div class='container'><div class='row'><iframe src=\""
                    +TextUtils.htmlEncode(embedUrlFormatted)+"\" style=\"width:100%; height:200px\"> </iframe>"
                    +"<br/><strong>প্রকাশ :</strong>"+formattedEntryTime + " <br/>" + TextUtils.htmlEncode(title) + "<br/></div></div>";
        }
    }

    // second section, loaded after the first
    public class EbongPurnimaLoader extends AsyncTask<String, Void, Void> {

        // Shadows the fragment's list, so each load reads only the entries it parsed itself.
        ArrayList<VideoItem2> videos = new ArrayList<VideoItem2>();

        /**
         * Leaves the progress bar untouched.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Same fetch and parse as TarokaAlapLoader, against the second section's feed.
         */
        @Override
        protected Void doInBackground(String... params) {
            // Creating new JSON Parser
            JsonFetcher jsonFetcher = new JsonFetcher();
            // Getting JSON from URL
            String json = jsonFetcher.fetchContent(params[0]);

            if (json != null) {
                try {
                    // Getting JSON Array fro URL
                    JSONObject jsonObject = new JSONObject(json);
                    // Same fall-through as in TarokaAlapLoader: a failure here leaves this
                    // loader's videos empty.
                    JSONArray onlineArray = (JSONArray)jsonObject.get("online");

                    // Create new array
                    videos  = new ArrayList<VideoItem2>();
                    // Loop through whole JSON Array
                    try {
                        // A missing key ends the loop early and keeps the entries parsed before
                        // it.
                        for (int i = 0; i<onlineArray.length(); ++i) {
                            JSONObject c = onlineArray.getJSONObject(i);
                            VideoItem2 video = new VideoItem2();

                            //address JSON nodes as variables
                            String catId = c.getString("cat_id");
                            String parentCatId = c.getString("parent_cat_id");
                            String videoTitle = c.getString("video_title");
                            String embedCode = c.getString("embed_code");
                            String coverPhoto = c.getString("cover_photo");

                            String username = c.getString("operator");
                            String entryTime = c.getString("entry_time");
                            String updateTime = c.getString("update_time");

                            video.setCatId(catId);
                            video.setParentCatId(parentCatId);
                            video.setVideoTitle(videoTitle);
                            video.setEmbedCode(embedCode);
                            video.setCoverPhoto(coverPhoto);
                            video.setOperator(username);
                            video.setEntryTime(entryTime);
                            video.setUpdateTime(updateTime);

                            // Add Item to videos array
                            videos.add(video);
                            publishProgress();

                        }
                    }
                    catch (JSONException e ) {
                        e.printStackTrace();
                    }
                    return null;
                } catch(JSONException e ) { }
            }
            // No content or unreadable JSON
            Log.e("tag", "Couldn't get json from server.");

            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // When detached, neither the second section nor the third loader is started.
            if (getContext() == null) return;

            // setup second section
            setupSecondSection();

            // An empty second feed still starts the third loader, so the chain goes on.
            if (videos.isEmpty()) {
                new DoctorShowLoader().execute("https://rtvonline.com/json-feed/video-info/entertainment/doctor-show.json");
                return;
            }

            // Crate new TempVideos Array
            ArrayList<VideoItem2> tempVideos = new ArrayList<VideoItem2>();

            String embedUrlFormatted = "";

            // Copies at most the first four entries for the grid, including the featured one.
            for (int i=0; i<4; i++) {
                try {
                    tempVideos.add(videos.get(i));

                } catch(Exception e) {
                    Log.d("", "Not found");
                }
            }

            // The empty check above ensures an entry at index 0.
            coverUrl = videos.get(0).getCoverPhoto();
            embedCode = videos.get(0).getEmbedCode();

            // Same extraction as in TarokaAlapLoader; on failure embedUrlFormatted stays empty.
            try {
                int startCode = embedCode.indexOf("embed") + 6;
                int EndCode = embedCode.indexOf(34, startCode);
                String CodeToEmbed = embedCode.substring(startCode, EndCode);
                embedUrlFormatted = "https://www.youtube.com/embed/" + CodeToEmbed;
            } catch (Exception e){
                Log.d("", e.getMessage());
            }

            // thumbnail
            com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(context).load(coverUrl);
            request.fit();
            // Thumbnail of the second section's featured entry.
            request.into(secondImage);

            title = videos.get(0).getVideoTitle();
            secondTitle.setText(videos.get(0).getVideoTitle());
            operator = videos.get(0).getOperator();
            String featuredEntryTime = videos.get(0).getEntryTime();

            if(!sectionsHidden) {
                // The grid was already built from tempVideos, so only later reads of videos.get(0)
                // see the change.
                if (videos.size()>1) videos.remove(0);

                secondImage.setVisibility(View.VISIBLE);
                secondTitle.setVisibility(View.VISIBLE);
            } else {
                secondImage.setVisibility(View.GONE);
                secondTitle.setVisibility(View.GONE);
            }

            // databinding
            adapter = new VideoCardAdapter(
                    tempVideos,
                    getContext()
            );

            secondRecyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Format entryTime
            try {
                // Kept with ASCII digits, unlike the first section.
                formattedEntryTime = formatDate(featuredEntryTime);
            } catch (ParseException e) {
                formattedEntryTime = "";
                e.printStackTrace();
            }

            // Format updateTime
            try {
                formattedUpdateTime = formatDate(videos.get(0).getUpdateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Set together with secondhtml so both hold this section's values before the third
            // loader overwrites the shared fields.
            secondLink = embedUrlFormatted;
            // The title and embed URL are HTML-escaped, while the formatted entry time goes in as
            // it is.
            secondhtml = "<div class='container'><div class='row'><iframe src=\""
                    +TextUtils.htmlEncode(embedUrlFormatted)+"\" style=\"width:100%; height:200px\"> </iframe>"
                    +"<br/><strong>প্রকাশ :</strong>"+formattedEntryTime + " <br/>" + TextUtils.htmlEncode(title) + "<br/></div></div>";

            // setup 3rd part
            new DoctorShowLoader().execute("https://rtvonline.com/json-feed/video-info/entertainment/doctor-show.json");
        }
    }
}
