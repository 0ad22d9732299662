/*
 * Shows a paged news list in a RecyclerView and opens a tapped story as generated HTML.
 * onBindViewHolder makes row 0 a featured card and other rows regular cards. When it binds the
 * last row while pageNumber is at most 33, it shows a footer and starts a NewsFetchTask unless one
 * is already running. The task turns one JSON page into NewsItems in the background. Back on the
 * main thread it appends them to the shared items list, clears loading, advances pageNumber and
 * refreshes every row. A row click builds HTML from the item's fields and passes it, with the
 * whole list via AppState, to SlidingWebViewActivity.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class NewsAdapter4 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable
{
    private Context context;

    private ArrayList<NewsItem> items;
    public ArrayList<NewsItem> newItems;
    private String placeholderUrl;
    /**
     * Next page number to request; starts at 2, rises by one each time a fetch finishes,
     * successful or not, and the footer stops appearing once it passes 33.
     */
    int pageNumber=2;
    /**
     * True from the moment a fetch is launched until its onPostExecute runs, so only one page
     * request is in flight at a time.
     */
    private boolean loading;

    /**
     * Scratch values shared by every row; each bind or click overwrites them, so nothing here
     * belongs to a particular row for long.
     */
    private String htmlContent;
    private String publishedTime;
    private String detailText;

    public NewsAdapter4(ArrayList<NewsItem> countryList, Context context) {
        this.items = countryList;
        this.context = context;
        placeholderUrl="file:///android_res/drawable/company_credit_logo.png";
        String style = String.format("<img src=\"%s\" />",placeholderUrl);
        newItems=new ArrayList<NewsItem>();
    }

    /**
     * Parses the pattern in the US locale and the device zone, then renders it in the same zone
     * with the bn-BD locale, which localises the month name; input not matching the pattern throws
     * ParseException to the caller.
     */
    private String formatDate(String dateString) throws ParseException {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = inputFormat.parse(dateString);

        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        outputFormat.setTimeZone(TimeZone.getDefault());

        return  outputFormat.format(date);
    }
    /**
     * Swaps each ASCII digit for its Bengali counterpart and leaves every other character alone,
     * e.g. "12:05" becomes "১২:০৫"; the order of replacements doesn't matter because none of them
     * produces an ASCII digit.
     */
    public String toBengaliDigits(String number) {
        String bengaliNumber = number;
        bengaliNumber = bengaliNumber.replace("0","০");
        bengaliNumber = bengaliNumber.replace("1","১");
        bengaliNumber = bengaliNumber.replace("2","২");
        bengaliNumber = bengaliNumber.replace("3","৩");
        bengaliNumber = bengaliNumber.replace("4","৪");
        bengaliNumber = bengaliNumber.replace("5","৫");
        bengaliNumber = bengaliNumber.replace("6","৬");
        bengaliNumber = bengaliNumber.replace("7","৭");
        bengaliNumber = bengaliNumber.replace("8","৮");
        bengaliNumber = bengaliNumber.replace("9","৯");


        return bengaliNumber ;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Giving each position its own view type means RecyclerView reuses a holder only at the same
     * position, so per-row visibility changes such as the play button do not carry over to other
     * rows.
     */
    @Override
    public int getItemViewType(int position)
    {
        return position;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    /**
     * Last position bound; a larger new position means scrolling down and picks up_from_bottom,
     * otherwise down_from_top is used.
     */
    private int lastPosition = -1;

    /**
     * Holds the views of card_layout2, which contains the regular card, the featured card and the
     * footer block; binding decides which of them is visible.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {

        TextView nameText,titleText;
        TextView dateText;
        ImageView imageView,playButton;
        CardView cardView;

        CardView featuredCardView;
        ImageView featuredImageView;
        LinearLayout copyRightLayout;


        public NewsViewHolder(View view) {
            super(view);

            nameText = view.findViewById(R.id.textViewName);
            dateText = view.findViewById(R.id.textViewVersion);
            imageView=(ImageView) view.findViewById(R.id.imageView);
            playButton=(ImageView) view.findViewById(R.id.playButton);
            cardView=view.findViewById(R.id.card_view);

            featuredCardView=view.findViewById(R.id.card_view2);
            featuredImageView=view.findViewById(R.id.imageView2);

            copyRightLayout=view.findViewById(R.id.copyRightText);
            titleText = view.findViewById(R.id.titleText);

        }

    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position)  {
        getItemViewType(position);

        NewsViewHolder vh = (NewsViewHolder) holder;
        TextView novelname=vh.nameText;
        TextView num=vh.dateText;
        ImageView img=vh.imageView;
        ImageView playButton=vh.playButton;
        FrameLayout card=vh.cardView;

        FrameLayout card2=vh.featuredCardView;
        ImageView img2=vh.featuredImageView;

        LinearLayout copyRight=vh.copyRightLayout;
        TextView titleText = vh.titleText;

        // Same view as card, reached under a second name.
        FrameLayout cardView=vh.cardView;

        novelname.setText(items.get(position).getVideoTitle());

        // These getters return fields the fetch task fills under different JSON keys; see the
        // mapping in doInBackground.
        final String imgUrl = items.get(position).getCoverPhoto();
        final String totalRate= items.get(position).getEmbedCode();
        final String description=items.get(position).getOperator();
        final String category=items.get(position).getCategoryId();
        final String publishedDate=items.get(position).getSummary();
        final String mediaType=items.get(position).getVideoId();


        detailText=items.get(position).getUpdateTime();


        try{
            // A failure to load or start the animation is only logged, and binding continues.
            Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            holder.itemView.startAnimation(animation);
            lastPosition = position;
        }catch (Exception e)
        {
            Log.d("", e.getMessage());
        }


        // videoId holds the item's video_dis value; "1" in any case marks a video and shows the
        // play button.
        if(mediaType.equalsIgnoreCase("1"))
        {
            playButton.setVisibility(View.VISIBLE);
        }


        // Row 0 is the featured card, with its own title view and image; every other row uses the
        // regular card.
        if(position==0) {
            card.setVisibility(View.GONE);
            card2.setVisibility(View.VISIBLE);
            copyRight.setVisibility(View.GONE);
            titleText.setText(items.get(position).getVideoTitle());

            try {
                // Loads the item's image URL, the img_url value stored through setOperator, fitted
                // to the featured image; any exception leaves the image empty without stopping the
                // bind.
                com.squareup.picasso.RequestCreator request = ((com.squareup.picasso.Picasso) null).with(context).load(description);
                request.fit();
                request.into(img2);

            }catch (Exception e)
            {

            }

        }
        else
        {
            card2.setVisibility(View.GONE);
            cardView.setVisibility(View.VISIBLE);
            copyRight.setVisibility(View.GONE);
        }

        // while pages remain, the last row shows the footer and requests the next page
        if(position==items.size()-1 && pageNumber<=33) {

            // This block runs after the card choice above and overrides it, so a one-item list
            // shows only the footer, even at row 0.
            card.setVisibility(View.GONE);
            card2.setVisibility(View.GONE);
            copyRight.setVisibility(View.VISIBLE);

            // The last row can be rebound many times before the page arrives; the flag keeps those
            // rebinds from launching overlapping fetches.
            if(!loading)
            {
                loading=true;
                // With pageNumber 2 this requests page=2 of category 24; onPostExecute advances
                // the number for the next footer.
                new NewsFetchTask().execute("https://www.newsportal.example/api/?type=news&page="+pageNumber+"&cat_id=24&key="+"YOUR_API_KEY");
            }

        }

        totalRate.equalsIgnoreCase("");
        // The regular card gets the same img_url image, unfitted; failures are swallowed.
        try {
            ((com.squareup.picasso.Picasso) null).with(context).load(description).into(img);
        }
        catch (Exception eee)
        {

        }

        // Reset first, so a date that fails to parse shows as empty text instead of a previous
        // row's value.
        publishedTime="";
        try {
            // The displayed date is the entry_time value, which the task stores through
            // setParentCategoryId.
            publishedTime=formatDate(items.get(position).getParentCategoryId());
            publishedTime=toBengaliDigits(publishedTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        num.setText(publishedTime);
        // Captured per row because publishedTime is a shared field that later binds overwrite
        // before this row is clicked.
        final String itemPublishedTime=publishedTime;

        try {
            String ddrrt;
            ddrrt = formatDate(items.get(position).getEntryTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The dtl_url value, forwarded as the SURL extra.
        final String sois=items.get(position).getSubcategoryId();


        final int lposition=position;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {


                String vid=items.get(position).getVideoId();
                String videotitle=items.get(position).getVideoTitle();
                String cpic=items.get(position).getCoverPhoto();
                String description=items.get(position).getEmbedCode();
                String imgurl=items.get(position).getOperator();
                String cdescription=items.get(position).getCategoryId();
                String format=items.get(position).getSummary();
                // Re-read at click time because the field holds whichever row was bound last; it
                // carries the featured_video value.
                detailText=items.get(position).getUpdateTime();
                // A non-empty value is placed after the rpt text; null or empty instead inserts a
                // full-width img of the item's image URL. In every branch the body is the dtl text
                // with each style attribute renamed to style1, e.g. <p style="x"> becomes <p
                // style1="x">. Inline styles then no longer apply, and the stylesheet emitted
                // before and after the body sets fonts and sizes.
                if(detailText!=null)
                {
                    if(!detailText.equalsIgnoreCase(""))
                    {
                        htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi; font-size:"+context.getResources().getString(R.string.text_size)+"}</style>" +
                                "<div><div class='row'><h2 style='font-size:"+context.getResources().getString(R.string.title_size)+"'>" + videotitle + "</h2>"+
                                "<strong>প্রকাশ :</strong>"+itemPublishedTime+"<br/>" +
                                description +
                                "<br/>"+
                                detailText+
                                "<br/><br/><center> " + format + "</center> " + cdescription.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div></div>"+
                                "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style>";

                    }else
                    {
                        htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style>" +
                                "<div><div class='row'><h2 style='font-size:"+context.getResources().getString(R.string.title_size)+"'>" + videotitle + "</h2>"+
                                "<strong>প্রকাশ :</strong>"+itemPublishedTime+"<br/>" +
                                description +
                                "<br/><img style='width:100%' src='" + imgurl + "'> <div style='overflow-x:hidden;'><br/><br/><center> " + format + "</center> " + cdescription.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div></div>"+
                                "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style>";
                    }

                }else
                {
                    htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style>" +
                            "<div><div class='row'><h2 style='font-size:"+context.getResources().getString(R.string.title_size)+"'>" + videotitle + "</h2>"+
                            "<strong>প্রকাশ :</strong>"+itemPublishedTime+"<br/>" +
                            description +
                            "<br/><img style='width:100%' src='" + imgurl + "'> <div style='overflow-x:hidden;'><br/><br/><center> " + format + "</center> " + cdescription.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div></div>"+
                            "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style>";
                }


                // The URL extra carries the HTML markup itself rather than an address; lposition
                // is the tapped row's index into the list shared below.
                Intent intent = new Intent(context, SlidingWebViewActivity.class);
                intent.putExtra("URL", htmlContent);
                intent.putExtra("SURL", sois);
                intent.putExtra("lposition", lposition);

                // Assigns the adapter's own list, not a copy, so pages appended later are visible
                // through AppState too.
                AppState.selectedNews=items;
                intent.putExtra("rurl","https://www.newsportal.example/json-feed/bangladesh.json");

                try {
                    // Launch failures are logged rather than crashing the click.
                    v.getContext().startActivity(intent);
                } catch (Exception ir) {

                    Log.d("msg",ir.getMessage());
                }

            }
        });

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = null;
        // Every view type inflates the same layout; attachToRoot is false because RecyclerView
        // adds the view itself.
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout2, parent, false);

        RecyclerView.ViewHolder vh = new NewsViewHolder(v);

        return vh;
    }


    /**
     * Declared as an inner, non-static class so it can update the adapter's items, loading and
     * pageNumber when it finishes.
     */
    public class NewsFetchTask extends AsyncTask<String, Void, Void>
    {

        private static final String LOG_TAG = "tag";
        private ArrayList<NewsItem> pageItems;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... url) {
            // Each page starts a fresh list, which onPostExecute then reads.
            pageItems = new ArrayList<>();
            JsonFetcher jFetcher = new JsonFetcher();
            // A null result is logged below and leaves this page empty.
            String json = jFetcher.fetchContent(url[0]);

            if(json != null) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(json);
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "Couldn't get json from server.");
                    // Returning normally still triggers onPostExecute, so loading clears and
                    // pageNumber moves past the unreadable page.
                    return null;
                }

                // Items sit under string keys "0", "1" and so on; the bound length()-1 leaves one
                // key unread, e.g. with 11 keys it reads "0" to "9".
                for(int i=0; i < jsonObject.length()-1; i++) {
                    try {

                        // A missing key, or any required field missing below, throws
                        // JSONException, which skips only that item.
                        JSONObject orderObject = (JSONObject)jsonObject.get(i+"");

                        NewsItem anAmtexItem = new NewsItem();


                        String title1=orderObject.getString("hl1");
                        String title2=orderObject.getString("hl2");
                        String imgUrl=orderObject.getString("img_url");
                        String description=orderObject.getString("dtl");

                        String coverPhoto=orderObject.getString("parent_cat_id");
                        String updateTime=orderObject.getString("update_time");
                        String entryTime=orderObject.getString("entry_time");
                        String reporter=orderObject.getString("rpt");
                        String detailUrl=orderObject.getString("dtl_url");
                        String tmp_photo_caption=orderObject.getString("tmp_photo_caption");
                        String video_dis="";
                        String video_des="";
                        String isFeatured="";

                      // Video fields are optional. If video_dis is absent, all three stay empty;
                      // if only featured_video is absent, video_dis is kept but video_des stays
                      // empty.
                      try
                      {
                          video_dis=orderObject.getString("video_dis");
                          isFeatured=orderObject.getString("featured_video");
                          video_des=orderObject.getString("video_dis");

                      }catch (Exception ee)
                      {
                          Log.d("",ee.getMessage());
                      }

                        // Setter names don't match the JSON keys, and binding relies on exactly
                        // this mapping: e.g. hl2 goes to videoTitle, img_url to operator, dtl to
                        // categoryId and entry_time to parentCategoryId.
                        anAmtexItem.setVideoId(video_dis);
                        anAmtexItem.setTags(video_des);
                        anAmtexItem.setUpdateTime(isFeatured);
                        anAmtexItem.setSummary(tmp_photo_caption);
                        anAmtexItem.setSubcategoryId(detailUrl);
                        anAmtexItem.setParentCategoryId(entryTime);
                        anAmtexItem.setEntryTime(updateTime);
                        anAmtexItem.setEmbedCode(reporter);
                        anAmtexItem.setCoverPhoto(coverPhoto);
                        anAmtexItem.setRating(title1);
                        anAmtexItem.setVideoTitle(title2);
                        anAmtexItem.setOperator(imgUrl);
                        anAmtexItem.setCategoryId(description);

                        pageItems.add(anAmtexItem);
                        publishProgress();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.e(LOG_TAG, "Couldn't get json from server.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the main thread, so these updates cannot interleave with onBindViewHolder.
            loading=false;
            pageNumber++;
            // newItems holds only the most recent page, while items accumulates all of them.
            newItems = pageItems;
            items.addAll(pageItems);
            // A full refresh rebinds the old last row, whose else branch restores its regular
            // card. If the page came back empty and the last row is rebound while pageNumber is at
            // most 33, that row requests the next page right away.
            notifyDataSetChanged();

        }
    }




}
