/*
 * Fetches an international news JSON feed on a background task and turns each numbered entry into
 * a NewsItem. It then shows the first entry as a large image and title above a RecyclerView of the
 * rest. onCreateView binds the views and then calls setupViews, which starts NewsFetchTask. The
 * task's onPostExecute fills the lead-story fields, hands the list to NewsAdapter5 and builds an
 * HTML page for the lead story into webContent. Clicks on the top image or title open
 * SlidingWebViewActivity with whatever webContent holds at that moment, which is null until the
 * task has finished successfully.
 */
package norvirio.apps.rtvonline;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mcc.RTV.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class InternationalNewsFragment extends Fragment {

    /**
     * Lead-story values copied from the first NewsItem in onPostExecute and used to build
     * webContent; they stay null until a fetch returns at least one entry.
     */
    public String imageUrl;
    /**
     * HTML page for the lead story, sent as the URL extra by both click listeners.
     */
    public String webContent;
    public String headline;
    public String bodyText;
    public String caption;
    public String category;
    public String source;
    /**
     * Only read, never assigned in this class, so it stays false and onPostExecute drops the lead
     * item from the list given to the adapter.
     */
    private boolean keepFirstItem;
    ProgressBar loadingSpinner;
    /**
     * Replaced with a fresh list by the background task and then read on the main thread in
     * onPostExecute; the adapter receives this same list object.
     */
    ArrayList<NewsItem> newsItems = new ArrayList<>();
    private View rootView;
    private ImageView topImageView;
    private TextView titleTextView;
    private RecyclerView newsRecyclerView;
    private RecyclerView.Adapter newsAdapter;
    private String publishedTime;
    private String updateTime;
    private Button scrollToTopButton;


    /**
     * Takes one argument, the feed URL; download and parsing run off the main thread, and views
     * are touched only in onPreExecute and onPostExecute.
     */
    public class NewsFetchTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            JSONObject jobj = null;
            // A null result skips parsing entirely, leaving newsItems as it was (empty on the
            // first run), so onPostExecute just hides the spinner.
            String json = new JsonFetcher().fetchContent(params[0]);
            if (json != null) {
                try {
                    jobj = new JSONObject(json);
                } catch (JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }
                // A new list per run, so a repeat fetch does not append to earlier results.
                newsItems = new ArrayList<>();
                try {
                    // Entries are objects keyed by their index as a string; the loop reads keys
                    // "0" up to the length minus two, e.g. 6 top-level keys reads "0" to "4". A
                    // missing entry or required field throws JSONException, which ends the whole
                    // loop but keeps the items already added.
                    for (int i = 0; i < jobj.length() - 1; i++) {
                        JSONObject jobj1 = (JSONObject) jobj.get(String.valueOf(i));
                        NewsItem videoInfo = new NewsItem();
                        String hl1 = jobj1.getString("hl1");
                        String hl2 = jobj1.getString("hl2");
                        String imgUrl = jobj1.getString("img_url");
                        String dtl = jobj1.getString("dtl");
                        String parent_cat_id = jobj1.getString("parent_cat_id");
                        String update_time = jobj1.getString("update_time");
                        String entry_time = jobj1.getString("entry_time");
                        String rpt = jobj1.getString("rpt");
                        String dtl_url = jobj1.getString("dtl_url");
                        String tmp_photo_caption = jobj1.getString("img_caption");
                        String video_id = "";
                        String featured_video="";
                        String video_tags = "";
                        // The video fields are optional: a missing one jumps to the catch, keeping
                        // the defaults or whatever was read before it, e.g. video_dis present but
                        // featured_video missing leaves video_id set and video_tags empty.
                        try {
                            video_id = jobj1.getString("video_dis");
                            featured_video = "";
                            featured_video = jobj1.getString("featured_video");
                            video_tags = jobj1.getString("video_dis");
                        } catch (Exception e) {
                            Log.d("", "Ignore this");
                        }
                        // Each JSON field goes into a NewsItem slot with an unrelated name, so
                        // readers must use the matching getter: getVideoTitle is hl2, getOperator
                        // is img_url, getCategoryId is dtl, getSummary is img_caption,
                        // getEmbedCode is rpt, getCoverPhoto is parent_cat_id, getParentCategoryId
                        // is entry_time, getEntryTime is update_time.
                        videoInfo.setVideoId(video_id);
                        videoInfo.setTags(video_tags);
                        videoInfo.setUpdateTime(featured_video);
                        videoInfo.setSummary(tmp_photo_caption);
                        videoInfo.setSubcategoryId(dtl_url);
                        videoInfo.setParentCategoryId(entry_time);
                        videoInfo.setEntryTime(update_time);
                        videoInfo.setEmbedCode(rpt);
                        videoInfo.setCoverPhoto(parent_cat_id);
                        videoInfo.setRating(hl1);
                        videoInfo.setVideoTitle(hl2);
                        videoInfo.setOperator(imgUrl);
                        videoInfo.setCategoryId(dtl);
                        newsItems.add(videoInfo);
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
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner before the download; both exits of onPostExecute hide it again.
            loadingSpinner.setIndeterminate(true);
            loadingSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Stops if the fragment is detached (no Context for Picasso or the adapter) or nothing
            // was parsed, which guarantees index 0 exists for the reads below.
            if (getContext() == null || newsItems.isEmpty()) {
                loadingSpinner.setVisibility(View.GONE);
                return;
            }

            imageUrl = newsItems.get(0).getOperator();
            bodyText = newsItems.get(0).getCategoryId();
            caption = newsItems.get(0).getSummary();

            // Picasso loads the lead image asynchronously, scaled by fit() to the ImageView's
            // size.
            com.squareup.picasso.RequestCreator imageRequest = com.squareup.picasso.Picasso.with(getContext()).load(imageUrl);
            imageRequest.fit();
            imageRequest.into(topImageView);
            headline = newsItems.get(0).getVideoTitle();
            titleTextView.setText(newsItems.get(0).getVideoTitle());
            source = newsItems.get(0).getEmbedCode();
            category = newsItems.get(0).getCoverPhoto();
            ArrayList<NewsItem> videoInfoList = newsItems;
            // An empty rpt field puts a fixed source label into the HTML instead of a blank line.
            if(source.equalsIgnoreCase("")){
                source="News Desk";
            }
            try {
                // entry_time is reformatted and its digits converted; on a parse failure the
                // published line is left empty rather than showing raw text.
                publishedTime = formatDate(newsItems.get(0).getParentCategoryId());
                publishedTime = toBengaliDigits(publishedTime);
            } catch (ParseException e) {
                e.printStackTrace();
                publishedTime = "";
            }
            try {
                // update_time keeps ASCII digits; on a parse failure updateTime keeps its previous
                // value.
                updateTime = formatDate(newsItems.get(0).getEntryTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Removal must come after every read of index 0 above; the adapter's list then starts
            // with the second entry.
            if (!keepFirstItem) {

                newsItems.remove(0);
            }

            // A new adapter per fetch, sharing the newsItems list object.
            newsAdapter = new NewsAdapter5(newsItems, getContext());
            newsRecyclerView.setAdapter(newsAdapter);
            newsAdapter.notifyDataSetChanged();

             // The body has each whole-word style attribute followed by optional spaces and =
             // renamed, e.g. <p style='x'> becomes <p style1='x'>, so the feed's inline styles no
             // longer apply in the page.
             webContent = "<div class='container'>" +
                    "<div class='row'>" +
                    "<h2>"+headline+"</h2>" +
                    "<strong>প্রকাশ :</strong>"+publishedTime+"<br/>"+source+"" +
                    "<br/>" +
                    "<img style='width:100%' src='"+imageUrl+"'><div " +
                    "style='overflow-x:hidden;'>" +
                    "<br/><br/>" +
                    "<center> "+caption+"</center> "+bodyText.replaceAll("\\bstyle(?=\\s*=)", "style1")+"</div>" +
                    "</div>" +
                    "</div>" +
                    "<style>img{width:100%} </style>";
            loadingSpinner.setVisibility(View.GONE);
        }

    }

    /**
     * Swaps each ASCII digit for the Bengali digit of the same value and leaves other characters,
     * e.g. "10:30" becomes "১০:৩০".
     */
    public String toBengaliDigits(String str) {

        return str.replace("1", "১")
                .replace("2", "২")
                .replace("3", "৩")
                .replace("4", "৪")
                .replace("5", "৫")
                .replace("6", "৬")
                .replace("7", "৭")
                .replace("8", "৮")
                .replace("9", "৯")
                .replace("0", "০");
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss and prints dd MMM yyyy HH:mm with bn-BD month names; parser and
     * formatter both use the default time zone, so 14:05:00 prints as 14:05. Input not starting
     * with that pattern throws ParseException to the caller.
     */
    private String formatDate(String dateStr) throws ParseException {
        Date curDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.US).parse(dateStr);
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        formatter.setTimeZone(TimeZone.getDefault());
        String dateFormatted = formatter.format(curDate);
        return dateFormatted;
    }


    /**
     * Must run after onCreateView has looked up topImageView, titleTextView and loadingSpinner,
     * because it attaches listeners and starts the task whose onPreExecute uses the spinner.
     */
    private void setupViews() {
        Date now = new Date();
        Calendar mcurrentTime = Calendar.getInstance();
        mcurrentTime.setTime(now);
        int second = mcurrentTime.get(Calendar.SECOND);
        newsRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        // Tells RecyclerView that changes to the items never change the size of the RecyclerView
        // itself.
        newsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        newsRecyclerView.setLayoutManager(layoutManager);
        NewsFetchTask task = new NewsFetchTask();
        String url = "https://www.newsportal.example/json-feed/international.json";
        task.execute(url);
        // Nested scrolling is off so the list moves with the outer NestedScrollView instead of
        // scrolling on its own.
        newsRecyclerView.setNestedScrollingEnabled(false);

        // lposition 0 marks the lead item; rurl carries the same feed address that the task
        // fetched.
        topImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SlidingWebViewActivity.class);
                String cats_url = webContent;
                intent.putExtra("URL", cats_url);
                intent.putExtra("ttl", "");
                intent.putExtra("lposition",0);
                intent.putExtra("rurl","https://www.newsportal.example/json-feed/international.json");
                Context context = view.getContext();
                context.startActivity(intent);
            }
        });
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SlidingWebViewActivity.class);
                String cats_url = webContent;
                intent.putExtra("URL", cats_url);
                intent.putExtra("ttl", "");
                intent.putExtra("lposition",0);
                intent.putExtra("rurl","https://www.newsportal.example/json-feed/international.json");
                Context context = view.getContext();
                context.startActivity(intent);
            }
        });
    }

    /**
     * The system needs a public no-argument constructor to recreate the fragment.
     */
    public InternationalNewsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_news_international, container, false);
        Context context = getContext();


        topImageView = (ImageView) rootView.findViewById(R.id.topImage);
        loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);
        // Tints the spinner's indeterminate drawable with a fixed colour in MULTIPLY mode.
        loadingSpinner.getIndeterminateDrawable().setColorFilter(0xFF0097D7, PorterDuff.Mode.MULTIPLY);
        titleTextView = (TextView) rootView.findViewById(R.id.titleText);
        TextView headerTextTextView = (TextView) rootView.findViewById(R.id.textHeader);
        NestedScrollView nestedScrollView = (NestedScrollView)rootView.findViewById(R.id.nestedScrollView);
        scrollToTopButton = (Button)rootView.findViewById(R.id.scrollToTop);
        // Called only after every view that setupViews and the task use has been looked up.
        setupViews();
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls the outer scroll view back to its top; the local is effectively final,
                // so the listener can capture it.
                nestedScrollView.smoothScrollTo(0, 0);
            }
        });

        return rootView;
    }

}
