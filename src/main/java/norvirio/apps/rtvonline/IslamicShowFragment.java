/*
 * Shows two video sections, each with a highlighted top video and a two-column grid of up to four
 * items, loaded from two JSON feeds. onCreateView binds the views and calls setupFirstSection,
 * which starts FirstFeedTask. Its onPostExecute fills the first section, calls setupSecondSection
 * and then starts SecondFeedTask, which fills the second. Both tasks write the shared videos list
 * and the title, cover, embed and time fields, so the second starts only after the first has
 * finished and then overwrites what the first left. Tapping a top image or title opens
 * WebViewActivity with that section's generated player page, and pull-to-refresh clears the app
 * cache and restarts the chain.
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

/**
 * Views are bound in onCreateView and used later from the tasks' onPostExecute, which check
 * getContext() first so a detached fragment's views are left alone.
 */
public class IslamicShowFragment extends Fragment {
    /**
     * Title of the top video of whichever feed finished last. Both tasks write it and put it into
     * their section's HTML.
     */
    public String title;
    /**
     * Player page for the first section's top video. It stays null until FirstFeedTask finishes
     * and is passed as the URL extra to WebViewActivity.
     */
    public String firstHtml;
    /**
     * Same page for the second section, built by SecondFeedTask.
     */
    public String secondHtml;
    // Each section's top video link, handed to the player for sharing.
    public String firstLink, secondLink;
    /**
     * Cover photo URL and embed markup of the top item of whichever feed finished last.
     */
    public String coverUrl;
    public String embedCode;

    /**
     * Formatted entry time of the current top video. It is empty when parsing fails, so the HTML
     * then shows no time after the label.
     */
    private String entryTimeText;
    /**
     * Formatted update time. It keeps its previous value when parsing fails.
     */
    private String updateTimeText;
    /**
     * Parent category of the top item of whichever feed finished last.
     */
    public String parentCatId;

    /**
     * Items of the feed being loaded. Each doInBackground replaces it with a new list, so the
     * first feed's items are gone once SecondFeedTask has run.
     */
    ArrayList<VideoItem2> videos = new ArrayList<>();
    private View rootView;
    /**
     * Context captured in onCreateView, used for Picasso loads and for clearing the cache.
     */
    public Context appContext;
    /**
     * These views belong to this fragment instance. Each onCreateView
     * rebinds them to the views it just inflated.
     */
    private RecyclerView.Adapter feedAdapter;
    private RecyclerView firstRecycler;
    private TextView firstTitle;
    private ImageView firstImage;
    ProgressBar progressBar;

    private RecyclerView secondRecycler;
    private TextView secondTitle;
    private ImageView secondImage;
    /**
     * When true, the top image and title are hidden and the top item stays in videos. It starts
     * false.
     */
    private boolean hidden;
    private NestedScrollView scrollView;
    /**
     * Scrolls the outer NestedScrollView back to the top.
     */
    private Button scrollToTopButton;

    /**
     * Parses a server timestamp in yyyy-MM-dd HH:mm:ss form and formats it for the bn-BD locale in
     * the default time zone. HH is 24-hour, so 14:30:00 prints as 14:30.
     * Throws ParseException when the input does not match.
     */
    private String formatDate(String old_date) throws ParseException{

        // Parsing and formatting both use the default time zone, so the printed clock time keeps
        // the server's digits. Only the layout and the month names change.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date result = sdf.parse(old_date);
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        df.setTimeZone(TimeZone.getDefault());
        String returnDate = df.format(result);
        return returnDate;
    }
    /**
     * Deletes the app's cache directory, itself included. Any exception is printed and swallowed
     * so that a refresh still goes ahead.
     */
    public static void clearCache(Context context) {
        try {
            File cacheDir = context.getCacheDir();
            deleteRecursive(cacheDir);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth first: plain files directly, directories only after their children, because
     * File.delete fails on a non-empty directory. It stops at the first child that can't be
     * removed and returns false, leaving the rest in place. Null gives false.
     */
    public static boolean deleteRecursive(File file) {
        if (file == null)
            return false;
        if (!file.isDirectory())
            return file.delete();

        String[] list = file.list();
        for (int i = 0; i < list.length; i++) {
            boolean success = deleteRecursive(new File(file, list[i]));
            if (!success) return false;
        }
        return file.delete();
    }

    /**
     * Needs rootView, firstImage and firstTitle already bound by onCreateView. It sets up the
     * first grid, attaches the open-player listeners and starts the load chain.
     */
    private void setupFirstSection() {
        Date c = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(c);
        int second = calendar.get(Calendar.SECOND);

        firstRecycler = rootView.findViewById(R.id.my_recycler_view);
        firstRecycler.setHasFixedSize(true);

        // Two columns. Nested scrolling is off so that the grid moves with the outer
        // NestedScrollView instead of scrolling on its own.
        firstRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        firstRecycler.setNestedScrollingEnabled(false);

    ///////////// CLICK LISTENER//////////////////
        firstImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", firstHtml);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(7).getUrl());
                intent.putExtra("SURL", firstLink);
                intent.putExtra("ttl", "");
                v.getContext().startActivity(intent);

            }
        });

        firstTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", firstHtml);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(7).getUrl());
                intent.putExtra("SURL", firstLink);
                intent.putExtra("ttl", "");
                v.getContext().startActivity(intent);

            }
        });


        // Starts the load chain: FirstFeedTask sets up the second section and starts
        // SecondFeedTask.
        new FirstFeedTask().execute("https://broadcaster.example/json-feed/video-info/islamic-show/alokito-quran.json");

    }
    /**
     * Called from both tasks' onPostExecute, so the second grid and its listeners are bound twice
     * per load. Each setOnClickListener replaces the listener set earlier.
     */
    private void setupSecondSection() {
        Date c = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(c);
        int second = calendar.get(Calendar.SECOND);

        secondRecycler = rootView.findViewById(R.id.my_recycler_view2);
        secondRecycler.setHasFixedSize(true);

        secondRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        secondRecycler.setNestedScrollingEnabled(false);

        //////////////////// CLICK LISTENER/////////////////////
        secondImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", secondHtml);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(7).getUrl());
                intent.putExtra("SURL", secondLink);
                intent.putExtra("ttl", "");
                v.getContext().startActivity(intent);

            }
        });

        secondTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", secondHtml);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(7).getUrl());
                intent.putExtra("SURL", secondLink);
                intent.putExtra("ttl", "");
                v.getContext().startActivity(intent);

            }
        });

    }

    /**
     * Swaps each ASCII digit for its Bengali digit and leaves all other characters alone. The
     * order of the swaps doesn't matter because none of them produces an ASCII digit, so "12:05"
     * becomes "১২:০৫".
     */
    public String toBengaliDigits(String original){
        String dig0 = original.replace("0", "০");
        String dig1 = dig0.replace("1","১");
        String dig2 = dig1.replace("2","২");
        String dig3 = dig2.replace("3","৩");
        String dig4 = dig3.replace("4","৪");
        String dig5 = dig4.replace("5","৫");
        String dig6 = dig5.replace("6","৬");
        String dig7 = dig6.replace("7","৭");
        String dig8 = dig7.replace("8","৮");
        String dig9 = dig8.replace("9","৯");
        return dig9;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every field below must be bound before setupFirstSection runs, because that method and
        // the load tasks read them.
        rootView = inflater.inflate(R.layout.fragment_video_islamicshow, container, false);
        appContext=getContext();
        progressBar = rootView.findViewById(R.id.loadingSpinnerId);

        firstImage = rootView.findViewById(R.id.topVideo);
        firstTitle = rootView.findViewById(R.id.titleText);
        TextView text1header = rootView.findViewById(R.id.textHeader);

        secondImage = rootView.findViewById(R.id.topVideo2);
        secondTitle = rootView.findViewById(R.id.titleText2);

        TextView text2header = rootView.findViewById(R.id.textHeader2);


        scrollView = rootView.findViewById(R.id.nestedScrollView);
        scrollToTopButton = rootView.findViewById(R.id.scrollToTop);

        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted so that it runs after pending layout. fling(0) stops any fling in
                // progress before the smooth scroll to the top.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fling(0);
                        scrollView.smoothScrollTo(0, 0);
                    }
                });
            }
        });


        final SwipeRefreshLayout refreshLayout=rootView.findViewById(R.id.pullToRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The new FirstFeedTask again ends by starting SecondFeedTask, so both sections
                // reload.
                clearCache(appContext);
                refreshLayout.setRefreshing(true);

                // FirstFeedTask.onPostExecute clears the swipe indicator when the load ends.
                new FirstFeedTask().execute("https://broadcaster.example/json-feed/video-info/islamic-show/alokito-quran.json");

            }
        });

        setupFirstSection();
        return rootView;
    }
    /**
     * Fetches the first feed on a background thread, then fills the first section on the main
     * thread.
     */
    public class FirstFeedTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown for the whole chain. FirstFeedTask hides it, either on an empty feed or after
            // setting up the first section.
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            JsonFetcher sh = new JsonFetcher();

            JSONObject jsonObj = null;
            // Runs off the main thread. When the fetch returns null or the top-level parse fails,
            // videos is emptied, so onPostExecute shows no earlier list.
            String jsonStr = sh.getJson(params[0]);
            if (jsonStr != null) {
                try {
                    jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    JSONArray contacts = (JSONArray) jsonObj.get("online");

                    // Only the "online" array is read, and every item must carry all eight keys as
                    // strings.
                    videos = new ArrayList<>();

                    // A missing key makes getString throw and ends the loop there. Items parsed
                    // before it are kept, so a bad third item leaves two.
                    try {
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);
                            VideoItem2 newsFeed=new VideoItem2();
                            String id = c.getString("cat_id");
                            String parent_cat_id=c.getString("parent_cat_id");
                            String title = c.getString("video_title");
                            String video_code =  c.getString("embed_code");
                            String url =c.getString("cover_photo");
                            String operator =c.getString("operator");
                            String entry_time =c.getString("entry_time");
                            String update_time =c.getString("update_time");
                            newsFeed.setCatId(id);
                            newsFeed.setParentCatId(parent_cat_id);
                            newsFeed.setVideoTitle(title);
                            newsFeed.setEmbedCode(video_code);
                            newsFeed.setCoverPhoto(url);
                            newsFeed.setOperator(operator);
                            newsFeed.setEntryTime(entry_time);
                            newsFeed.setUpdateTime(update_time);


                            videos.add(newsFeed);
                            publishProgress();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached whether or not the loop completed, so a partial list is still shown.
                    return null;
                } catch (final JSONException e) {
                    // unparsable response: falls through to the error log below
                }
            }
            videos = new ArrayList<>();
            Log.e("tag", "Couldn't get json from server.");
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            // A fragment detached while the request ran has no context, and returning here keeps
            // it from touching views.
            if (getContext() == null) return;
            ((SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh)).setRefreshing(false);
            ArrayList<VideoItem2> firstVideos=new ArrayList<>();



            setupSecondSection();



            // Copies at most the first four items. A get past the end throws and is logged, so a
            // feed of 2 items gives 2 grid cells.
            for (int i = 0; i < 4; i++) {
                try {
                    firstVideos.add(videos.get(i));
                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }

            // An empty first feed still starts SecondFeedTask, so the second section loads.
            if (videos.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                new SecondFeedTask().execute("https://broadcaster.example/json-feed/video-info/islamic-show/prosno-korun.json");
                return;
            }


            // The top item supplies the cover, embed markup, title and category of the highlighted
            // video.
            coverUrl=videos.get(0).getCoverPhoto();
            embedCode=videos.get(0).getEmbedCode();


            String embedUrl="";

            try {
                // Cuts the video id out of the embed markup. It starts 6 characters after "embed"
                // (past "embed/") and ends before the next double quote (char 34). For markup
                // like embed/abc123" title="..."></iframe>, uid is abc123. When the bounds don't
                // fit, substring throws and embedUrl stays empty.
                int vx = embedCode.indexOf("embed");
                int vxx = embedCode.indexOf(34, vx + 6);
                String uid = embedCode.substring(vx + 6, vxx);
                embedUrl = "https://www.youtube.com/embed/"+ uid;

            }
            catch (Exception e){
                Log.d("",e.getMessage());
            }
            // fit() scales the image to firstImage's measured size and waits for layout if needed.
            RequestCreator imageRequest = Picasso.with(appContext).load(coverUrl);

            imageRequest.fit();
            imageRequest.into(firstImage);

            title=videos.get(0).getVideoTitle();
            firstTitle.setText(videos.get(0).getVideoTitle());
            parentCatId=videos.get(0).getParentCatId();

            // firstVideos was copied before this, so the grid still holds the top item. Removing
            // it from videos moves the next item to index 0, and the update time below reads that
            // item.
            if(!hidden) {
                if (videos.size() > 1) {
                    videos.remove(0);
                }
                firstImage.setVisibility(View.VISIBLE);
                firstTitle.setVisibility(View.VISIBLE);

            }
            else{
                firstImage.setVisibility(View.GONE);
                firstTitle.setVisibility(View.GONE);}

            // A new adapter per load. feedAdapter ends up pointing at whichever section was set
            // last.
            feedAdapter = new VideoListAdapter(firstVideos,getContext());
            firstRecycler.setAdapter(feedAdapter);
            feedAdapter.notifyDataSetChanged();

            // On a ParseException the entry time is empty.
            try {
                // The entry time comes from the top item, and its ASCII digits are then turned
                // into Bengali digits.
                entryTimeText= formatDate(firstVideos.get(0).getEntryTime());
                entryTimeText= toBengaliDigits(entryTimeText);
            } catch (ParseException e) {entryTimeText = ""; e.printStackTrace();}
            try {
                // With more than one item and hidden false, this is the second item's update time.
                updateTimeText= formatDate(videos.get(0).getUpdateTime());
            } catch (ParseException e) {e.printStackTrace();}

            // Empty when the id couldn't be cut out, and the iframe src is then empty too.
            firstLink = embedUrl;
            // Full-width iframe 200px high, then a bold label with the entry time, then the title.
            firstHtml = "<div class='container'>" +
                    "<div class='row'>" +
                    "<iframe src=\""+embedUrl+"\" style=\"width:100%; height:200px\"> </iframe>" + "<br/>" +
                    "<strong>"+"প্রকাশ :"+"</strong>"+ entryTimeText + " <br/>" +
                    title + "<br/>"+
                    "</div></div>";

            progressBar.setVisibility(View.GONE);
            // Started only now, so SecondFeedTask does not replace videos while this method still
            // reads it.
            new SecondFeedTask().execute("https://broadcaster.example/json-feed/video-info/islamic-show/prosno-korun.json");

        }


    }
    /**
     * Loads the second feed the same way and fills the second section. Unlike FirstFeedTask, it
     * leaves the spinner and the swipe indicator alone.
     */
    public class SecondFeedTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            JsonFetcher sh = new JsonFetcher();

            JSONObject jsonObj = null;
            String jsonStr = sh.getJson(params[0]);
            if (jsonStr != null) {
                try {
                    jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    JSONArray contacts = (JSONArray) jsonObj.get("online");

                    // Parsing follows the same rules as FirstFeedTask: only "online" is read, and
                    // a missing key ends the loop while keeping the items parsed before it.
                    videos = new ArrayList<>();

                    try {
                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);
                            VideoItem2 newsFeed=new VideoItem2();
                            String id = c.getString("cat_id");
                            String parent_cat_id=c.getString("parent_cat_id");
                            String title = c.getString("video_title");
                            String video_code =  c.getString("embed_code");
                            String url =c.getString("cover_photo");
                            String operator =c.getString("operator");
                            String entry_time =c.getString("entry_time");
                            String update_time =c.getString("update_time");
                            newsFeed.setCatId(id);
                            newsFeed.setParentCatId(parent_cat_id);
                            newsFeed.setVideoTitle(title);
                            newsFeed.setEmbedCode(video_code);
                            newsFeed.setCoverPhoto(url);
                            newsFeed.setOperator(operator);
                            newsFeed.setEntryTime(entry_time);
                            newsFeed.setUpdateTime(update_time);


                            videos.add(newsFeed);
                            publishProgress();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return null;
                } catch (final JSONException e) {
                    // unparsable response: falls through to the error log below
                }
            }
            // A null fetch or unparsable JSON leaves an empty list. onPostExecute then binds the
            // grid but sets no adapter.
            videos = new ArrayList<>();
            Log.e("tag", "Couldn't get json from server.");
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            if (getContext() == null) return;
            ArrayList<VideoItem2> secondVideos=new ArrayList<>();



            // Rebinds the second grid and its listeners, which FirstFeedTask already bound.
            setupSecondSection();



            for (int i = 0; i < 4; i++) {
                try {
                    secondVideos.add(videos.get(i));
                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }

            // With an empty feed the second section stays blank and the chain ends here.
            if (videos.isEmpty()) {
                return;
            }


            // Overwrites the cover, embed, title and category fields that FirstFeedTask set.
            coverUrl=videos.get(0).getCoverPhoto();
            embedCode=videos.get(0).getEmbedCode();


            String embedUrl="";

            try {
                int vx = embedCode.indexOf("embed");
                int vxx = embedCode.indexOf(34, vx + 6);
                String uid = embedCode.substring(vx + 6, vxx);
                embedUrl = "https://www.youtube.com/embed/"+ uid;

            }
            catch (Exception e){
                Log.d("",e.getMessage());
            }
            RequestCreator imageRequest = Picasso.with(appContext).load(coverUrl);

            imageRequest.fit();
            imageRequest.into(secondImage);

            title=videos.get(0).getVideoTitle();
            secondTitle.setText(videos.get(0).getVideoTitle());
            parentCatId=videos.get(0).getParentCatId();

            if(!hidden) {
                if (videos.size() > 1) {
                    videos.remove(0);
                }
                secondImage.setVisibility(View.VISIBLE);
                secondTitle.setVisibility(View.VISIBLE);

            }
            else{
                secondImage.setVisibility(View.GONE);
                secondTitle.setVisibility(View.GONE);}
            feedAdapter = new VideoListAdapter(secondVideos,getContext());
            secondRecycler.setAdapter(feedAdapter);
            feedAdapter.notifyDataSetChanged();

            // Unlike the first section, the entry time here keeps the formatter's digits with no
            // Bengali conversion.
            try {
                entryTimeText= formatDate(secondVideos.get(0).getEntryTime());
            } catch (ParseException e) {entryTimeText = ""; e.printStackTrace();}
            try {
                updateTimeText= formatDate(videos.get(0).getUpdateTime());
            } catch (ParseException e) {e.printStackTrace();}

            // Empty when the id couldn't be cut out of the embed markup.
            secondLink = embedUrl;
            secondHtml = "<div class='container'>" +
                    "<div class='row'>" +
                    "<iframe src=\""+embedUrl+"\" style=\"width:100%; height:200px\"> </iframe>" + "<br/>" +
                    "<strong>"+"প্রকাশ :"+"</strong>"+ entryTimeText + " <br/>" +
                    title + "<br/>"+
                    "</div></div>";

        }


    }

}
