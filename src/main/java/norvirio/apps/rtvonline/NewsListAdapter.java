/*
 * Shows news rows in a RecyclerView, loads further pages as the user reaches the end, and opens a
 * tapped row as an HTML page. All rows use one layout, and onBindViewHolder picks the variant by
 * position. Row 0 shows the large headline card. The last row shows only the footer and, while no
 * fetch is running and pageNumber is at most 33, starts FetchNewsTask. The task parses the
 * response into pendingItems on a background thread, then onPostExecute appends them to items,
 * clears loading, advances pageNumber and redraws the list.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mcc.RTV.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * The list that is both shown and appended to by FetchNewsTask; the click handler gives this
     * same reference to AppState.selectedNews, so appended pages are visible there too.
     */
    private ArrayList<NewsItem> items;
    private Context context;
    private String description;
    /**
     * Position of the most recently bound row. A row bound at a higher position slides up from the
     * bottom, otherwise down from the top. Starting at -1 makes row 0 count as moving down.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Replaced with a new list at the start of each background fetch and read by onPostExecute
     * once the fetch ends.
     */
    public ArrayList<NewsItem> pendingItems = new ArrayList();
    /**
     * Next page to request, raised by one after each finished fetch. At 34 the last row stops
     * requesting pages, so requests run for pages 2 through 33.
     */
    int pageNumber = 2;
    /**
     * True from the moment a fetch starts until onPostExecute. Rebinding the last row during a
     * fetch therefore does not request the same page again.
     */
    private boolean loading = false;
    private String htmlContent;
    private String placeholderUrl;
    /**
     * Rewritten on every bind, so the click listener captures the per-row copy itemPublishedTime
     * instead.
     */
    private String formattedDate;

    public NewsListAdapter(ArrayList<NewsItem> items, Context context) {
        this.items = items;
        this.context = context;
        this.placeholderUrl = "file:///android_res/drawable/company_credit_logo.png";
        String htmlFormat = "<img src=\"%s\" />";
        htmlFormat = String.format(htmlFormat, placeholderUrl);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" with the US locale and re-formats it as day, short month, year
     * and hours:minutes in the Bengali (Bangladesh) locale. Text that does not match throws
     * ParseException, which the caller catches.
     */
    private String formatDate(String date) throws ParseException {

        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date jsonDate = originalFormat.parse(date);
        SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        targetFormat.setTimeZone(TimeZone.getDefault());
        return targetFormat.format(jsonDate);
    }

    /**
     * Swaps each ASCII digit for its Bengali digit with one replace per digit and leaves other
     * characters as they are, so "14:07" keeps its shape with four Bengali digits.
     */
    public String toBanglaDigits(String input) {
        return input.replace("0", "০").replace("1", "১").replace("2", "২").replace("3", "৩")
                .replace("4", "৪").replace("5", "৫").replace("6", "৬").replace("7", "৭")
                .replace("8", "৮").replace("9", "৯");
    }


    @Override
    public Filter getFilter() {
        return null;
    }


    @Override
    public int getItemViewType(int position) {
        // Every row shares one view type. The headline, regular and footer variants are chosen by
        // toggling visibility inside the same layout.
        return 0;
    }

    @Override
    public int getItemCount() {

        // Grows whenever onPostExecute appends a page.
        return items.size();
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {
        final int position = pos;
        int viewType = getItemViewType(position);
        // The cast holds because onCreateViewHolder only creates NewsViewHolder.
        final NewsViewHolder holder2 = (NewsViewHolder) holder;
        final TextView NewsNameTextView = holder2.titleView;
        final TextView NewsVersionTextView = holder2.dateView;
        final ImageView NewsImage = holder2.thumbnailView;
        final ImageView PlayIcon = holder2.playButtonView;

        final String Title = items.get(pos).getTitle();
        NewsNameTextView.setText(Title);
        final String Date = items.get(pos).getDate();
        final String publishDate = items.get(pos).getSubtitle();
        final String ImgURL = items.get(pos).getImageUrl();
        final String Source = items.get(pos).getBody();
        final String sourceUrl = items.get(pos).getImageCaption();

        final String sVideoUrl = items.get(pos).getVideoFlag();

        final LinearLayout cpr = holder2.copyrightLayout;

        final  FrameLayout cardViewee = holder2.cardView;
        final FrameLayout card2 = holder2.secondaryCardView;
        final ImageView NewsImage2 = holder2.secondaryThumbnail;

        final TextView TitleText = holder2.titleTextView;
        description = items.get(pos).getDescription();
        try {
            // Compares with the previous bind to choose the direction, then records this position.
            // Any failure while loading the animation is only logged.
            final Animation animation = AnimationUtils.loadAnimation(context, (pos > lastAnimatedPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            holder.itemView.startAnimation(animation);
            lastAnimatedPosition = pos;
        } catch (Exception exx) {
            Log.d("", exx.getMessage());
        }
        // Only a flag equal to "1", ignoring case, shows the play icon. Every other value hides
        // it.
        if (sVideoUrl.equalsIgnoreCase("1")) {
            PlayIcon.setVisibility(View.VISIBLE);
        } else {
            PlayIcon.setVisibility(View.GONE);
        }

        // The first row uses the large headline card
        if (pos == 0) {
            cardViewee.setVisibility(View.GONE);
            card2.setVisibility(View.VISIBLE);
            cpr.setVisibility(View.GONE);
            TitleText.setText(items.get(pos).getTitle());
            try {
                // Picasso loads asynchronously: the head logo shows while loading and the
                // question-mark logo on error. An exception here cancels the request and clears
                // the image.
                RequestCreator request = Picasso.with(context).load(ImgURL);
                request.error(R.drawable.question_mark_logo);
                request.placeholder(R.drawable.rtvheadlogo);
                request.into(NewsImage2);
            } catch (Exception exx2) {
                com.squareup.picasso.Picasso.with(context).cancelRequest(NewsImage2);
                NewsImage2.setImageDrawable(null);

            }
        } else {
            // Both the headline card and the footer are reset explicitly, because a recycled view
            // may still carry the visibility it had as row 0 or as the last row.
            card2.setVisibility(View.GONE);
            cardViewee.setVisibility(View.VISIBLE);
            cpr.setVisibility(View.GONE);
        }
        // The last row shows the footer and requests the next page
        if (pos == items.size() - 1 && pageNumber <= 33) {
            // Hiding both cards leaves only the footer on the last row, even when it is also row
            // 0.
            cardViewee.setVisibility(View.GONE);
            card2.setVisibility(View.GONE);
            cpr.setVisibility(View.VISIBLE);
            if (!loading) {
                loading = true;
                // The page number is read here and only advanced in onPostExecute, after the task
                // finishes.
                new FetchNewsTask().execute("https://news-portal.example/api/?type=news&page=" + pageNumber + "&cat_id=24&key=YOUR_API_KEY");
            }
        }
        publishDate.equalsIgnoreCase("");
        try {
            // The regular thumbnail loads for every row, including rows whose regular card is
            // hidden.
            RequestCreator request = Picasso.with(context).load(ImgURL);
            request.placeholder(R.drawable.rtvheadlogo);
            request.error(R.drawable.question_mark_logo);
            request.into(NewsImage);
        } catch (Exception exx3) {
            com.squareup.picasso.Picasso.with(context).cancelRequest(NewsImage);
            NewsImage.setImageDrawable(null);

        }

        // A date that fails to parse leaves the date text empty rather than showing the raw value.
        try {
            final String date = items.get(pos).getPublishedDate();
            formattedDate = formatDate(date);
            formattedDate = toBanglaDigits(formattedDate);

        } catch (ParseException e) {
            e.printStackTrace();
            formattedDate = "";
        }
        NewsVersionTextView.setText(formattedDate);
        // Captures this row's date text, because the shared field is overwritten by later binds
        // before any tap happens.
        final String itemPublishedTime = formattedDate;
        try {
            final String updatedDate = items.get(pos).getUpdatedDate();
            final String formattedUpdatedate = formatDate(updatedDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        final String surl = items.get(pos).getUrl();
        // position is fixed at bind time, and the listener reads items again when the tap happens.
        holder2.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String VideoUrl;
                String Title;
                String Date;
                String publishDate;
                String ImgURL;
                String Source;
                String sourceUrl;
                VideoUrl = items.get(position).getVideoFlag();
                Title = items.get(position).getTitle();

                Date = items.get(position).getDate();
                publishDate = items.get(position).getSubtitle();
                ImgURL = items.get(position).getImageUrl();


                Source = items.get(position).getBody();
                sourceUrl = items.get(position).getImageCaption();
                description = items.get(position).getDescription();

                // Without a description the article image is shown instead
                if (description == null) {
                    // The regex renames each "style" attribute in the body, so style="x" becomes
                    // style1="x". A browser ignores that unknown attribute, so the page's own CSS
                    // block applies instead of the feed's inline styles.
                    htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style><div><div class='row'><h2 style='font-size:" + context.getResources().getString(R.string.title_size) + "'>" + Title + "</h2><strong>প্রকাশ :</strong>" + itemPublishedTime + "<br/>" + publishDate + "<br/><img style='width:100%' src='" + ImgURL + "'><div style='overflow-x:hidden;'><br/><br/><center> " + sourceUrl + "</center> " + Source.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div></div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>";
                } else if (description.equalsIgnoreCase("")) {
                    // An empty description is handled exactly like a missing one.
                    htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style><div><div class='row'><h2 style='font-size:" + context.getResources().getString(R.string.title_size) + "'>" + Title + "</h2><strong>প্রকাশ :</strong>" + itemPublishedTime + "<br/>" + publishDate + "<br/><img style='width:100%' src='" + ImgURL + "'><div style='overflow-x:hidden;'><br/><br/><center> " + sourceUrl + "</center> " + Source.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div></div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>";
                } else {
                    // With a description, it takes the image's place between the date lines and
                    // the caption. Text and title sizes come from string resources.
                    htmlContent = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi; font-size:" + context.getResources().getString(R.string.text_size) + "}</style><div><div class='row'><h2 style='font-size:" + context.getResources().getString(R.string.title_size) + "'>" + Title + "</h2><strong>প্রকাশ :</strong>" + itemPublishedTime + "<br/>" + publishDate + "<br/>" + description + "<br/><br/><center> " + sourceUrl + "</center> " + Source.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div></div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>";
                }

                Intent i = new Intent(context, SlidingWebViewActivity.class);

                // The detail screen receives the built HTML under "URL", the row's link under
                // "SURL" and its position under "lposition".
                i.putExtra("URL", htmlContent);

                i.putExtra("SURL", surl);
                i.putExtra("lposition", position);

                // The detail screen reads the list from this shared field
                AppState.selectedNews = items;
                i.putExtra("rurl", "https://news-portal.example/json-feed/bangladesh.json");

                try {
                    // Starts the screen from the tapped view's context. Failures are only logged.
                    v.getContext().startActivity(i);

                } catch (Exception exx) {
                    Log.d("msg", exx.getMessage());
                }
            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout2, parent, false);
        RecyclerView.ViewHolder holder = new NewsViewHolder(itemView);

        return holder;
    }


    /**
     * Looks up the card_layout2 views once per holder, so binding does no view lookups. CardView
     * extends FrameLayout, which lets onBindViewHolder hold the cards as FrameLayouts.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView dateView;
        ImageView thumbnailView;
        ImageView playButtonView;

        CardView cardView, secondaryCardView;
        ImageView secondaryThumbnail;

        LinearLayout copyrightLayout;
        TextView titleTextView;

        public NewsViewHolder(View rowView) {
            super(rowView);
            titleView = (TextView) rowView.findViewById(R.id.textViewName);
            dateView = (TextView) rowView.findViewById(R.id.textViewVersion);
            thumbnailView = (ImageView) rowView.findViewById(R.id.imageView);
            playButtonView = (ImageView) rowView.findViewById(R.id.playButton);

            cardView = (CardView) rowView.findViewById(R.id.card_view);
            secondaryCardView = (CardView) rowView.findViewById(R.id.card_view2);
            secondaryThumbnail = (ImageView) rowView.findViewById(R.id.imageView2);

            copyrightLayout = (LinearLayout) rowView.findViewById(R.id.copyRightText);
            titleTextView = (TextView) rowView.findViewById(R.id.titleText);
        }
    }

    /**
     * Fetches one page on a background thread. It relies on the adapter's loading flag to keep
     * only one instance running from the last row.
     */
    public class FetchNewsTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... urls) {
            // Each page starts a fresh list, which onPostExecute then reads.
            pendingItems = new ArrayList<NewsItem>();

            JsonFetcher httpClient = new JsonFetcher();
            // A null result means the fetch failed and is handled by the else branch below.
            String json = httpClient.fetch(urls[0]);

            if (json != null) {
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(json);
                } catch (JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }
                // The last key of the response is not a news entry
                for (int i = 0; i < jsonObj.length() - 1; i++) {
                    // Entries are keyed "0", "1" and so on: a response with 11 keys reads "0"
                    // through "9". A missing field throws JSONException, which skips only that
                    // entry.
                    try {

                        JSONObject be = (JSONObject) jsonObj.get("" + i);
                        NewsItem I = new NewsItem();

                        String HeadLine1 = be.getString("hl1");
                        String HeadLine2 = be.getString("hl2");
                        String ImageUrl = be.getString("img_url");
                        String Details = be.getString("dtl");
                        String ParentCatId = be.getString("parent_cat_id");
                        String UpdateTime = be.getString("update_time");
                        String EntryTime = be.getString("entry_time");
                        String Reporter = be.getString("rpt");
                        String Link = be.getString("dtl_url");

                        String PhotoCap = be.getString("tmp_photo_caption");
                        String FVideo = "", VDis = "", video = "";
                        // Video fields are optional. If "featured_video" is missing, VDis keeps
                        // its value while FVideo and video stay empty; if "video_dis" is missing,
                        // all three stay empty.
                        try {
                            VDis = be.getString("video_dis");
                            FVideo = be.getString("featured_video");

                            video = be.getString("video_dis");
                        } catch (Exception exx) {
                            Log.d("", exx.getMessage());
                        }

                        I.setVideoDescription(VDis);
                        I.setVideoCaption(video);
                        I.setFeaturedVideo(FVideo);


                        I.setPhotoCaption(PhotoCap);
                        I.setDetailUrl(Link);
                        I.setParentCategoryId(EntryTime);
                        I.setEntryTime(UpdateTime);
                        I.setReporter(Reporter);
                        I.setParentCatId(ParentCatId);
                        I.setHeadline1(HeadLine1);
                        I.setHeadline2(HeadLine2);
                        I.setImageUrl(ImageUrl);
                        I.setDetails(Details);
                        pendingItems.add(I);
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
            loading = false;
            NewsListAdapter.this.pageNumber++;
            items.addAll(pendingItems);
            NewsListAdapter.this.notifyDataSetChanged();

        }


    }


}
