/*
 * Shows one news story from a shared list in two WebViews, with a list of suggested stories below
 * it and arrow buttons that move the app-wide pager to fixed pages. When the view is created, a
 * background task fetches the related feed. Its completion handler then picks the story at
 * AppState.storyPosition + 8 from AppState.selectedNews. It builds an HTML page with a styled
 * title, date, image or featured-video markup and body, and splits that page at the first closing
 * paragraph tag between the two WebViews. It then starts a second task that fetches the same feed
 * again and fills the suggested RecyclerView with up to ten items.
 */
package norvirio.apps.rtvonline;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.mcc.RTV.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailFragment2 extends Fragment {
    /**
     * Copied from AppState.shareUrl when the view is created and sent as the share text by
     * shareArticle.
     */
    String shareText;
    public Context context;
    public View rootView;
    private ScrollView scrollView;
    private LinearLayout errorLayout;
    private RecyclerView suggestedRecyclerView;
    private RecyclerView.Adapter suggestedAdapter;
    private ArrayList<NewsItem> suggestedItems;
    private String formattedDate;
    /**
     * Filled by the detail task's background parsing, then reassigned to AppState.selectedNews in
     * onPostExecute, so the displayed story is read from the shared list.
     */
    private ArrayList<NewsItem> headlines; //for list of news
    /**
     * Whole HTML page for the current story, built in LoadDetailTask.onPostExecute before it is
     * split between the two WebViews.
     */
    private String htmlContent;
    public String photoCredit;
    ProgressBar progressBar;
    /**
     * Set by extractLeadParagraph to the position of the first </p>, or to the HTML length when
     * there is none, and then passed to substringAfterParagraph, so extractLeadParagraph must run
     * first.
     */
    int paragraphEndIndex = 0;
    private WebView contentWebView;
    private WebView detailWebView;
    /**
     * Absolute pager page selected by the right arrow.
     */
    private int nextPageIndex = 9;
    /**
     * Absolute pager page selected by the left arrow.
     */
    private int previousPageIndex = 7;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_detail_nine, container, false);
        // Kept for the detail task, which reads the text and title sizes from resources while
        // building the HTML.
        context = getContext();
        FloatingActionButton goRightArrow = (FloatingActionButton) rootView.findViewById(R.id.GoRightArrow);
        goRightArrow.setSize(1);
        goRightArrow.setIcon(R.drawable.goright);
        FloatingActionButton goLeftArrow = (FloatingActionButton) rootView.findViewById(R.id.GoLeftArrow);
        goLeftArrow.setSize(1);
        goLeftArrow.setIcon(R.drawable.goleft);
        goRightArrow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Jumps the shared AppState.viewPager straight to a fixed page index rather than
                // stepping relative to the current page.
                AppState.viewPager.setCurrentItem(nextPageIndex);
            }
        });
        goLeftArrow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                AppState.viewPager.setCurrentItem(previousPageIndex);
            }
        });   
          
        contentWebView = rootView.findViewById(R.id.myWebView);
        // Both WebViews run JavaScript and route links through LinkWebViewClient.
        contentWebView.getSettings().setJavaScriptEnabled(true); 
        contentWebView.setWebViewClient(new LinkWebViewClient());
        detailWebView = rootView.findViewById(R.id.myWebView2);
        detailWebView.getSettings().setJavaScriptEnabled(true); 
        detailWebView.setWebViewClient(new LinkWebViewClient()); 
        detailWebView.setWebChromeClient(new WebChromeClient());

        scrollView = (ScrollView) rootView.findViewById(R.id.nestedScrollView);
        // The error layout is shown, and the scroll view hidden, when the story index falls
        // outside the shared list.
        errorLayout = (LinearLayout) rootView.findViewById(R.id.noDataFoundMsg);

        this.shareText = AppState.shareUrl;
        ImageView rtvheadLogo = rootView.findViewById(R.id.rtvheadlogo);
        progressBar = rootView.findViewById(R.id.loadingSpinnerId); 
        // Starts the chain of tasks: the detail task's onPostExecute launches LoadSuggestedTask on
        // the same URL, so the feed is fetched twice, one fetch after the other.
        new LoadDetailTask().execute(AppState.relatedFeedUrl);
        return rootView;
    }

    /**
     * Fetches and parses the feed off the main thread, then renders the selected story on the main
     * thread.
     */
    public class LoadDetailTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Only the first URL argument is used.
            String updateUrl = strings[0];

            //create an object of JsonFetcher and send the url to the function and return the data retrieved from server
            JsonFetcher  dataLoader = new JsonFetcher ();
            String jsonString = dataLoader.fetchContent(updateUrl);
            String hl1, hl2,  imgUrl,  entryTime, dtl, dtl_url, update_time,parent_cat_id,rpt,imgcaption,video_dis,featuredVideo;

            // A null response and an unparsable root both only log, leaving headlines as it was.
            if (jsonString != null) {
                try {
                    JSONObject root = new JSONObject(jsonString);
                    headlines = new ArrayList<NewsItem>();

                    try {
                        //loop to get all the values of the items and set them into our News Item Object
                        for (int i = 0; i < root.length()-1; i++) {
                            // Entries are keyed by their index as a string ("0", "1", ...). The
                            // loop reads keys up to root.length() - 2. A missing key or required
                            // field throws JSONException, which ends the loop and keeps the items
                            // added so far.
                            JSONObject object = (JSONObject) root.get("" + i);
                            NewsItem item = new NewsItem();
                            hl1 = object.getString("hl1");
                            hl2 = object.getString("hl2");
                             imgUrl = object.getString("img_url");
                            entryTime = object.getString("entry_time");
                            dtl = object.getString("dtl");
                            dtl_url = object.getString("dtl_url");
                            update_time = object.getString("update_time");
                            parent_cat_id = object.getString("parent_cat_id");
                            rpt = object.getString("rpt");
                            imgcaption = object.getString("img_caption");
                            video_dis = object.getString("video_dis");
                            // featured_video is optional. A missing key falls back to an empty
                            // string, which later selects the image layout instead of the video
                            // markup.
                            try{
                                featuredVideo = object.getString("featured_video");
                            }catch (Exception e){
                                Log.d("", "doInBackground: ");
                                featuredVideo = "";
                            }
                             
                            // Values are stored through setters whose names differ from the JSON
                            // keys, and onPostExecute reads them back through the matching
                            // getters. For example, featured_video comes back through
                            // getUpdateTime, dtl through getCategoryId, entry_time through
                            // getParentCategoryId and img_caption through getSummary.
                            item.setVideoId(video_dis);
                            item.setUpdateTime(featuredVideo);
                            item.setEmbedCode(rpt);
                            item.setRating(hl1);
                            item.setVideoTitle(hl2);
                            item.setOperator(imgUrl);
                            item.setParentCategoryId(entryTime);
                            item.setEntryTime(update_time);
                            item.setCategoryId(dtl);
                            item.setSubcategoryId(dtl_url);
                            item.setCoverPhoto(parent_cat_id);
                            item.setSummary(imgcaption);
                            headlines.add(item);
                            publishProgress();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                }

            } else {
                Log.e("tag", "Couldn't get json from server.");
            }
            return null;
        }

        /**
         * Runs on the main thread after parsing. It either renders the story or shows the error
         * layout, and in both cases it then starts LoadSuggestedTask.
         */
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            //get title, image url, video id, content, date , time into variables.
            int count= AppState.storyPosition + 8;
            // The index is the shared story position offset by 8. For storyPosition 2, index 10 of
            // AppState.selectedNews is shown, and the error layout appears instead if that list
            // holds 10 or fewer items.
            headlines = AppState.selectedNews;
            if(count < headlines.size()){

                String videoTitle = headlines.get(count).getVideoTitle();
                String operator = headlines.get(count).getOperator();
                String categoryId = headlines.get(count).getCategoryId();

                String videoId = headlines.get(count).getVideoId();
                String updateTime = headlines.get(count).getUpdateTime();
                String embedCode = headlines.get(count).getEmbedCode();
                // The img_caption value, centred under the image or video in every layout.
                photoCredit = headlines.get(count).getSummary();

                //receive the date from the item and generate our format (day month year name)
                try {
                    // The raw entry_time is reformatted and its ASCII digits mapped to Bengali
                    // ones. If parsing fails, the raw string is shown unchanged.
                    formattedDate = formatBanglaDate(headlines.get(count).getParentCategoryId()); // Format the date
                    formattedDate = toBanglaDigits(formattedDate); // Convert to Bangla digits
                } catch (ParseException e) {
                    e.printStackTrace();
                    formattedDate = headlines.get(count).getParentCategoryId();
                }

                //To check if there's a featured video for this item
                if (updateTime != null){
                    if(!updateTime.equalsIgnoreCase("")){ //if there is a featured video, show it in place of the image
                        // The style block is written both before and after the content. After the
                        // split, the leading copy stays in the first WebView and the trailing copy
                        // goes with the second, so both apply the font, text size and full-width
                        // image rules. This branch inserts the featured_video markup unchanged
                        // where the image would otherwise go.
                        htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style><div><div class='row'>"+
                            "<h2 style='font-size:"+context.getResources().getString(R.string.title_size)+"'>"+videoTitle+"</h2>" +
                            "<strong>প্রকাশ :</strong>"+formattedDate+"<br/><br/>"+
                            updateTime+"<br/><br/><center> "+photoCredit+"</center> "+
                            categoryId.replaceAll("\\bstyle(?=\\s*=)","style1")+ "</div></div>"+
                            "</div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style>";
                    }
                    else{ //if there is no featured video, show the photo with title and content
                        // The replaceAll renames style attributes in the dtl body to style1, so <p
                        // style="color:red"> becomes <p style1="color:red"> and the inline style
                        // no longer applies. The lookahead for = leaves <style> tags untouched.
                        htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style><div><div class='row'>"+
                            "<h2 style='font-size:"+context.getResources().getString(R.string.title_size)+"'>"+videoTitle+"</h2>"+
                            "<strong>প্রকাশ :</strong>"+formattedDate+"<br/><br/>"+
                            "<img style='width:100%' src='"+operator+"'><div style='overflow-x:hidden;'><br/><br/><center> "+photoCredit+"</center> "+
                             categoryId.replaceAll("\\bstyle(?=\\s*=)","style1")+"</div></div></div>"+
                             "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style>"; 
                    }
                }
                else{ //if there is no featured video, show the photo with title and content
                    // A null featured video takes the same image layout as an empty one.
                    htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style><div><div class='row'>"+
                        "<h2 style='font-size:"+context.getResources().getString(R.string.title_size)+"'>"+videoTitle+"</h2>"+
                        "<strong>প্রকাশ :</strong>"+formattedDate+"<br/><br/>"+
                     "<img style='width:100%' src='"+operator+"'><div style='overflow-x:hidden;'><br/><br/><center> "+photoCredit+"</center> "+
                        categoryId.replaceAll("\\bstyle(?=\\s*=)","style1")+"</div></div></div>"+
                     "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style>"; 
                }

                // Set up and load content into WebViews
            contentWebView.getSettings().setDomStorageEnabled(true);
            // DOM storage is enabled only on the upper WebView.
            contentWebView.getSettings().setJavaScriptEnabled(true);
            contentWebView.setWebViewClient(new LinkWebViewClient());

            // Split the content into two parts
            String contentPart1 = extractLeadParagraph(htmlContent);
            // Must follow extractLeadParagraph, which sets paragraphEndIndex. For HTML ending in
            // abc</p>def, part one ends with abc and part two starts at def, so the </p> tag
            // itself goes to neither WebView.
            String contentPart2 = substringAfterParagraph(htmlContent, paragraphEndIndex);

            // Load the first webview
            contentWebView.loadDataWithBaseURL("", contentPart1, "text/html;charset=utf-8", "utf-8", null);

            // Load the second webview
            detailWebView.loadDataWithBaseURL("", contentPart2, "text/html;charset=utf-8", "utf-8", null);    
                
            }else{
                // Reached when the computed index is past the end of the shared list.
                scrollView.setVisibility(View.INVISIBLE);
                errorLayout.setVisibility(View.VISIBLE);
            }

            // Runs after the error branch too, so the suggested list still loads when the story
            // cannot be shown.
            new LoadSuggestedTask().execute(AppState.relatedFeedUrl);
        }
    }

        /**
         * Parses text in the "yyyy-MM-dd HH:mm:ss" pattern with the US locale and reprints it as
         * day, bn-BD month abbreviation, year, hour and minute. Both formats use the default time
         * zone, so the clock time is not shifted. Throws ParseException when the text does not
         * match, and the caller then shows the raw value.
         */
        private String formatBanglaDate(String inputDate) throws ParseException {
        // Define the input date format
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = inputFormat.parse(inputDate);

        // Define the output format for Bangla
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        outputFormat.setTimeZone(TimeZone.getDefault());

        // Format the date to Bangla and return the result
        return outputFormat.format(date);
    }

    /**
     * Replaces each ASCII digit with its Bengali counterpart and keeps every other character, so
     * "12:05" becomes "১২:০৫".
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

       /**
        * Returns the HTML before the first </p> and records that offset in paragraphEndIndex. When
        * there is no </p>, the whole string is returned and the offset is its length.
        */
       private String extractLeadParagraph(String html) {
            // Content up to the first </p> tag, remembering where it ends
            paragraphEndIndex = html.indexOf("</p>");
            if (paragraphEndIndex < 0) paragraphEndIndex = html.length();
            return html.substring(0, paragraphEndIndex);
        }

        /**
         * Skips the four characters of </p>. Math.min keeps the start within bounds, so when there
         * was no </p> the result is an empty string and the lower WebView loads nothing.
         */
        private String substringAfterParagraph(String html, int paragraphEndIndex) {
            // Get the content from the end of the first <p> tag onward
            return html.substring(Math.min(paragraphEndIndex + 4, html.length())); // +4 to skip past the </p> tag
        }

    /**
     * Fetches the same feed a second time and shows its first ten entries as suggestions, with the
     * spinner visible while it runs.
     */
    public class LoadSuggestedTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE); //spinner loading signature
        }

        @Override
        protected Void doInBackground(String... strings) {

            String updateUrl = strings[0];
            JsonFetcher  dataLoader = new JsonFetcher ();
            String jsonString = dataLoader.fetchContent(updateUrl);

            if (jsonString != null) {
                try {
                    JSONObject root = new JSONObject(jsonString);
                    // Replaced with a new list only after the root object parses; after a failed
                    // fetch it keeps its previous value.
                    suggestedItems = new ArrayList<NewsItem>();

                    try {
                        // Reads the fixed keys "0" to "9". A missing key or field stops the loop,
                        // keeping the items read so far.
                        for (int i = 0; i < 10; i++) {
                            JSONObject object = (JSONObject) root.get("" + i);
                            NewsItem item = new NewsItem();
                           
                            String hl1 = object.getString("hl1");
                            String hl2 = object.getString("hl2");
                            String imgUrl = object.getString("img_url");
                            String dtl = object.getString("dtl");
                            String parent_cat_id = object.getString("parent_cat_id");
                            String update_time = object.getString("update_time");
                            String entry_time = object.getString("entry_time");
                            String rpt = object.getString("rpt");
                            String dtl_url = object.getString("dtl_url");
                            String imgcaption = object.getString("img_caption");
                            String video_dis = object.getString("video_dis");

                            // Uses the same setter mapping as the detail task, except that no
                            // featured video is read.
                            item.setVideoId(video_dis);
                            item.setSummary(imgcaption);
                            item.setSubcategoryId(dtl_url);
                            item.setParentCategoryId(entry_time);
                            item.setEntryTime(update_time);
                            item.setEmbedCode(rpt);
                            item.setCoverPhoto(parent_cat_id); 
                            item.setRating(hl1);
                            item.setVideoTitle(hl2);
                            item.setOperator(imgUrl);
                            item.setCategoryId(dtl);

                            suggestedItems.add(item);
                            publishProgress();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                }

            } else {
                Log.e("tag", "Couldn't get json from server.");
            }
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Skips all view work when the fragment is no longer attached, since the adapter needs
            // a Context.
            if (getContext() == null) return;

            suggestedRecyclerView = (RecyclerView)rootView.findViewById(R.id.suggested_recycler_view);
            RecyclerView.LayoutManager SuggestedslayoutManager;
            SuggestedslayoutManager = new LinearLayoutManager(context);

            ArrayList<NewsItem> array = suggestedItems;
            suggestedRecyclerView.setHasFixedSize(true);//set it true as size is known
            suggestedRecyclerView.setLayoutManager(SuggestedslayoutManager);
            // Nested scrolling is off so the list moves with the enclosing ScrollView instead of
            // scrolling on its own.
            suggestedRecyclerView.setNestedScrollingEnabled(false);
            suggestedAdapter = new NewsCardAdapter(suggestedItems, getContext());
            
            suggestedRecyclerView.setAdapter(suggestedAdapter);
            // The spinner shown in onPreExecute is hidden only here.
            progressBar.setVisibility(View.GONE); // Hide the spinner
        }
    }

    /**
     * Opens the system chooser with a plain-text ACTION_SEND carrying shareText and the subject
     * "Rtv".
     */
    private void shareArticle() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Rtv");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home is consumed without any action, so the superclass never sees it.
        if (id == android.R.id.home) {
            return true;
        }
        // After the chooser is launched, share falls through to the superclass, whose result is
        // returned.
        if (id == R.id.nav_share) {
            shareArticle();
        }
        return super.onOptionsItemSelected(item);
    }
}
