/*
 * Shows a growing list of news items as animated cards in a RecyclerView. The first row uses a
 * large header card and the last row shows a footer instead. Binding the last row starts a
 * NewsLoadTask, which fetches the next JSON page and parses it into NewsItem objects on a worker
 * thread, then appends them to the shared items list on the main thread and refreshes every row.
 * Tapping a row builds an HTML article page from that item's fields and opens
 * SlidingWebViewActivity with it, handing the whole list over through AppState.selectedNews.
 * pageNumber and lastAnimatedPosition carry state from one bind to the next.
 */
package norvirio.apps.rtvonline;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mcc.RTV.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * The list the adapter displays. It is the list the caller passed in, and each finished
     * NewsLoadTask appends to it.
     */
    private ArrayList<NewsItem> items;
    private Context context;
    /**
     * Position of the most recently animated row; starting at -1 makes the first bind at position
     * 0 count as moving downward.
     */
    private int lastAnimatedPosition = -1;
    private String placeholderImageUrl;
    /**
     * Rewritten on every bind and every click, so they hold only the latest row's values; the
     * click handler keeps its own final copy of the date.
     */
    private String sourceText,formattedDate;
    private String articleHtml;
    /**
     * Replaced by each finished page's list just before that page is appended to items.
     */
    public ArrayList<NewsItem> loadedItems=new ArrayList<>();
    /**
     * Next page number to request; the request URL uses the current value and then increments it.
     */
    int pageNumber=2;
    public NewsAdapter2(ArrayList<NewsItem> items, Context context) {
        this.items = items;
        this.context = context;

            placeholderImageUrl = "file:///android_res/drawable/company_credit_logo.png";


        String imgHtml = String.format("<img src=\"%s\" />", placeholderImageUrl);
    }

    /**
     * Reparses a "yyyy-MM-dd HH:mm:ss" timestamp into "dd MMM yyyy HH:mm" with the Bengali
     * (Bangladesh) locale, so the month name comes from that locale. Both formatters use the
     * device default time zone, so the clock time is not shifted. Input that does not match the
     * pattern throws ParseException to the caller.
     */
    private String formatDate(String inputDate) throws ParseException {
        String inputFormat = "yyyy-MM-dd HH:mm:ss";
        String outputFormat = "dd MMM yyyy HH:mm";

        // Parsing uses the US locale so the incoming timestamp is read the same way whatever the
        // device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat(inputFormat, Locale.US );

        // parse the inputted string into a Date object
        Date date = sdf.parse(inputDate);

        // create a new SimpleDateFormat with the desired output format and set its timezone to the default timezone
        SimpleDateFormat sdf2 = new SimpleDateFormat(outputFormat, new Locale("bn", "BD") );
        sdf2.setTimeZone(TimeZone.getDefault());

        // format the date into the output format
        String outputDate = sdf2.format(date);

        return outputDate;
    }

    /**
     * Swaps each ASCII digit for its Bengali digit and leaves every other character alone, so
     * "09:45" becomes "০৯:৪৫". The order of the chained calls does not matter because no
     * replacement produces an ASCII digit.
     */
    public  String toBengaliDigits(String input) {
        String bengaliDigits = input.replace("0", "০")
                .replace("1", "১")
                .replace("2", "২")
                .replace("3", "৩")
                .replace("4", "৪")
                .replace("5", "৫")
                .replace("6", "৬")
                .replace("7", "৭")
                .replace("8", "৮")
                .replace("9", "৯");
        return bengaliDigits;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates card_layout2, which holds the header card, the normal card and the
        // footer together; binding only switches their visibility. getItemViewType always returns
        // 0, so every holder is a NewsViewHolder and the cast in bindViewHolderItem holds.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_layout2, parent, false);
        NewsViewHolder vh = new NewsViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The returned view type is discarded; there is only one.
        getItemViewType(position);
        bindViewHolderItem(viewHolder, position);
    }

    /**
     * Binds one row. It picks which card or the footer is visible, loads images, fills the title
     * and date, starts the next page load at the end of the list and installs the click handler
     * that opens the article.
     */
    private void bindViewHolderItem(RecyclerView.ViewHolder holder, final int position) {
        NewsViewHolder viewHolder = (NewsViewHolder) holder;

        TextView nameTextView = viewHolder.titleView;
        TextView versionTextView = viewHolder.dateView;
        ImageView imageView = viewHolder.imageView;
        ImageView playButton =viewHolder.playButton;
        TextView textView =viewHolder.headerText;
        // For items added by NewsLoadTask the getter names do not match the JSON keys stored in
        // them. getEmbedCode holds rpt, getOperator holds the img_url image address, getVideoId
        // holds video_dis, getVideoTitle holds hl2, getCoverPhoto holds parent_cat_id, getSummary
        // holds tmp_photo_caption and getCategoryId holds dtl.
        final String tags=items.get(position).getEmbedCode();
        final String summary=items.get(position).getOperator();
        final String videoId=items.get(position).getVideoId();
        final String title=items.get(position).getVideoTitle();
        final String pic=items.get(position).getCoverPhoto();
        final String caption=items.get(position).getSummary();
        final String cat=items.get(position).getCategoryId();


        nameTextView.setText(title);
   CardView cardView=viewHolder.cardView;
   CardView cardView2=viewHolder.cardView2;
        LinearLayout copyrightLayout=viewHolder.copyrightLayout;
        ImageView imageView2=viewHolder.imageView2;


        sourceText=items.get(position).getUpdateTime();

        try {
            // A row bound past the last animated position slides up from the bottom; any other row
            // slides down from the top. After row 5 is animated, binding row 6 slides up and
            // binding row 4 slides down.
            Animation animation = AnimationUtils.loadAnimation(context,
                    (position > lastAnimatedPosition) ? R.anim.up_from_bottom
                            : R.anim.down_from_top);
            holder.itemView.startAnimation(animation);
            lastAnimatedPosition = position;
        } catch (Exception e) {
            Log.d("", e.getMessage());
        }

        // The play icon is shown only when the video_dis value equals "1", ignoring case.
        if(videoId.equalsIgnoreCase("1")){
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
        }

        // Row 0 shows the large header card with its title and a fitted copy of the img_url image,
        // and every other row shows the normal card. Picasso errors for the header image are
        // ignored.
        if(position==0) {
            cardView.setVisibility(View.GONE);
            cardView2.setVisibility(View.VISIBLE);

            copyrightLayout.setVisibility(View.GONE);
            textView.setText(items.get(position).getVideoTitle());
            try {
                com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(context).load(summary);
                request.fit();
                request.into(imageView2);
            }
            catch (Exception e){

            }
        }
        else {
            cardView2.setVisibility(View.GONE);
            cardView.setVisibility(View.VISIBLE);
            copyrightLayout.setVisibility(View.GONE);
        }
        // This check runs after the one above, so the last row always ends up as the footer, even
        // when it is also row 0. While pageNumber is at most 33 each bind of the last row requests
        // the next page, so pages 2 through 33 are the most ever fetched.
        if(position==items.size()-1){
            cardView.setVisibility(View.GONE);
            cardView2.setVisibility(View.GONE);
            copyrightLayout.setVisibility(View.VISIBLE);
            int maxRecord=33;
            if(pageNumber<=maxRecord){
            new NewsLoadTask().execute("https://www.newsportal.example/api/?type=news&page="+(pageNumber++)+"&cat_id=24&key=YOUR_API_KEY");}
        }



        /* load image */
        tags.equalsIgnoreCase("");
        // The normal card image uses the same img_url address without fit(); if building the
        // request throws, the image is cleared instead.
        try {
            com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(context).load(summary);
            request.into(imageView);
        }
        catch (Exception e){
            imageView.setImageDrawable(null);
        }


        try {
            // The shown date comes from the entry_time key, stored through setParentCategoryId. It
            // is reformatted and then converted to Bengali digits, and a parse failure leaves it
            // blank.
            formattedDate=formatDate(items.get(position).getParentCategoryId());
            formattedDate=toBengaliDigits(formattedDate);
        } catch (ParseException e) {
            formattedDate="";
            e.printStackTrace();
        }
        versionTextView.setText(formattedDate);
        // Final copy for the click handler, since formattedDate is overwritten by every later
        // bind.
        final String itemPublishedTime = formattedDate;
        String entryTime="";
        try {
            entryTime=formatDate(items.get(position).getEntryTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The dtl_url value, passed on as the SURL extra.
        final String sUrl=items.get(position).getSubcategoryId();


        // The handler reads the item at the bound position again when tapped; page loads in this
        // class only append, so earlier positions still refer to the same items.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               String id=items.get(position).getVideoId();
                String title=items.get(position).getVideoTitle();
                String coverPhoto=items.get(position).getCoverPhoto();
                String embedCode=items.get(position).getEmbedCode();
                String summary=items.get(position).getOperator();
                String cat_id=items.get(position).getCategoryId();
                String category=items.get(position).getSummary();

                // The featured_video value, stored through setUpdateTime, chooses the layout. When
                // it is non-empty it is inserted after the rpt text; when it is null or empty the
                // img_url image is embedded instead, and those two cases give the same HTML.
                sourceText=items.get(position).getUpdateTime();
                String htmlText;
                if(sourceText!=null) {
                    if (!sourceText.equalsIgnoreCase("")) {
                // Each variant repeats the style block before and after the content and sizes the
                // text and heading from the text_size and title_size strings. The regex renames
                // every style attribute in the dtl body, so <p style="color:red"> becomes <p
                // style1="color:red"> and inline styles in the body no longer apply.
                htmlText = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi; font-size:"+context.getResources().getString(R.string.text_size)+"}</style><div>" +
                        "<div class='row'>" +
                        "<h2 style='font-size:"+context.getResources().getString(R.string.title_size)+"'>"+title+"</h2>"+
                        "<strong>প্রকাশ :</strong>"+itemPublishedTime+"<br/>"
                        +embedCode+"<br/>"
                        +sourceText
                        +"<br/><br/><center> "+category+"</center> " +
                        cat_id.replaceAll("\\bstyle(?=\\s*=)", "style1") +
                        "</div></div></div>" +
								"<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style>";

                articleHtml=htmlText;
                    } else {
                        htmlText = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style><div>" +
                                "<div class='row'>" +
                                "<h2 style='font-size:"+context.getResources().getString(R.string.title_size)+"'>"+title+"</h2>"+
                                "<strong>প্রকাশ :</strong>"+itemPublishedTime+"<br/>"
                                +embedCode+"<br/>"
                                +"<img style='width:100%' src='"+summary+"'> <div style='overflow-x:hidden;'><br/><br/>"
                                +"<center> "+category+"</center> " +
                                cat_id.replaceAll("\\bstyle(?=\\s*=)", "style1") +
                                "</div></div></div>" +
                                "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style>";

                        articleHtml=htmlText;
                    }
                }
                else {
                    htmlText = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style><div>" +
                            "<div class='row'>" +
                            "<h2 style='font-size:"+context.getResources().getString(R.string.title_size)+"'>"+title+"</h2>"+
                            "<strong>প্রকাশ :</strong>"+itemPublishedTime+"<br/>"
                            +embedCode+"<br/>"
                            +"<img style='width:100%' src='"+summary+"'> <div style='overflow-x:hidden;'><br/><br/>"
                            +"<center> "+category+"</center> " +
                            cat_id.replaceAll("\\bstyle(?=\\s*=)", "style1") +
                            "</div></div></div>" +
                            "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style>";

                    articleHtml=htmlText;
                }

                // The URL extra carries the built HTML rather than an address; lposition is the
                // tapped row's index in the list shared just below.
                Intent intent = new Intent(context, SlidingWebViewActivity.class);
                intent.putExtra("URL", articleHtml);
                intent.putExtra("SURL", sUrl);
                intent.putExtra("lposition",position);

                // Shares the adapter's own list by reference, so pages appended later are visible
                // there too.
                AppState.selectedNews=items;
                String rurl="https://www.newsportal.example/json-feed/bangladesh.json";
                intent.putExtra("rurl", rurl);
                    try {
                        // Launch failures are only logged.
                        v.getContext().startActivity(intent);
                    }
                    catch (Exception e){
                        Log.d("msg", e.getMessage());
                    }
                }
        });
    }

    /**
     * Looks up the child views of card_layout2 once per holder, so binding does not search the
     * view tree again.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView dateView;
        ImageView imageView;
        ImageView imageView2;
        LinearLayout copyrightLayout;
        CardView cardView;
        CardView cardView2;
        TextView headerText;
        ImageView playButton;

        public NewsViewHolder(View v) {
            super(v);

            titleView = (TextView) v.findViewById(R.id.textViewName);
            dateView = (TextView) v.findViewById(R.id.textViewVersion);
            imageView = (ImageView) v.findViewById(R.id.imageView);
            playButton = (ImageView) v.findViewById(R.id.playButton);
            cardView = (CardView) v.findViewById(R.id.card_view);
            cardView2= (CardView) v.findViewById(R.id.card_view2);
            imageView2= (ImageView) v.findViewById(R.id.imageView2);
            copyrightLayout=(LinearLayout) v.findViewById(R.id.copyRightText);
            headerText= (TextView) v.findViewById(R.id.titleText);


        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    /**
     * Fetches and parses one page. doInBackground runs on a worker thread and onPostExecute on the
     * main thread, so items is only changed on the main thread.
     */
    public class NewsLoadTask extends AsyncTask<String, Void, Void> {
        private ArrayList<NewsItem> pageItems = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // Each page starts a fresh list, which onPostExecute then reads.
            pageItems = new ArrayList<>();

            JsonFetcher jFetcher = new JsonFetcher();

            // Get Json response
            String response = jFetcher.fetchJson(arg0[0]);
            // If the fetch returns null or the body is not a JSON object, pageItems stays empty;
            // onPostExecute still runs and appends nothing.
            if (response != null) {
                JSONObject jsonObject1;

                try {
                    jsonObject1 = new JSONObject(response);
                } catch (JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }

                // Items sit under the keys "0", "1" and so on, and the loop stops one short of the
                // key count, so a response with 11 keys yields items "0" through "9". An index
                // whose key is missing, or whose object lacks any required key, throws
                // JSONException and is skipped.
                for (int i=0; i<jsonObject1.length()-1; i++) {
                    try {
                        JSONObject jsonObject2 = (JSONObject) jsonObject1.get(""+i);
                        NewsItem obj = new NewsItem();
                        String headline = jsonObject2.getString("hl1"); //rating
                        String subHeadline = jsonObject2.getString("hl2"); //videotitle
                        String imageUrl = jsonObject2.getString("img_url"); // operator
                        String details = jsonObject2.getString("dtl");//category
                        String parentCatId = jsonObject2.getString("parent_cat_id"); //coverPhoto
                        String updateTime = jsonObject2.getString("update_time"); //entryTime
                        String entryTime = jsonObject2.getString("entry_time"); //parentId
                        String author = jsonObject2.getString("rpt"); //embedCode
                        String detailUrl = jsonObject2.getString("dtl_url"); //subcategory
                        String photoCaption = jsonObject2.getString("tmp_photo_caption"); // summary

                        // CHECK AND FIX NULL VALUES
                        String featuredVideo="";
                        String videoDes;
                        String videoDis;

                        // video_dis and featured_video are optional. If video_dis is missing, all
                        // three values become empty; if only featured_video is missing, videoDes
                        // keeps video_dis while videoDis becomes empty.
                        try{
                            videoDes =  jsonObject2.getString("video_dis");
                              featuredVideo = "";
                            try{
                                 featuredVideo =  jsonObject2.getString("featured_video"); //updateTime
                                videoDis =  jsonObject2.getString("video_dis"); // tags
                            }
                            catch (Exception e){
                                Log.d("",e.getMessage());
                                videoDis="";
                            }
                        }catch (Exception e){
                            videoDes="";
                            Log.d("",e.getMessage());
                            videoDis="";
                        }
                        // Values go through setters whose names do not match their keys, and
                        // bindViewHolderItem reads them back through the matching getters, so both
                        // sides must change together.
                        obj.setVideoId(videoDes);
                        obj.setTags(videoDis);
                        obj.setUpdateTime(featuredVideo);
                        obj.setSummary(photoCaption);
                        obj.setSubcategoryId(detailUrl);
                        obj.setParentCategoryId(entryTime);
                        obj.setEntryTime(updateTime);
                        obj.setEmbedCode(author);
                        obj.setCoverPhoto(parentCatId);
                        obj.setRating(headline);
                        obj.setVideoTitle(subHeadline);
                        obj.setOperator(imageUrl);
                        obj.setCategoryId(details);
                        pageItems.add(obj);

                        publishProgress();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                Log.e("tag", "Couldn't get json from server.");

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // loadedItems now points at this page's list, which is then appended to items.
            // notifyDataSetChanged rebinds every row, so the new last row becomes the footer and
            // can trigger the following page.
            loadedItems = pageItems;
            items.addAll(loadedItems);
            notifyDataSetChanged();
        }
    }


}
