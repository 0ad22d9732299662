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

public class NewsAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Position of the most recently animated row. It starts at -1 so that the first bound row,
     * position 0, counts as moving forward.
     */
    private int lastAnimatedPosition = -1;
    private ArrayList<NewsItem> items;
    private Context context;
    private String articleHtml;
    private String defaultImageUrl;
    private String publishedDate;
    private String detail;

    /**
     * Points at the list the most recent NewsLoadTask is filling, so it holds only the page being
     * loaded, not all rows. It is empty until the first task starts.
     */
    public ArrayList<NewsItem> loadedItems = new ArrayList<>();
    /**
     * Starts at 2 and rises by one when each load task finishes, whether or not its fetch
     * succeeded. The footer stops requesting once this passes 33, so at most pages 2 to 33 are
     * asked for.
     */
    int nextPage = 2;
    /**
     * True from the moment a page request starts until its onPostExecute runs. It keeps repeated
     * binds of the last row, such as while scrolling, from starting overlapping loads of the same
     * page.
     */
    private boolean loadingPage = false;

    /**
     * The list is kept by reference, not copied, so pages appended by NewsLoadTask also appear in
     * the caller's list and in AppState.selectedNews.
     */
    public NewsAdapter3(ArrayList<NewsItem> items, Context context) {
        this.items = items;
        this.context = context;
        defaultImageUrl = "file:///android_res/drawable/company_credit_logo.png";
        String.format("<img src=\"%s\" />", defaultImageUrl);

    }
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and reformats it with bn-BD month names and a 24-hour clock.
     * For example, "2020-03-05 14:07:00" becomes "05 <month> 2020 14:07". Both
     * formats use the default time zone, so the time is not shifted. Throws ParseException if the
     * input does not match.
     */
    private String formatDate(String rawDate) throws ParseException {
        SimpleDateFormat rawFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date d = rawFmt.parse(rawDate);
        SimpleDateFormat fmtOut = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        fmtOut.setTimeZone(TimeZone.getDefault());
        return fmtOut.format(d);
    }


    /**
     * Replaces every ASCII digit 0 to 9 with the matching Bengali digit and leaves all other
     * characters alone. For example, "05 <month> 2020 14:07" keeps its spacing and month name and
     * changes only its digits. A null argument throws NullPointerException at the first replace.
     */
    public String toBengaliDigits(final String number) {

        String s  = number;
        s = s.replace ("0", "০" );
        s = s.replace ("1", "১" );
        s = s.replace ("2", "২" );
        s = s.replace ("3", "৩" );
        s = s.replace ("4", "৪" );
        s = s.replace ("5", "৫" );
        s = s.replace ("6", "৬" );
        s = s.replace ("7", "৭" );
        s = s.replace ("8", "৮" );
        s = s.replace ("9", "৯" );
        return s;
    }
    @Override
    public int getItemCount() {

        return items.size();

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        getItemViewType(position);
        final NewsViewHolder holder1 = (NewsViewHolder) holder;
        final TextView textViewName = holder1.nameText;
        final TextView textViewVersion = holder1.versionText;
        final ImageView imageView = holder1.imageView;
        final ImageView play = holder1.playButton;
        // The same title fills the compact card's name text and, for row 0, the headline card's
        // title.
        textViewName.setText(this.items.get(position).getVideoTitle());
        this.items.get(position).getCoverPhoto();
        String embedCode = this.items.get(position).getEmbedCode();
        String imageUrl = this.items.get(position).getOperator();
        this.items.get(position).getCategoryId();
        this.items.get(position).getSummary();
        // The feed's "video_dis" value. Exactly "1", ignoring case, marks a video item and reveals
        // the play icon.
        String videoFlag = this.items.get(position).getVideoId();

        LinearLayout copyRight = holder1.copyRightLayout;
        final FrameLayout cardView = holder1.cardView;

        final FrameLayout cardView2 = holder1.cardView2;
        ImageView imageView2 = holder1.imageView2;
        TextView title = holder1.titleText;
        // The shared field is written here and again on click, so it holds the featured video of
        // whichever row was bound or clicked last.
        detail = this.items.get(position).getUpdateTime();

        try {
            // A row bound at a higher position than the last animated one slides up from the
            // bottom; otherwise it slides down from the top. For example, after row 5, binding row
            // 6 slides up and binding row 4 slides down. A failure to load or start the animation
            // is only logged.
            Animation animation = AnimationUtils.loadAnimation(context, (position > lastAnimatedPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            holder.itemView.startAnimation(animation);
            lastAnimatedPosition = position;
        } catch (Exception e) {
            Log.d("", e.getMessage());
        }


        if (videoFlag.equalsIgnoreCase("1")) {
            play.setVisibility(View.VISIBLE);
        }


        // Row 0 uses the large headline card, whose separate image view Picasso's fit() sizes to
        // the view's bounds. Every other row uses the compact card.
        if (position == 0) {
            cardView.setVisibility(View.GONE);
            cardView2.setVisibility(View.VISIBLE);
            copyRight.setVisibility(View.GONE);
            title.setText(this.items.get(position).getVideoTitle());

            try {
                // Exceptions thrown while setting up the image request are ignored, which leaves
                // the headline image empty.
                com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(context).load(imageUrl);
                request.fit();
                request.into(imageView2);
            } catch (Exception e) {

            }


        } else {

            cardView2.setVisibility(View.GONE);
            cardView.setVisibility(View.VISIBLE);
            copyRight.setVisibility(View.GONE);
        }


        // while pages remain, the last row shows the copyright footer and requests the next page
        if (position == this.items.size() - 1 && nextPage <= 33) {
            // This check runs after the card choice above and overrides it for the last row. With
            // a one-row list, row 0 therefore becomes the footer instead of the headline.
            cardView.setVisibility(View.GONE);
            cardView2.setVisibility(View.GONE);
            copyRight.setVisibility(View.VISIBLE);
            // The flag is set before execute, so a second bind of the last row before the page
            // arrives does not request the same page again.
            if (!loadingPage) {
                loadingPage = true;
                // Requests page nextPage of the feed. nextPage itself advances only when the task
                // finishes.
                new NewsLoadTask().execute("https://news.example/api/?type=news&page=" + nextPage + "&cat_id=24&key=YOUR_API_KEY");
            }
        }


        embedCode.equalsIgnoreCase("");


        try {

            // Loads the item's img_url value into the compact card's image. As with the headline
            // load, setup errors are ignored.
            com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(context).load(imageUrl);
            request.into(imageView);
        } catch (Exception e) {
        }

        // The date shown comes from the item's ParentCategoryId, which the feed fills from
        // "entry_time". If parsing fails, no date is shown for this row.
        try {
            publishedDate = formatDate(this.items.get(position).getParentCategoryId());
            publishedDate = toBengaliDigits(publishedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            publishedDate = "";
        }

        // Shows the Bengali date, or an empty string when the entry_time value did not match
        // "yyyy-MM-dd HH:mm:ss".
        textViewVersion.setText(publishedDate);
        final String itemPublishedTime = publishedDate;

        try {
            formatDate(this.items.get(position).getEntryTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The item's "dtl_url" value, captured for the click handler and passed on as the SURL
        // extra.
        final String sO = this.items.get(position).getSubcategoryId();

        // The click builds the article HTML at click time, with the date this row was bound with.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // position is the value this row was bound with, and
                                            // the item is read from items at click time. Pages are
                                            // only appended at the end, so that index still points
                                            // at the same item after later loads.
                                            items.get(position).getVideoId();
                                            String short_description = items.get(position).getVideoTitle();
                                            items.get(position).getCoverPhoto();
                                            String embadcode = items.get(position).getEmbedCode();
                                            String featured_image = items.get(position).getOperator();
                                            String image_link = items.get(position).getCategoryId();
                                            String text = items.get(position).getSummary();
                                            detail = items.get(position).getUpdateTime();


                                            // A null featured video and an empty one both lead to
                                            // the cover-image layout. Every layout wraps the body
                                            // in the same style block, once before and once after,
                                            // with font sizes read from the text_size and
                                            // title_size string resources.
                                            if (detail != null) {

                                                // a featured video takes the place of the cover image
                                                if (!detail.equalsIgnoreCase("")) {
                                                    // image_link is the "dtl" body. replaceAll renames
                                                    // its style attributes, so "<p style='x'>" becomes
                                                    // "<p style1='x'>". The body's own inline styling
                                                    // then does not override the CSS above.
                                                    articleHtml = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} " +
                                                            "@font-face " +
                                                            "{ font-family: SolimanLipi; " +
                                                            "src: url('file:///android_asset/fonts/solaimanlipi.ttf')}" +
                                                            " *{font-family:SolimanLipi; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>" +
                                                            "<div><div class='row'><h2 style='font-size:"+ context.getResources().getString(R.string.title_size) +"'>" + short_description + "</h2><strong>প্রকাশ :</strong>" + itemPublishedTime + "<br/>" + embadcode + "<br/>" + detail + "<br/><br/><center> " + text + "</center> " + image_link.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div></div>" +
                                                            "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} " +
                                                            "@font-face " +
                                                            "{ font-family: SolimanLipi; " +
                                                            "src: url('file:///android_asset/fonts/solaimanlipi.ttf')}" +
                                                            " *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>";

                                                } else {

                                                    // Same markup as the null branch below. The cover
                                                    // image from img_url is shown at full width, and the
                                                    // body sits in a div with overflow-x hidden, so wide
                                                    // content does not scroll sideways.
                                                    articleHtml = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} " +
                                                            "@font-face " +
                                                            "{ font-family: SolimanLipi; " +
                                                            "src: url('file:///android_asset/fonts/solaimanlipi.ttf')}" +
                                                            " *{font-family:SolimanLipi ; font-size:"+ context.getResources().getString(R.string.text_size) +"}</style>" +

                                                            "<div><div class='row'><h2 style='font-size:"+ context.getResources().getString(R.string.title_size) +"'>" + short_description + "</h2><strong>প্রকাশ :</strong>" + itemPublishedTime + "<br/>" + embadcode + "<br/><img style='width:100%' src='" + featured_image + "'> <div style='overflow-x:hidden;'><br/><br/><center> " + text + "</center> " + image_link.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div></div>" +
                                                            "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} " +
                                                            "@font-face " +
                                                            "{ font-family: SolimanLipi; " +
                                                            "src: url('file:///android_asset/fonts/solaimanlipi.ttf')}" +
                                                            " *{font-family:SolimanLipi ; font-size:"+ context.getResources().getString(R.string.text_size) +"}</style>";
                                                }


                                            } else {

                                                articleHtml = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} " +
                                                        "@font-face " +
                                                        "{ font-family: SolimanLipi; " +
                                                        "src: url('file:///android_asset/fonts/solaimanlipi.ttf')}" +
                                                        " *{font-family:SolimanLipi ; font-size:"+ context.getResources().getString(R.string.text_size) +"}</style>" +

                                                        "<div><div class='row'><h2 style='font-size:"+ context.getResources().getString(R.string.title_size) +"'>" + short_description + "</h2><strong>প্রকাশ :</strong>" + itemPublishedTime + "<br/>" + embadcode + "<br/><img style='width:100%' src='" + featured_image + "'> <div style='overflow-x:hidden;'><br/><br/><center> " + text + "</center> " + image_link.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div></div>" +
                                                        "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} " +
                                                        "@font-face " +
                                                        "{ font-family: SolimanLipi; " +
                                                        "src: url('file:///android_asset/fonts/solaimanlipi.ttf')}" +
                                                        " *{font-family:SolimanLipi ; font-size:"+ context.getResources().getString(R.string.text_size) +"}</style>";
                                            }


                                            // "URL" carries the built HTML rather than an address,
                                            // and "lposition" is the row position this view was
                                            // bound with. AppState.selectedNews is set to the live
                                            // items list, not a copy, so pages appended later are
                                            // visible through it too.
                                            Intent intent = new Intent(context, SlidingWebViewActivity.class);
                                            intent.putExtra("URL", articleHtml);
                                            intent.putExtra("SURL", sO);
                                            intent.putExtra("lposition", position);
                                            AppState.selectedNews = items;
                                            intent.putExtra( "rurl", "https://news.example/json-feed/bangladesh.json") ;
                                            try {
                                                // A failure to start the activity is only logged, so
                                                // the tap then has no visible effect.
                                                view.getContext().startActivity(intent);
                                            } catch (Exception e) {
                                                Log.d("msg", e.getMessage());
                                            }
                                        }
                                    }

        );

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_layout2, parent, false);

        return new NewsViewHolder(v);
    }


    /**
     * Returning the position makes each row its own view type, so a holder is only reused for the
     * same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    @Override
    public Filter getFilter() {
        return null;
    }

    /**
     * Fetches one feed page in doInBackground and hands it to the adapter in onPostExecute on the
     * main thread. items is changed only in onPostExecute, never from the background thread.
     */
    public class NewsLoadTask extends AsyncTask<String, Void, Void> {

        private ArrayList<NewsItem> pageItems = new ArrayList<NewsItem>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... urls) {
            // A fresh list for each run. loadedItems is pointed at it at once, before any fetch,
            // so it reads as empty while the page loads.
            pageItems = new ArrayList<NewsItem>();
            loadedItems = pageItems;

            // A null result is logged below and yields an empty page. A body that is not a JSON
            // object returns early, also with an empty page. onPostExecute still runs in both
            // cases, so nextPage advances anyway.
            String jsonString = new JsonFetcher().fetchContent(urls[0]);

            if (jsonString != null) {

                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(jsonString);
                } catch (JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }

                // Entries sit under the string keys "0", "1" and so on. The bound stops one key
                // short of the object's length, so an object with 11 keys yields entries "0" to
                // "9".
                for (int i = 0; i < (jsonObj.length() - 1); i++) {
                    try {
                        // A missing key, or a missing required field below, throws JSONException
                        // and skips only this entry.
                        JSONObject obj = (JSONObject) jsonObj.get(i + "");
                        NewsItem item = new NewsItem();
                        // Setter names do not match the feed keys. For example, "update_time" goes
                        // to EntryTime, "entry_time" to ParentCategoryId, and "featured_video" to
                        // UpdateTime.
                        item.setRating(obj.getString("hl1"));
                        item.setVideoTitle(obj.getString("hl2"));
                        item.setOperator(obj.getString("img_url"));
                        item.setCategoryId(obj.getString("dtl"));
                        item.setCoverPhoto(obj.getString("parent_cat_id"));

                        item.setEntryTime(obj.getString("update_time"));
                        item.setParentCategoryId(obj.getString("entry_time"));
                        item.setEmbedCode(obj.getString("rpt"));

                        item.setSubcategoryId(obj.getString("dtl_url"));
                        item.setSummary(obj.getString("tmp_photo_caption"));
                        // vd is set before "featured_video" is read. An entry with "video_dis" but
                        // no "featured_video" therefore keeps its video flag while UpdateTime and
                        // Tags become empty. Without "video_dis", all three stay empty.
                        String vd = "";
                        try {
                            vd = obj.getString("video_dis");
                            item.setUpdateTime(obj.getString("featured_video"));
                            item.setTags(obj.getString("video_dis"));
                        } catch (Exception e) {
                            Log.d("", e.getMessage());
                            item.setUpdateTime("");
                            item.setTags("");

                        }
                        item.setVideoId(vd);
                        pageItems.add(item);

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
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread, so nextPage and loadingPage change here in step with their
            // reads in onBindViewHolder.
            nextPage++;
            loadingPage = false;
            // Appends after the existing rows, and notifyDataSetChanged rebinds them. The old last
            // row drops its footer, and the new last row can then request the next page.
            NewsAdapter3.this.items.addAll(pageItems);
            NewsAdapter3.this.notifyDataSetChanged();

        }
    }


    /**
     * Holds the views of card_layout2 for all three row variants. The two card fields are typed as
     * CardView and read as FrameLayout in onBindViewHolder.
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

        public NewsViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.textViewName);
            versionText = (TextView) view.findViewById(R.id.textViewVersion);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            playButton = (ImageView) view.findViewById(R.id.playButton);
            cardView = (CardView) view.findViewById(R.id.card_view);
            cardView2 = (CardView) view.findViewById(R.id.card_view2);
            imageView2 = (ImageView) view.findViewById(R.id.imageView2);
            copyRightLayout = (LinearLayout) view.findViewById(R.id.copyRightText);
            titleText = (TextView) view.findViewById(R.id.titleText);
        }
    }
}
