/*
 * Binds NewsItem rows into cards and loads further pages as the user reaches the end of the list.
 * onBindViewHolder fills each card, showing the large card for position 0 and the small card
 * otherwise. On the last row it shows a footer and starts NewsPageLoadTask for page nextPage,
 * whose onPostExecute appends the parsed entries to items and advances nextPage. The loading flag
 * allows one page request at a time. Tapping a row builds an HTML article for that item and opens
 * SlidingWebViewActivity, handing over the whole list through AppState.selectedNews.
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

public class NewsAdapter7  extends RecyclerView.Adapter<RecyclerView.ViewHolder>  implements Filterable {

    /**
     * The caller's list, appended to in place as pages arrive; getItemCount and every bind read
     * it.
     */
    private ArrayList<NewsItem> items;
    private Context context;
    private String publishedTime;
    private String subtitle;
    private String articleHtml;
    /**
     * Last bound position, used to choose the direction of the entry animation.
     */
    private int lastAnimatedPosition = -1;
    private String placeholderImageUrl;
    /**
     * Holds the most recently fetched page; it is replaced at the start of each task run and
     * copied into items when the task finishes.
     */
    public ArrayList<NewsItem> newsItems = new ArrayList<>();
    /**
     * Page number to request next; it starts at 2, rises by one after each page task, and paging
     * stops once it passes 33.
     */
    int nextPage = 2;
    /**
     * True while a page request is running; it is set in onBindViewHolder and cleared in
     * onPostExecute, both on the main thread.
     */
    private boolean loading = false;

    public NewsAdapter7(ArrayList<NewsItem> items, Context context){
        this.items = items;
        this.context = context;
        placeholderImageUrl = "file:///android_res/drawable/company_credit_logo.png";
        String image = String.format("<img src=\"%s\" />", placeholderImageUrl);
    }




    /**
     * Loads one page off the main thread; its results reach the adapter only through newsItems and
     * onPostExecute.
     */
    public class NewsPageLoadTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            newsItems = new ArrayList<>();
            JSONObject jobj = null;
            String json = new JsonFetcher().fetchContent(params[0]);
            if (json != null) {
                try {
                    jobj = new JSONObject(json);
                } catch (JSONException e) {
                    Log.e("tag","Couldn't get json from server.");
                    return null;
                }
                // Keys "0" to the length minus two are read, and the try sits inside the loop, so
                // one bad entry is skipped and the rest are still read, e.g. if entry 2 lacks dtl,
                // entries 0, 1 and 3 are added.
                for(int i=0; i<jobj.length()-1; i++){
                    try {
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
                        // This key is required like the ones above it; if it is missing, the catch
                        // below skips the whole entry.
                        String tmp_photo_caption = jobj1.getString("tmp_photo_caption");
                        String video_id = "";
                        String featured_video="";
                        String video_tags = "";
                        try{
                            video_id = jobj1.getString("video_dis");
                            featured_video = "";
                            featured_video = jobj1.getString("featured_video");
                            video_tags = jobj1.getString("video_dis");
                        } catch (Exception e){
                            Log.d("",e.getMessage());
                        }
                        // The same field-to-slot mapping as the fragment's feed, e.g.
                        // getVideoTitle is hl2, getOperator is img_url, getSubcategoryId is
                        // dtl_url, getUpdateTime is featured_video.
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
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.e("tag","Couldn't get json from server.");
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs even when the fetch or parse failed, so the next request asks for the following
            // page whether or not this one returned entries.
            loading = false;
            nextPage++;
            // notifyDataSetChanged rebinds visible rows, so if the last row is still on screen it
            // requests the next page straight away.
            items.addAll(newsItems);
            notifyDataSetChanged();
        }
    }

    /**
     * Holds both cards of card_layout2 plus the footer; each bind shows one of them.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView versionText;
        ImageView imageView;
        ImageView playButton;
        CardView cardView;
        CardView cardView2;
        ImageView imageView2;
        LinearLayout copyRightLayout;
        TextView titleText;

        public NewsViewHolder(View view){
            super(view);
            nameText = (TextView)view.findViewById(R.id.textViewName);
            versionText = (TextView)view.findViewById(R.id.textViewVersion);
            imageView = (ImageView)view.findViewById(R.id.imageView);
            playButton = (ImageView)view.findViewById(R.id.playButton);
            cardView = (CardView) view.findViewById(R.id.card_view);
            cardView2 = (CardView) view.findViewById(R.id.card_view2);
            imageView2 = (ImageView)view.findViewById(R.id.imageView2);
            copyRightLayout = (LinearLayout)view.findViewById(R.id.copyRightText);
            titleText = (TextView)view.findViewById(R.id.titleText);
        }

    }

        /**
         * Same conversion as the fragment: yyyy-MM-dd HH:mm:ss in, dd MMM yyyy HH:mm with bn-BD
         * month names out, with no hour shift; parse failures reach the caller as ParseException.
         */
        private String formatDate(String dateStr) throws ParseException {
        Date curDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.US).parse(dateStr);
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm",new Locale("bn", "BD"));
        formatter.setTimeZone(TimeZone.getDefault());
        String dateFormatted = formatter.format(curDate);
        return dateFormatted;
    }

    /**
     * Digit-for-digit swap to Bengali numerals, e.g. "10:30" becomes "১০:৩০".
     */
    public  String toBengaliDigits(String str){

        return str.replace("1","১")
                .replace("2","২")
                .replace("3","৩")
                .replace("4","৪")
                .replace("5","৫")
                .replace("6","৬")
                .replace("7","৭")
                .replace("8","৮")
                .replace("9","৯")
                .replace("0","০");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        final NewsViewHolder viewHolder = (NewsViewHolder) holder;
        final TextView name = viewHolder.nameText;
        final TextView version = viewHolder.versionText;
        final ImageView icon = viewHolder.imageView;
        final ImageView playIcon = viewHolder.playButton;
        name.setText(items.get(position).getVideoTitle());
        String ttl = items.get(position).getCoverPhoto();
        final String rpt = items.get(position).getEmbedCode();
        String imgUrl = items.get(position).getOperator();
        String dtl = items.get(position).getCategoryId();
        String summary = items.get(position).getSummary();
        String videoId = items.get(position).getVideoId();
        LinearLayout copyrightText = viewHolder.copyRightLayout;
        CardView mCard = viewHolder.cardView;
        CardView mCard1 = viewHolder.cardView2;
        ImageView bigImage = viewHolder.imageView2;
        TextView bigTitle = viewHolder.titleText;
        subtitle = items.get(position).getUpdateTime();
        try {
            // Rows past the last bound position slide up from the bottom, and earlier ones come
            // down from the top, e.g. binding 4 after 7 uses down_from_top.
            Animation animation = AnimationUtils.loadAnimation(context,
                    (position > lastAnimatedPosition) ? R.anim.up_from_bottom
                            : R.anim.down_from_top);
            holder.itemView.startAnimation(animation);
            lastAnimatedPosition = position;
        }catch (Exception animEx){
            Log.d("",animEx.getMessage());
       }

        // The play icon is only ever shown here; because each position has its own view type, its
        // holder is not shared with other positions.
        if(videoId.equalsIgnoreCase("1")){
            playIcon.setVisibility(View.VISIBLE);
        }

        // Position 0 shows the large card with its own title and image; every other row shows the
        // small card.
        if(position==0){
            mCard.setVisibility(View.GONE);
            mCard1.setVisibility(View.VISIBLE);
            copyrightText.setVisibility(View.GONE);
            bigTitle.setText( items.get(position).getVideoTitle());
            try{
                com.squareup.picasso.RequestCreator imageRequest = com.squareup.picasso.Picasso.with(context).load(imgUrl);
                imageRequest.fit();
                imageRequest.into(bigImage);
            }catch(Exception ex){

            }
        }
        else {
            mCard1.setVisibility(View.GONE);
            mCard.setVisibility(View.VISIBLE);
            copyrightText.setVisibility(View.GONE);
        }
        // The last row shows the footer and loads the next page
        if (position == (items.size() - 1) && nextPage <= 33){
            // On the last row the footer replaces both cards, including the large one when the
            // list has a single item.
            mCard.setVisibility(View.GONE);
            mCard1.setVisibility(View.GONE);
            copyrightText.setVisibility(View.VISIBLE);
            // Repeated binds of the last row while a page is loading start no further task.
            if(!loading) {
                loading = true;
                NewsPageLoadTask task = new NewsPageLoadTask();
                // The page number comes from nextPage; the other query values are fixed.
                String url = "https://www.newsportal.example/api/?type=news&page=" + nextPage + "&cat_id=24&key=API_KEY_PLACEHOLDER";
                task.execute(url);
            }
        }
        rpt.equalsIgnoreCase("");
        try{

                    // Loads the thumbnail into the small card's image asynchronously; any
                    // exception thrown while setting up the request is swallowed.
                    com.squareup.picasso.Picasso.with(context).load(imgUrl).into(icon);

        }catch (Exception ex){

        }
        try {
            // Published time comes from entry_time with Bengali digits; a parse failure leaves the
            // time line empty.
            publishedTime = formatDate(items.get(position).getParentCategoryId());
            publishedTime = toBengaliDigits(publishedTime);
        } catch (ParseException e) {
            e.printStackTrace();
            publishedTime = "";

        }
        version.setText(publishedTime);
        // Copied to a final local because publishedTime is a shared field that every later bind
        // overwrites, and the click handler needs this row's value.
        final String itemPublishedTime = publishedTime;
        try {
            String eTime = formatDate(items.get(position).getEntryTime());
        } catch (ParseException e) {
            e.printStackTrace();

        }
        // dtl_url, sent as the SURL extra on click.
        final String dtlUrl = items.get(position).getSubcategoryId();
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are re-read from items at click time, using the position captured when
                // the row was bound.
                final String id = items.get(position).getVideoId();
                final String name = items.get(position).getVideoTitle();
                final String ttl = items.get(position).getCoverPhoto();
                final String rpt = items.get(position).getEmbedCode();
                final String imgUrl = items.get(position).getOperator();
                final String dtl = items.get(position).getCategoryId();
                final String summary = items.get(position).getSummary();
                subtitle = items.get(position).getUpdateTime();


                // Three HTML variants: a non-empty featured_video (read through getUpdateTime)
                // goes where the lead image would be, while an empty or null one puts the item
                // image there inside an overflow-hidden div. Every variant renames style
                // attributes in the body to style1 and takes its text and title sizes from string
                // resources.
                if(subtitle!=null){
                    if(!subtitle.equalsIgnoreCase("")){
                        articleHtml = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi; font-size:"+context.getResources().getString(R.string.text_size)+"}</style><div><div class='row'><h2 style='font-size:"+context.getResources().getString(R.string.title_size)+"'>"+name+"</h2>" + "<strong>প্রকাশ :</strong>"+itemPublishedTime+"<br/>"+rpt+"" +
                                "<br/>"+subtitle+"<br/><br/>" +
                                "<center> "+summary+"</center>" +
                                " "+dtl.replaceAll("\\bstyle(?=\\s*=)", "style1")+
                                "</div>" +
                                "</div>" +
                                "</div>" +
                                "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style>";
                    }
                    else{
                        articleHtml = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style><div><div class='row'><h2 style='font-size:"+context.getResources().getString(R.string.title_size)+"'>"+name+"</h2>" + "<strong>প্রকাশ :</strong>"+itemPublishedTime+"<br/>"+rpt+"" +
                                "<br/>" +
                                "<img style='width:100%' src='"+imgUrl+"'><div " +
                                "style='overflow-x:hidden;'>" +
                                "<br/><br/>" +
                                "<center> "+summary+"</center> "+dtl.replaceAll("\\bstyle(?=\\s*=)", "style1")+"</div>" +
                                "</div>" +
                                "</div>" +
                                "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style>";
                    }
                }
                else{
                    articleHtml = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style><div><div class='row'><h2 style='font-size:"+context.getResources().getString(R.string.title_size)+"'>"+name+"</h2>" + "<strong>প্রকাশ :</strong>"+itemPublishedTime+"<br/>"+rpt+"" +
                            "<br/>" +
                            "<img style='width:100%' src='"+imgUrl+"'><div " +
                            "style='overflow-x:hidden;'>" +
                            "<br/><br/>" +
                            "<center> "+summary+"</center> "+dtl.replaceAll("\\bstyle(?=\\s*=)", "style1")+"</div>" +
                            "</div>" +
                            "</div>" +
                            "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:"+context.getResources().getString(R.string.text_size)+"}</style>";
                }
                // lposition tells the activity which row was tapped, and AppState.selectedNews
                // gets this adapter's items list, including pages loaded so far.
                Intent intent = new Intent(context,SlidingWebViewActivity.class);
                String cats_url = articleHtml;
                String shareUrl = dtlUrl;
                intent.putExtra("URL",cats_url);
                intent.putExtra("SURL",shareUrl);
                intent.putExtra("lposition",position);
                AppState.selectedNews = items;
                // rurl is a fixed feed address, independent of the list being shown.
                intent.putExtra("rurl","https://www.newsportal.example/json-feed/bangladesh.json");
                // Any exception from starting the activity is logged and the tap does nothing
                // more.
                try{
                    Context context = view.getContext();
                    context.startActivity(intent);
                } catch (Exception ex){
                    Log.d("msg",ex.getMessage());
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Every view type inflates the same card_layout2, which contains both cards and the
        // footer.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout2,parent,false);
        RecyclerView.ViewHolder viewHolder = new NewsViewHolder(v);
        return viewHolder;
    }


    @Override
    public Filter getFilter() {
        return null;
    }
}
