/*
 * Shows a crime news feed as a vertical list under a header for the first story. onCreateView
 * finds the views and then calls setupViews, which sets up the list, attaches tap handlers to the
 * header image and title, and starts CrimeFeedTask on the feed URL. The task downloads and parses
 * the JSON off the main thread into items. Back on the main thread it fills the header from the
 * first entry, hands the whole list to NewsAdapter2 and builds an HTML page in html. The tap
 * handlers send whatever html holds at tap time to SlidingWebViewActivity.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.mcc.RTV.R;

public class CrimeNewsFragment extends Fragment {

    /**
     * Replaced by a new NewsAdapter2 on every load that produced entries.
     */
    private RecyclerView.Adapter adapter;
    private ImageView topImage;
    private TextView titleView;
    private View rootView;

    /**
     * Each doInBackground run replaces this list before it parses entries. onPostExecute reads it:
     * the first entry feeds the header and the page, and the whole list feeds the adapter.
     */
    ArrayList<NewsItem> items = new ArrayList<>();
    ProgressBar loadingSpinner;
    /**
     * Set from the first entry by each onPostExecute that has entries; html is the page built from
     * them.
     */
    public String imageUrl, title, bodyHtml, html, author, caption, isFeatured;
    /**
     * publishDate carries Bengali digits and is empty after a parse failure; updateDate keeps
     * ASCII digits.
     */
    private String updateDate, publishDate;
    private Button scrollToTopButton;
    private RecyclerView recyclerView;


    /**
     * "yyyy-MM-dd HH:mm:ss" in, "dd MMM yyyy HH:mm" out, with Bengali month names, a 24-hour clock
     * and the default time zone on both sides. Input that does not match throws ParseException.
     */
    private String formatDate(String date) throws ParseException {

        // Locale.US keeps the parse of the numeric pattern independent of the device language.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date convertedDate;

        convertedDate = df.parse(date);
        // A time of 14:07:30 comes out as 14:07: the seconds are dropped and the month is written
        // as a Bengali name.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(convertedDate);

    }

    private void setupViews() {
        Date currentTime = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(currentTime);
        int sec = c.get(Calendar.SECOND);

        // Initialize recycler view
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        // Tells the RecyclerView that its own size does not depend on the adapter contents.
        recyclerView.setHasFixedSize(true);

        // Use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // execute calls onPreExecute right away on this thread, so loadingSpinner must already be
        // assigned, which onCreateView does before it calls setupViews.
        new CrimeFeedTask().execute("https://www.news.example/json-feed/crime.json");
        // The list then scrolls as part of the surrounding NestedScrollView instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);

        // Both handlers build the same Intent and read html only when tapped, so a tap before any
        // load finishes sends whatever html holds then.
        topImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), SlidingWebViewActivity.class);
                // The "URL" extra carries HTML markup, not an address; "rurl" carries the feed
                // address and "lposition" is fixed at 0.
                i.putExtra("URL", html);
                i.putExtra("ttl", "");
                i.putExtra("lposition", 0);
                i.putExtra("rurl", "https://www.news.example/json-feed/crime.json");
                v.getContext().startActivity(i);
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), SlidingWebViewActivity.class);
                i.putExtra("URL", html);
                i.putExtra("ttl", "");
                i.putExtra("lposition", 0);
                i.putExtra("rurl", "https://www.news.example/json-feed/crime.json");
                v.getContext().startActivity(i);


            }
        });
    }

    /**
     * The single String argument is the feed address. doInBackground runs off the main thread and
     * touches only items, while onPreExecute and onPostExecute run on the main thread and touch
     * the views.
     */
    public class CrimeFeedTask extends AsyncTask<String, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingSpinner.setIndeterminate(true);
            loadingSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(final String... href) {
            String jsonString = "";


            String reporterName = "";
            String reporterUrl = "";

            // A null result or text that is not a JSON object leaves items as it was, because the
            // list is reset only after the object parses.
            jsonString = new JsonFetcher().fetchContent(href[0]);

            if (jsonString != null) {
                try {

                    JSONObject json = new JSONObject(jsonString);
                    JSONObject category;

                    // reset videos

                    CrimeNewsFragment.this.items = new ArrayList<NewsItem>();


                    // The feed is an object whose entries sit under the keys "0", "1" and so on.
                    // The loop reads keys up to length() - 2, so with 6 top-level keys it reads
                    // "0" to "4".
                    for (int i = 0; i < json.length() - 1; i++) {
                        try {


                            NewsItem video = new NewsItem();
                            String imgUrl = "";
                            String subHeadline = "";
                            String details = "";

                            // A missing numeric key or required field throws JSONException, which
                            // ends the parse with the entries gathered so far.
                            category = (JSONObject) json.get(i + "");
                            String headline = category.getString("hl1");
                            subHeadline = category.getString("hl2");
                            imgUrl = category.getString("img_url");
                            details = category.getString("dtl");
                            String parentCatId = category.getString("parent_cat_id");
                            String updateTime = category.getString("update_time");
                            String entryTime = category.getString("entry_time");

                            reporterName = category.getString("rpt");
                            reporterUrl = category.getString("dtl_url");
                            String imgCaption = category.getString("img_caption");
                            String videoTitle = "";
                            String vid = "";
                            String featuredVideo = "";
                            // These keys are optional. The first missing one skips the rest of the
                            // block, so if "featured_video" is missing, videoTitle is set but
                            // featuredVideo and vid stay "". Both videoTitle and vid read
                            // "video_dis".
                            try {
                                videoTitle = category.getString("video_dis");
                                featuredVideo = category.getString("featured_video");
                                vid = category.getString("video_dis");
                            } catch (Exception e) {
                                Log.d("", "Ignore this");
                            }


                            // onPostExecute reads the first entry back through getOperator,
                            // getCategoryId, getSummary, getVideoTitle, getEmbedCode,
                            // getCoverPhoto, getParentCategoryId and getEntryTime. Changing which
                            // key goes to which setter therefore changes the header and the built
                            // page.
                            video.setVideoId(videoTitle);
                            video.setTags(vid);
                            video.setUpdateTime(featuredVideo);
                            video.setSummary(imgCaption);
                            video.setSubcategoryId(reporterUrl);
                            video.setParentCategoryId(entryTime);
                            video.setEntryTime(updateTime);
                            video.setEmbedCode(reporterName);
                            video.setCoverPhoto(parentCatId);
                            video.setRating(headline);
                            video.setVideoTitle(subHeadline);
                            video.setOperator(imgUrl);
                            video.setCategoryId(details);
                            items.add(video);
                            publishProgress();


                        } catch (JSONException e) {
                            // Stop parsing at the first malformed entry
                            e.printStackTrace();
                            // Entries added before the failure stay in items, and onPostExecute
                            // still runs and shows them.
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
            // A null context means the fragment was detached during the load, so the method
            // returns before it touches any view or Picasso.
            if (getContext() == null) {
                return;
            }
            // An empty result hides the spinner but keeps the header, adapter and html from any
            // earlier load.
            if (items.isEmpty()) {
                loadingSpinner.setVisibility(View.GONE);
                return;
            }
            imageUrl = items.get(0).getOperator();
            bodyHtml = items.get(0).getCategoryId();
            caption = items.get(0).getSummary();

            // Picasso loads the image in the background; fit() waits for topImage to be measured
            // and scales the image to its bounds.
            RequestCreator imgReq = Picasso.with(getContext()).load(imageUrl);
            imgReq.fit();
            imgReq.into(topImage);
            title = items.get(0).getVideoTitle();
            titleView.setText(items.get(0).getVideoTitle());
            author = items.get(0).getEmbedCode();
            isFeatured = items.get(0).getCoverPhoto();
            // An empty reporter name falls back to "News Desk", which the page shows below the
            // publish date.
            if (author.equalsIgnoreCase("")) {
                author = "News Desk";
            }

            // The adapter gets every entry, including the one already shown in the header.
            adapter = new NewsAdapter2(items, getContext());
            recyclerView.setAdapter(adapter);

            adapter.notifyDataSetChanged();


            // The publish date comes from entry_time and gets Bengali digits. A parse failure
            // leaves it empty.
            try {
                publishDate = formatDate(items.get(0).getParentCategoryId());
                publishDate = toBengaliDigits(publishDate);
            } catch (ParseException e) {
                e.printStackTrace();
                publishDate = "";
            }
            // A parse failure here keeps the previous updateDate, which the page below does not
            // include.
            try {
                updateDate = formatDate(items.get(0).getEntryTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Every style attribute in the body becomes "style1", so inline style attributes stop being
            // recognized: style="width:50px" turns into style1="width:50px". The style block is
            // appended after the replacement, so it survives and makes images full width.
            html = "<div class='container'>" +
                    "<div class='row'>" +
                    "<h2>" + title + "</h2>" +
                    "<strong>প্রকাশ :</strong>" + publishDate + "<br/>" + author +
                    "<br/><img style='width:100%' src='" + imageUrl + "'><div style='overflow-x:hidden;'>" +
                    "<br/><br/><center> " + caption + "</center> "+
                    bodyHtml.replaceAll("\\bstyle(?=\\s*=)", "style1") +
                    "</div></div></div><style>img{width:100%} </style>";

            loadingSpinner.setVisibility(View.GONE);

        }
    }


    /**
     * Replaces each ASCII digit with the matching Bengali digit and leaves every other character
     * as it is, so "14:07" becomes "১৪:০৭". The order of the ten replacements does not matter,
     * because no replacement introduces an ASCII digit.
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_news_crime, container, false);
        getContext();
        topImage = (ImageView) rootView.findViewById(R.id.topImage);
        titleView = (TextView) rootView.findViewById(R.id.titleText);
        loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);
        // Tints the spinner's indeterminate drawable with the given ARGB colour using MULTIPLY
        // blending.
        loadingSpinner.getIndeterminateDrawable().setColorFilter(0xff0097d7, PorterDuff.Mode.MULTIPLY);
        final TextView textHeader = (TextView) rootView.findViewById(R.id.textHeader);
        NestedScrollView scrollView = rootView.findViewById(R.id.nestedScrollView);
        scrollToTopButton = rootView.findViewById(R.id.scrollToTop);
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // scrollView is a local captured by the listener; smoothScrollTo animates to the
                // top instead of jumping.
                scrollView.smoothScrollTo(0, 0);
            }
        });


        // Must run last: it attaches listeners to topImage and titleView and starts the task whose
        // onPreExecute uses loadingSpinner, and all three are looked up above.
        setupViews();


        return rootView;
    }
}
