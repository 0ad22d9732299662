/*
 * Shows the politics news feed as a headline followed by a list. onCreateView finds the views and
 * calls setupViews, which starts FetchNewsTask. That task parses the JSON feed off the main thread
 * into newsItems. Then, on the main thread, it puts item 0 into the top image and title, builds
 * that item's article HTML and hands the remaining items to a new ArticleAdapter. A tap on the top
 * image or title starts SlidingWebViewActivity with that HTML, and pull to refresh runs the same
 * task again.
 */
package norvirio.apps.rtvonline;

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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

/**
 * The public string fields are filled from item 0 of each fetch to build htmlContent. The view
 * fields must be assigned in onCreateView before any FetchNewsTask callback uses them.
 */
public class NewsPoliticsFragment extends Fragment {
    private RecyclerView.Adapter newsAdapter;
    public String imageUrl;
    public String description;
    public String title;
    public String htmlContent;
    public String reporter;
    public String category;
    public String caption;
    private String publishTime;
    private String updateTime;
    private RecyclerView recyclerView;
    private TextView titleView;
    private ImageView topImage;
    private Button scrollToTopButton;
    ProgressBar progressBar;
    /**
     * Never assigned here, so it stays false and item 0 is removed from the list once it has
     * filled the headline.
     */
    private boolean keepFirstItem;
    /**
     * Replaced by each fetch. The adapter built in onPostExecute holds the list from that fetch.
     */
    ArrayList<NewsItem> newsItems = new ArrayList<NewsItem>();
    private View rootView;

    public NewsPoliticsFragment() {

    }

    /**
     * Runs one fetch of the given feed URL. onPreExecute shows the spinner, doInBackground parses,
     * and onPostExecute fills the header and list.
     */
    public class FetchNewsTask extends AsyncTask<String ,Void,Void> {
        @Override
        protected Void doInBackground(String... params) {
            // The list is replaced before the fetch, not cleared, so the adapter keeps the list it
            // was given, and a failed fetch or unparsable JSON leaves newsItems empty.
            newsItems = new ArrayList<NewsItem>();
            String todoItsString = (new JsonFetcher()).fetchContent(params[0]);
            if (todoItsString == null) {
                Log.e("tag", "Couldn't get json from server.");
                return null;
            }
            JSONObject json;
            try {
                json = new JSONObject(todoItsString);
            } catch (JSONException e) {
                Log.e("tag", "Couldn't get json from server.");
                return null;
            }
            try {
                int i=0;
                // One try covers the whole loop, so the first entry missing a required field ends
                // parsing and keeps the earlier ones. If entry "3" lacks "rpt", items 0 to 2 are
                // kept. Keys "0" to length()-2 are read, so 11 top-level keys give 10 items.
                for (i = 0; i < json.length()-1; i++) {
                    JSONObject value = (JSONObject) json.get(""+i);
                    NewsItem resultInfo = new NewsItem();
                    String hl1 = value.getString("hl1");
                    String hl2 = value.getString("hl2");
                    String img_url = value.getString("img_url");
                    String dtl = value.getString("dtl");
                    String parent_cat_id = value.getString("parent_cat_id");
                    String update_time = value.getString("update_time");
                    String entry_time = value.getString("entry_time");
                    String rpt = value.getString("rpt");
                    String dtl_url = value.getString("dtl_url");
                    // This feed's caption comes from "img_caption".
                    String caption = value.getString("img_caption");
                    String etrTime = "";
                    String video_id = "";
                    String video_tags = "";

                    // The three video reads stop at the first absent key. If "featured_video" is
                    // missing, the video id is set but the update time and tags stay empty.
                    try{
                        video_id = value.getString("video_dis");
                        etrTime = value.getString("featured_video");
                        video_tags = value.getString("video_dis");
                    }catch (Exception e){
                        Log.d("", "Ignore this");
                    }

                    resultInfo.setVideoId(video_id);
                    resultInfo.setTags(video_tags);
                    resultInfo.setUpdateTime(etrTime);
                    resultInfo.setVideoId(video_id);
                    resultInfo.setSummary(caption);
                    resultInfo.setSubcategoryId(dtl_url);
                    resultInfo.setParentCategoryId(entry_time);
                    resultInfo.setEntryTime(update_time);
                    resultInfo.setEmbedCode(rpt);
                    resultInfo.setCoverPhoto(parent_cat_id);
                    resultInfo.setRating(hl1);
                    resultInfo.setVideoTitle(hl2);
                    resultInfo.setOperator(img_url);
                    resultInfo.setCategoryId(dtl);
                    newsItems.add(resultInfo);
                    publishProgress();
                }

            } catch (JSONException e) {
                e.printStackTrace();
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
            // The pull indicator is cleared before the checks below, so it also stops after an
            // empty or failed fetch or when the fragment is detached.
            super.onPostExecute(aVoid);
            ((SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh)).setRefreshing(false);

            // Item 0 is the headline shown in the top image and title. An empty list only hides
            // the spinner.
            if (getContext() == null || newsItems.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            imageUrl =  newsItems.get(0).getOperator();
            description = newsItems.get(0).getCategoryId();
            caption = newsItems.get(0).getSummary();
            // The headline image is fitted to the top image view's size.
            com.squareup.picasso.RequestCreator imageRequest = com.squareup.picasso.Picasso.with(getContext()).load(imageUrl);
            imageRequest.fit();
            imageRequest.into(topImage);
            title = newsItems.get(0).getVideoTitle();
            titleView.setText(newsItems.get(0).getVideoTitle());
            reporter = newsItems.get(0).getEmbedCode();
            category = newsItems.get(0).getCoverPhoto();

            // An empty reporter is shown as "News Desk" in the article HTML.
            if(reporter.equalsIgnoreCase("")){
                reporter = "News Desk";
            }
            try {
                // Publish time comes from "entry_time", stored through setParentCategoryId. A
                // parse failure leaves it empty.
                publishTime = formatDate(newsItems.get(0).getParentCategoryId());
                publishTime = toBengaliDigits(publishTime);
            } catch (ParseException e) {
                e.printStackTrace();
                publishTime = "";
            }
            try {
                // On a parse failure, updateTime keeps its value from the previous fetch.
                updateTime = formatDate(newsItems.get(0).getEntryTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if(!keepFirstItem){
                newsItems.remove(0);
            }

            // A new adapter is set on every fetch, so a refresh replaces the shown list rather
            // than appending to it.
            newsAdapter = new ArticleAdapter(newsItems, getContext());
            recyclerView.setAdapter(newsAdapter);
            newsAdapter.notifyDataSetChanged();

            // Every style attribute in the body is renamed, so style="color:red" becomes
            // style1="color:red" and inline styles from the feed no longer apply. The tap handlers
            // in setupViews send this string, and it is set only once the fetch completes.
            htmlContent = "<div class='container'><div class='row'><h2>"+title+"</h2><strong>প্রকাশ :</strong>"+publishTime+"<br/>"+reporter+"<br/><img style='width:100%' src='"+imageUrl+"'><div style='overflow-x:hidden;'><br/><br/><center> " + caption + "</center> "+description.replaceAll("\\bstyle(?=\\s*=)","style1")+"</div></div></div><style>img{width:100%} </style>";
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Replaces ASCII digits with Bengali digits; a string with no digits comes back unchanged.
     */
    public String toBengaliDigits(String s) {
        return s.replace("0", "০").replace("1", "১").replace("2", "২")
                .replace("3", "৩").replace("4", "৪").replace("5", "৫")
                .replace("6", "৬").replace("7", "৭").replace("8", "৮")
                .replace("9", "৯");
    }
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and prints it in that same zone, so
     * the wall-clock time is unchanged. The output uses 24-hour HH, so 14:30
     * prints as 14:30. Throws ParseException when the input does not match the pattern.
     */
    private String formatDate(String dateInput) throws ParseException {
        String input_date=dateInput;
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date dt1=format1.parse(input_date);
        SimpleDateFormat format2 = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        format2.setTimeZone(TimeZone.getDefault());
        String bengaliDate = format2.format(dt1);
        return bengaliDate;
    }
    /**
     * Must run after rootView, topImage, titleView and progressBar are assigned, because it uses
     * them and starts the task whose callbacks use them too.
     */
    private void setupViews() {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        int secs = cal.get(Calendar.SECOND);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        // A fixed size lets RecyclerView skip re-measuring itself when adapter contents change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        FetchNewsTask fetchTask = new FetchNewsTask();
        String targetUrl = "https://www.newsportal.example/json-feed/politics.json";
        fetchTask.execute(targetUrl);
        // With nested scrolling off, the list moves with the outer NestedScrollView together with
        // the header instead of scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);
        // Both tap handlers send the same headline HTML with position 0, an empty "ttl" and the
        // politics feed URL.
        topImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SlidingWebViewActivity.class);
                intent.putExtra("URL", htmlContent);
                intent.putExtra("ttl", "");
                intent.putExtra("lposition", 0);
                String targetUrl = "https://www.newsportal.example/json-feed/politics.json";
                intent.putExtra("rurl", targetUrl);
                v.getContext().startActivity(intent);
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SlidingWebViewActivity.class);
                intent.putExtra("URL", htmlContent);
                intent.putExtra("ttl", "");
                intent.putExtra("lposition", 0);
                String targetUrl = "https://www.newsportal.example/json-feed/politics.json";
                intent.putExtra("rurl", targetUrl);
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in the rootView field so setupViews and the task callbacks can look up views later.
        View rootView = inflater.inflate(R.layout.fragment_news_politics, container, false);
        this.rootView = rootView;
        getContext();
        topImage = (ImageView) rootView.findViewById(R.id.topImage);
        progressBar =(ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);
        // Tints the spinner's drawable by multiplying it with a fixed ARGB color.
        progressBar.getIndeterminateDrawable().setColorFilter(0xFF0097D7, PorterDuff.Mode.MULTIPLY);
        titleView = (TextView) rootView.findViewById(R.id.titleText);
        TextView embedView = (TextView)rootView.findViewById(R.id.textHeader);
        NestedScrollView scrollView = rootView.findViewById(R.id.nestedScrollView);
        scrollToTopButton = (Button) rootView.findViewById(R.id.scrollToTop);
        SwipeRefreshLayout mSwipeRefreshLayout = rootView.findViewById(R.id.pullToRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // FetchNewsTask.onPostExecute clears the pull indicator when the load ends.
                new FetchNewsTask().execute("https://www.newsportal.example/json-feed/politics.json");
            }
        });
        setupViews();
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls the outer scroll view, which holds both the header and the list, back to
                // the top.
                scrollView.smoothScrollTo(0, 0);
            }
        });
        return rootView;
    }
}
