/*
 * Binds a news list to a RecyclerView in two modes. With the five-argument constructor, row 0
 * becomes an image slider, row 6 a slider of video covers, the last row a footer that loads the
 * next page, and every other row a news card that opens a detail screen with generated HTML. Pages
 * arrive through NewsPageTask, which appends to allItems and items. A chain of five video tasks,
 * NoonVideoTask through NightVideoTask, is started by the first scroll of the video slider, and
 * its results join videoItems only when the chain ends. The Filter narrows items by getVideoTitle
 * text while allItems keeps the full list, and taps pass data on through intent extras and the
 * shared AppState and GlobalState fields.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.SliderLayout;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.mcc.RTV.R;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.CardViewHolder> implements Filterable {

    /**
     * Filled from the titles of featuredItems 0 to 9 each time row 0 binds, and used as the keys
     * of newsByCategory. Because they are static, the ten keys are shared by every adapter
     * instance, and a bind in one instance overwrites them for all.
     */
    private static String categoryKey0;
    private static String categoryKey1;
    private static String categoryKey2;
    private static String categoryKey3;
    private static String categoryKey4;
    private static String categoryKey5;
    private static String categoryKey6;
    private static String categoryKey7;
    private static String categoryKey8;
    private static String categoryKey9;
    /**
     * Scratch value holding the date of the row bound most recently; each bind overwrites it, so
     * tap handlers read the final copy rowDate instead.
     */
    private String formattedDate;
    /**
     * The list the RecyclerView shows, read by getItemCount and by every bind. It starts as the
     * same object as allItems and becomes a separate list once a filter result is published.
     */
    private ArrayList<NewsItem> items;
    /**
     * Result of the latest filter pass; with an empty query it is allItems itself.
     */
    private ArrayList<NewsItem> filteredItems;
    /**
     * Full list that every filter searches and that each fetched page is appended to. It is also
     * the lock object guarding the copy in performFiltering and the appends in NewsPageTask.
     */
    private ArrayList<NewsItem> allItems;
    private Context context;
    /**
     * Video markup read from getUpdateTime for the row being bound or tapped; all rows share it,
     * so it holds whichever row touched it last.
     */
    private String videoUrl;
    /**
     * Detail HTML built per row at bind time; the tap handler rebuilds it before putting it in the
     * intent.
     */
    private String detailHtml;
    /**
     * Counts starts of the video fetch chain. It reaches 1 on the first scroll of the video
     * slider, and row 6 reads the extra videos only while it equals 1.
     */
    int videoFetchCount =0;
    /**
     * Guards the video slider's scroll listener so the chain starts once: the first onPageScrolled
     * call raises it from 0 to 1, and nothing lowers it.
     */
    int autoAdvanceCount =0;
    /**
     * Starts at 3 and is set to 1 by NightVideoTask when the chain ends; row 6 checks for 1
     * together with videoFetchCount.
     */
    int videoLoadState =3;
    /**
     * Zero allows paging from the footer row. Only the two-argument constructor raises it, to 1,
     * so paging runs only in an adapter built with the five-argument constructor.
     */
    int fetchDisabled =0;
    /**
     * Next page to request, starting at 1. NewsPageTask raises it once per finished request, and
     * the footer stops asking once it passes 33.
     */
    int pageNumber =1;
    /**
     * True from the start of a page request until its onPostExecute, so repeated binds of the
     * footer send one request at a time.
     */
    private boolean pageLoading;
    /**
     * Position of the row animated last. A bind above it plays the up-from-bottom animation; one
     * at or below it plays down-from-top.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Source of the main slider's images and captions; it must hold at least ten items when row 0
     * binds, because indices 0 to 9 are read.
     */
    ArrayList<NewsItem> newsItems = new ArrayList<NewsItem>();
    /**
     * Covers for the video slider in row 6. It must hold at least one item when that row binds,
     * and NightVideoTask appends the fetched extras to it.
     */
    ArrayList<VideoItem2> videoItems = new ArrayList<VideoItem2>();
    /**
     * Collects one video from each of the five chained tasks. Its contents join videoItems only in
     * NightVideoTask.onPostExecute, so the slider list changes once rather than after every task.
     */
    ArrayList<VideoItem2> pendingVideos = new ArrayList<VideoItem2>();
    /**
     * Supplies the titles used as slider keys and the item opened by a tap on the main slider; it
     * must also hold at least ten items.
     */
    private ArrayList<NewsItem> featuredItems = new ArrayList<NewsItem>();
    /**
     * Replaced by a new list at the start of each page request and filled on the background
     * thread; onPostExecute then copies it into allItems and items.
     */
    ArrayList<NewsItem> pagedNewsItems= new ArrayList<NewsItem>();
    /**
     * Rebuilt on every bind of row 0 and keyed by featured titles, with each key mapped to
     * newsItems itself. Its size is the number of distinct titles among the first ten, and that
     * sets how many main slides are made.
     */
    private HashMap<String,List<NewsItem>> newsByCategory;
    /**
     * Rebuilt on every bind of row 6 with fixed keys; every key maps to videoItems itself.
     */
    private HashMap <String,List<VideoItem2>> videosByPeriod;
    /**
     * Running slide index while a slider is filled, reset to 0 before each fill. In row 0 it picks
     * newsItems entry k for the k-th slide.
     */
    private int sliderCounter;
    /**
     * Page last reported by the main slider; a slide tap in it opens this index.
     */
    private int currentPosition;
    /**
     * Page last reported by the video slider; a slide tap in it opens this index.
     */
    private int videoPosition;
    /**
     * 0 for a plain list, 1 when the five-argument constructor was used; only mode 1 turns rows 0
     * and 6 into sliders.
     */
    int viewMode = 0;




    /**
     * Plain list mode: items and allItems are the same object, viewMode stays 0, and fetchDisabled
     * becomes 1, so every row is a news card and the last row never requests a page. The slider
     * lists stay at their empty defaults.
     */
    public NewsAdapter(ArrayList<NewsItem> items, Context context) {
        fetchDisabled++;
                this.items = items;
                this.allItems = items;

                this.context = context;

    }


    /**
     * Home mode: besides the row list it takes the lists behind the main slider, its tap targets
     * and the video slider. fetchDisabled stays 0, so the footer row can load more pages.
     */
    public NewsAdapter(ArrayList<NewsItem> items, Context context, ArrayList<NewsItem> newsItems, ArrayList<NewsItem> featuredItems, ArrayList<VideoItem2> videoItems){
        viewMode=1;
        this.items=items  ;
        this.allItems=items;
        this.context=context ;
        this.newsItems=newsItems;
        this.featuredItems=featuredItems;
        this.videoItems=videoItems;
    }


    /**
     * Creates a new Filter on each call. Matching runs on the Filter's worker thread, and the
     * result is applied on the main thread in publishResults.
     */
    @Override
    public Filter getFilter() {
        Filter filter= new Filter() {

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                ArrayList<NewsItem> source;
                // Copies allItems under its lock so the loop below cannot see a page that
                // NewsPageTask is appending at the same moment.
                synchronized (allItems) {
                    source = new ArrayList<>(allItems);
                }
                // An empty query restores allItems itself rather than the copy, so later appends
                // to allItems show without filtering again.
                if (charString.isEmpty()) {
                    filteredItems = allItems;
                } else {
                    ArrayList<NewsItem> filteredList = new ArrayList<>();
                    for (NewsItem item : source) {
                        // Case-insensitive substring test on getVideoTitle: the query "Cup"
                        // matches a title containing "world cup final".
                        if (item.getVideoTitle().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(item);
                        }
                    }
                    filteredItems = filteredList;
                }
                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = filteredItems;
                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // The result replaces items; each filter searches the full list in allItems.
                // getItemCount follows the filtered size.
                filteredItems = (ArrayList<NewsItem>) results.values;
                items=filteredItems;
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" and writes "dd MMM yyyy HH:mm" with Bengali month names. Both
     * formats use the default time zone, so the clock time is not shifted. The output is 24-hour,
     * so 15:30 prints as 15:30. Any other input shape throws ParseException.
     */
    private String toBanglaDate(String ds) throws ParseException {
        SimpleDateFormat inSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date messageTime = inSDF.parse(ds);
        Locale cLocale = new Locale("bn", "BD");
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("dd MMM yyyy HH:mm", cLocale);
        sdfDateTime.setTimeZone(TimeZone.getDefault());
        String currentDateTimeString = sdfDateTime.format(messageTime);
        return currentDateTimeString;
    }
    /**
     * Swaps each ASCII digit for the Bengali digit of the same value and leaves every other
     * character as it is, so "15:30" becomes "১৫:৩০". The order of the ten replacements does not
     * matter, because no replacement produces an ASCII digit. A null argument throws.
     */
    public String toBanglaDigits(String str) {
        str = str.replace("0", "০");
        str = str.replace("1", "১");
        str = str.replace("2", "২");
        str = str.replace("3", "৩");
        str = str.replace("4", "৪");
        str = str.replace("5", "৫");
        str = str.replace("6", "৬");
        str = str.replace("7", "৭");
        str = str.replace("8", "৮");
        str = str.replace("9", "৯");
        return str;
    }


    /**
     * Chooses one of four row shapes from position and mode alone, never from the item. In
     * viewMode 1, position 0 is the main slider and position 6 the video slider. Otherwise the
     * last position is the footer when paging is enabled, and every other position is a news card.
     * Only the two slider branches reach the reset at the end; the other two return.
     */
    @Override
    public void onBindViewHolder( CardViewHolder holder, final int position) {
        // A recycled holder may have served any shape, so each bind first returns it to the plain
        // card with the footer hidden before a branch changes that.
        holder.cardMain.setVisibility(View.VISIBLE);
        holder.cardSecond.setVisibility(View.GONE);
        holder.cardThird.setVisibility(View.GONE);
        holder.copyrightText.setVisibility(View.GONE);


        // A position past the last animated one means the list is moving down, so the row slides
        // up from the bottom; an earlier position slides down from the top.
        try {
            Animation animation = AnimationUtils.loadAnimation(context, (position > lastAnimatedPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            holder.itemView.startAnimation(animation);
            lastAnimatedPosition = position;
        } catch (Exception ex) {
            Log.d("",ex.getMessage());
        }


        // Row 0 in home mode swaps the card for the main slider and rebuilds all of its slides on
        // every bind.
        if ( position == 0 && viewMode == 1) {


            holder.copyrightText.setVisibility(View.GONE);
            // Each arrow pages the slider by one with animation. setOnClickListener replaces the
            // previous listener, so only one stays attached across rebinds.
            holder.rightArrowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.sliderMain.moveNextPosition(true);
                }
            });

            holder.leftArrowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.sliderMain.movePrevPosition(true);
                }
            });

            holder.cardMain.setVisibility(View.GONE);
            holder.cardSecond.setVisibility(View.VISIBLE);
            holder.cardThird.setVisibility(View.GONE);
            // A fresh map on each bind, so keys from an earlier bind do not add extra slides.
            newsByCategory = new HashMap<String, List<NewsItem>>();
            // The titles of featuredItems 0 to 9 become the map keys; fewer than ten featured or
            // news items throws IndexOutOfBoundsException here.
            categoryKey0= featuredItems.get(0).getVideoTitle();
            String link0 = newsItems.get(0).getOperator();
            categoryKey1= featuredItems.get(1).getVideoTitle();
            String link1 = newsItems.get(1).getOperator();
            categoryKey2= featuredItems.get(2).getVideoTitle();
            String link2 = newsItems.get(2).getOperator();
            categoryKey3= featuredItems.get(3).getVideoTitle();
            String link3 = newsItems.get(3).getOperator();
            categoryKey4= featuredItems.get(4).getVideoTitle();
            String link4 = newsItems.get(4).getOperator();
            categoryKey5= featuredItems.get(5).getVideoTitle();
            String link5 = newsItems.get(5).getOperator();
            categoryKey6= featuredItems.get(6).getVideoTitle();
            String link6 = newsItems.get(6).getOperator();
            categoryKey7= featuredItems.get(7).getVideoTitle();
            String link7 = newsItems.get(7).getOperator();
            categoryKey8= featuredItems.get(8).getVideoTitle();
            String link8 = newsItems.get(8).getOperator();
            categoryKey9= featuredItems.get(9).getVideoTitle();
            String link9 = newsItems.get(9).getOperator();

            try{
                newsByCategory.put(categoryKey0, newsItems);
                newsByCategory.put(categoryKey1, newsItems);
                newsByCategory.put(categoryKey2, newsItems);
                newsByCategory.put(categoryKey3, newsItems);
                newsByCategory.put(categoryKey4, newsItems);
                newsByCategory.put(categoryKey5, newsItems);
                newsByCategory.put(categoryKey6, newsItems);
                newsByCategory.put(categoryKey7, newsItems);
                newsByCategory.put(categoryKey8, newsItems);
                newsByCategory.put(categoryKey9, newsItems);
            }catch (Exception ex){
                Log.d("", "onPostExecute: ");
            }
            // Shares newsItems through AppState.selectedNews; a tap on a news card later replaces
            // it with items.
            AppState.selectedNews = newsItems;

            // The holder keeps the listener it added last time. Removing it first keeps a recycled
            // holder from running two listeners that both write currentPosition. The slides are
            // cleared before the rebuild so they are not added twice.
            if (holder.mainPageListener != null) holder.sliderMain.removeOnPageChangeListener(holder.mainPageListener);
            holder.sliderMain.removeAllSliders();
            sliderCounter = 0;
            // Slides follow the map's iteration order, not the order of the featured list. Because
            // every key maps to the same list, slide k shows the getOperator image and
            // getVideoTitle text of newsItems entry k; with ten distinct titles, the slides show
            // newsItems 0 to 9.
            for (String categoryKey : newsByCategory.keySet()) {
                NewsItem newsItem = newsByCategory.get(categoryKey).get(sliderCounter);

                String url = newsItem.getOperator();
                String title = newsItem.getVideoTitle();
                com.daimajia.slider.library.SliderTypes.BaseSliderView slide = new com.daimajia.slider.library.SliderTypes.TextSliderView(context);
                slide.description(title);
                slide.image(url);
                // The tap ignores which slide object was clicked and opens featuredItems at
                // currentPosition, the page last reported by onPageSelected or reset to 0 at the
                // end of the bind.
                slide.setOnSliderClickListener(new com.daimajia.slider.library.SliderTypes.BaseSliderView.OnSliderClickListener() {

                    @Override
                    public void onSliderClick(com.daimajia.slider.library.SliderTypes.BaseSliderView slider) {

                        String summory = featuredItems.get(currentPosition).getCategoryId();
                        String title = featuredItems.get(currentPosition).getVideoTitle();
                        String img = featuredItems.get(currentPosition).getOperator();
                        String formattedDate = "";
                        // A date that does not parse leaves the published date empty rather than
                        // stopping the tap.
                        try {
                            formattedDate = toBanglaDate(featuredItems.get(currentPosition).getParentCategoryId());
                            formattedDate = toBanglaDigits(formattedDate);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        String videoid = featuredItems.get(currentPosition).getEmbedCode();
                        String summary = featuredItems.get(currentPosition).getSummary();
                        String tit2 = featuredItems.get(currentPosition).getSubcategoryId();

                        // The detail page travels as an HTML string in the "URL" extra. The style
                        // block sets the bundled SolaimanLipi font and the text_size and
                        // title_size resources. Renaming style attributes to "style1" in the body turns
                        // them into unknown names, so the injected CSS
                        // applies.
                        String s = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>" +
                                "<div><div class='row'><h2 style='font-size:" + context.getResources().getString(R.string.title_size) + "'>" + title + "</h2><strong>প্রকাশ :</strong>" + formattedDate + "<br/>" + videoid + "<br/><img style='width:100%' src='" + img + "'> <div style='overflow-x:hidden;'><br/>" + summory.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div></div>" +
                                "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>";
                        String ss = tit2;

                        // The extras are: URL carries the built HTML, SURL the item's
                        // getSubcategoryId value, lposition the slider page, and rurl a fixed feed
                        // address.
                        Intent intent = new Intent(context, SlidingWebViewActivity.class);
                        intent.putExtra("URL", s);
                        intent.putExtra("SURL", ss);
                        intent.putExtra("lposition", currentPosition);
                        intent.putExtra("rurl", "https://www.newsportal.example/json-feed/latest.json");
                        // Starts the activity from the row view's own context, shadowing the
                        // adapter field for this call.
                        Context context = holder.itemView.getContext();
                        context.startActivity(intent);


                    }
                });
                // Each slide carries its map key under "extra" in a fresh bundle.
                slide.bundle(new Bundle());
                slide.getBundle().putString("extra", categoryKey.toString());
                holder.sliderMain.addSlider(slide);
                sliderCounter++;

            }

            // Sets an accordion transition and a top-centre page indicator; redraw refreshes the
            // indicator for the new slide count.
            holder.sliderMain.setPresetTransformer(SliderLayout.Transformer.Accordion);
            holder.sliderMain.setPresetIndicator(SliderLayout.PresetIndicators.Center_Top);
            // With auto cycling off, pages change only by swipe or by the arrow buttons.
            holder.sliderMain.stopAutoCycle();
            holder.sliderMain.getPagerIndicator().redraw();

            holder.sliderMain.addOnPageChangeListener(holder.mainPageListener = new com.daimajia.slider.library.Tricks.ViewPagerEx.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }


                @Override
                public void onPageSelected(int position) {
                    // Read by this slider's slide tap handler.
                    currentPosition = position;

                }
            });




        }
        else if ( position == 6 && viewMode == 1) {

            // Row 6 in home mode shows the video slider; its arrows work like those of the main
            // slider.
            holder.rightArrowButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.sliderSecondary.moveNextPosition(true);
                }
            });

            holder.leftArrowButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.sliderSecondary.movePrevPosition(true);
                }
            });

            holder.cardMain.setVisibility(View.GONE);
            holder.cardSecond.setVisibility(View.GONE);
            holder.cardThird.setVisibility(View.VISIBLE);


            // Rebuilt on each bind. Every key points to videoItems itself, so the map holds no
            // separate period lists.
            videosByPeriod = new HashMap<String, List<VideoItem2>>();

            // Reading entry 0 throws when videoItems is empty, so this row needs at least one
            // video by the time it binds.
            String cat1 = videoItems.get(0).getCoverPhoto();




            videosByPeriod.put("moring", videoItems);



            // True only after the fetch chain was started and NightVideoTask has finished, that
            // is, on binds that follow the appended videos. Entries 0 to 3 must exist then, while
            // missing entries 4 and 5 are swallowed by the catch below.
            if (videoFetchCount ==1 && videoLoadState==1) {
                String cat2 = videoItems.get(0).getCoverPhoto();
                String cat3 = videoItems.get(1).getCoverPhoto();
                String cat4 = videoItems.get(2).getCoverPhoto();
                String cat5 = videoItems.get(3).getCoverPhoto();
                try {
                    String cat6 = videoItems.get(4).getCoverPhoto();
                    String cat7 = videoItems.get(5).getCoverPhoto();
                } catch (Exception ignored) {
                }

                videosByPeriod.put("moring", videoItems);
                videosByPeriod.put("noon", videoItems);
                videosByPeriod.put("afternoon", videoItems);
                videosByPeriod.put("district", videoItems);
                videosByPeriod.put("evening", videoItems);
                videosByPeriod.put("night", videoItems);
            }

            // Performs the same listener and slide reset as row 0, using videoPageListener and
            // sliderSecondary.
            if (holder.videoPageListener != null) holder.sliderSecondary.removeOnPageChangeListener(holder.videoPageListener);
            holder.sliderSecondary.removeAllSliders();
            sliderCounter = 0;
            // Adds one slide per video, each showing getCoverPhoto with Fit scaling. After the
            // chain appends its videos, the next bind builds slides for all of them.
            for (int pos =0; pos < videoItems.size(); pos++) {
                        VideoItem2 videoItem = videoItems.get(pos);
                        String operator = videoItem.getCoverPhoto();
                        com.daimajia.slider.library.SliderTypes.BaseSliderView slide = new com.daimajia.slider.library.SliderTypes.TextSliderView(context);
                        try {
                       slide.image(operator);
                            // An exception while setting the image, tap listener or scale type is
                            // logged, and the slide is still added without the remaining settings.
                            slide.setOnSliderClickListener(new com.daimajia.slider.library.SliderTypes.BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(com.daimajia.slider.library.SliderTypes.BaseSliderView slider) {

                                    // Hands the selected index to the next screen through
                                    // AppState and GlobalState rather than through intent
                                    // extras.
                                    int videoid = videoPosition;
                                    // The index is the page last reported by onPageSelected, not
                                    // the tapped slide object; selectedFeed is set to 1 before
                                    // VideosDetailsActivity starts.
                                    AppState.pageIndex=videoPosition;
                                    GlobalState.selectedFeed =1;
                                    Intent intent = new Intent(context, VideosDetailsActivity.class);
                                    Context context = holder.itemView.getContext();
                                    context.startActivity(intent);
                               }
                                  });
                            slide.setScaleType(com.daimajia.slider.library.SliderTypes.BaseSliderView.ScaleType.Fit);
                        } catch (Exception ex) {
                            Log.d("", "onPostExecute: ");
                        }
                        // The slide bundle's "extra" value is the video object's toString text.
                        slide.bundle(new Bundle());
                        slide.getBundle().putString("extra", videoItem.toString());
                        holder.sliderSecondary.addSlider(slide);

                sliderCounter++;
                // Runs for each slide. This is what brings the slider back after the scroll
                // listener hid it while the videos loaded.
                holder.sliderProgress.setVisibility(View.GONE);
            holder.sliderSecondary.setVisibility(View.VISIBLE);


            }

            holder.sliderSecondary.setPresetTransformer(SliderLayout.Transformer.Accordion);
            holder.sliderSecondary.setPresetIndicator(SliderLayout.PresetIndicators.Center_Top);
            holder.sliderSecondary.stopAutoCycle();
            holder.sliderSecondary.getPagerIndicator().redraw();

            // The video slider's scroll and selection events drive the fetch chain and
            // videoPosition; the listener is stored in the holder for removal on the next bind.
            holder.sliderSecondary.addOnPageChangeListener(holder.videoPageListener = new com.daimajia.slider.library.Tricks.ViewPagerEx.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                    // the first scroll starts loading the remaining video feeds
                    if ( autoAdvanceCount ==0) {
                        // Hides the slider behind the progress bar until NightVideoTask's
                        // notifyDataSetChanged rebinds this row. Because autoAdvanceCount is never
                        // lowered, later scrolls, on this holder or any rebound one, start
                        // nothing.
                        holder.sliderProgress.setVisibility(View.VISIBLE);
                        holder.sliderSecondary.setVisibility(View.GONE);
                        autoAdvanceCount++;
                        videoFetchCount++;
                        // NoonVideoTask runs first; each task's onPostExecute starts the next one,
                        // ending with NightVideoTask.
                        new NoonVideoTask().execute("https://newsportal.example/json-feed/video-info/channel-news/noon.json");
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Read by this slider's tap handler as the video index.
                    videoPosition = position;
                }
            });
            // Each rebuild returns the slider to its first page.
            holder.sliderSecondary.setCurrentPosition(0);

        }
        else if(position == items.size()-1 && fetchDisabled ==0) {
            // The last row shows only the footer, and its item's text is never bound. A bind of
            // this row requests pageNumber unless a request is still pending. pageNumber advances
            // only when the page arrives.
            holder.copyrightText.setVisibility(View.VISIBLE);
            // Pages 1 to 33 are asked for.
            if (pageNumber <=33 && fetchDisabled ==0 && !pageLoading) {
                // Set before the task starts, so a second bind of the footer before the page
                // arrives does not send a duplicate request.
                pageLoading = true;
                // The request address carries the current pageNumber, so page 1 is fetched first,
                // then 2, and so on.
                new NewsPageTask().execute("https://www.newsportal.example/api/?type=lead&page="+ pageNumber + "&key=YOUR_API_KEY");
            }
            return;

        } else {

                // This is a normal news card. For items built by NewsPageTask, getVideoTitle holds
                // hl2, getOperator holds img_url, getParentCategoryId holds entry_time,
                // getEmbedCode holds rpt, getCategoryId holds dtl, and getSummary holds
                // tmp_photo_caption.
                TextView textView = holder.titleView;
                TextView textView2 = holder.categoryView;
                TextView textView3 = holder.dateView;
                ImageView imageView = holder.coverImage;

                String name = items.get(position).getVideoTitle();
                textView.setText(name);

                String detail_img = items.get(position).getCoverPhoto();
                String videoid = items.get(position).getEmbedCode();
                String url = items.get(position).getOperator();
                String summary = items.get(position).getCategoryId();
                String summary_p = items.get(position).getSummary();
                String title2 = items.get(position).getSubcategoryId();
                // getVideoId holds video_dis for paged items. The value "1", together with
                // non-empty getUpdateTime markup, picks the video layout below.
                String video = items.get(position).getVideoId();
                videoUrl = items.get(position).getUpdateTime();
                // An empty getEmbedCode value is replaced with fixed fallback text, which then
                // appears under the date in the HTML.
                if (videoid.equalsIgnoreCase("")) videoid = "News ডেস্ক";

                // A null or blank image address shows the bundled logo as placeholder and error
                // image instead of a network load.
                boolean hasImage = url != null && url.trim().length() > 0;
                try {

                    if (hasImage) {
                        // Picasso loads the image asynchronously into the ImageView; load errors
                        // are swallowed by the catch.
                        Picasso.with(context).load(url).into(imageView);
                    } else {
                        Picasso.with(context).load((String) null).placeholder(R.drawable.rtvheadlogo2).error(R.drawable.rtvheadlogo2).into(imageView);
                    }
                } catch (Exception ex) {
                    // image load failures are ignored
                }

                try {
                    // formattedDate is a field. When parsing fails, no date is shown for this row.
                    formattedDate = toBanglaDate(items.get(position).getParentCategoryId());
                    // Turns any ASCII digits left by the Bengali-locale formatter into Bengali
                    // digits, so 05 becomes ০৫.
                    formattedDate = toBanglaDigits(formattedDate);
                } catch (ParseException e) {
                    formattedDate = "";
                    e.printStackTrace();
                }
                textView3.setText(formattedDate);
                // A final copy of this row's date for the tap handler, because the formattedDate
                // field is overwritten by the next bind.
                final String rowDate = formattedDate;
                try {
                    String formattedDate2 = toBanglaDate(items.get(position).getEntryTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Bind-time detailHtml takes the video form when getVideoId is "1" and markup
                // exists, takes the image form when getVideoId is null, and is left untouched
                // otherwise.
                if (video != null) {
                    if(video.equalsIgnoreCase("1") && videoUrl!=null && !videoUrl.equalsIgnoreCase("")) {
                        // Attribute names that match style before an equals sign become style1, so
                        // <p style="x"> becomes <p style1="x">; the lookahead leaves words such as
                        // stylesheet alone.
                        detailHtml = "<div class='container'><div class='row'><h2>" + name + "</h2><strong>প্রকাশ :</strong>" + formattedDate + "<br/>" + videoid + "<br/>" + videoUrl + "<br/><br/><center> " + summary_p + "</center> " + summary.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div></div><style>img{width:100%} </style>";
                    }
                }
                else
                    detailHtml = "<div class='container'><div class='row'><h2>" + name + "</h2><strong>প্রকাশ :</strong>" + formattedDate+"<br/>"+videoid+ "<br/><img style='width:100%' src='"+url+ "'> <div style='overflow-x:hidden;'><br/><br/><center> " + summary_p + "</center> "+summary.replaceAll("\\bstyle(?=\\s*=)", "style1") +"</div></div></div><style>img{width:100%} </style>";

                // The getSubcategoryId value captured at bind time, sent as SURL.
                String title3 = items.get(position).getSubcategoryId();
                // Re-reads the row at tap time from whatever list items then holds, at the index
                // captured when this row was bound.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                            String video = items.get(position).getVideoId();
                            String name = items.get(position).getVideoTitle();
                            String videoid = items.get(position).getEmbedCode();
                            String summary_p = items.get(position).getSummary();
                            String url = items.get(position).getOperator();
                            String summary = items.get(position).getCategoryId();
                            videoUrl = items.get(position).getUpdateTime();
                            // Every 720 in the markup becomes 375 and every 480 becomes 250, so
                            // 720x480 becomes 375x250. The digits change inside longer numbers
                            // too, so 14800 becomes 12500.
                            if (videoUrl != null ) {
                                videoUrl = videoUrl.replace("720", "375");
                                videoUrl = videoUrl.replace("480", "250");
                            }
                            // Both branches assign detailHtml, so the bind-time value is always
                            // replaced before sending. Non-empty markup gives the video form;
                            // otherwise the image form uses getOperator as the image.
                            if(videoUrl!=null && !videoUrl.equalsIgnoreCase("")) {
                                detailHtml = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi; font-size:" + context.getResources().getString(R.string.text_size) + "}</style><div><div class='row'><h2 style='font-size:" + context.getResources().getString(R.string.title_size) + "'>" + name + "</h2><strong>প্রকাশ :</strong>" + rowDate + "<br/>" + videoid + "<br/>" + videoUrl + "<br/><br/><center> " + summary_p + "</center> " + summary.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div></div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>";
                            }
                            else
                                detailHtml = "<style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style><div><div class='row'><h2 style='font-size:" + context.getResources().getString(R.string.title_size) + "'>" + name + "</h2><strong>প্রকাশ :</strong>" + rowDate+"<br/>"+videoid+ "<br/><img style='width:100%' src='"+url+ "'> <div style='overflow-x:hidden;'><br/><br/><center> " + summary_p + "</center> "+summary.replaceAll("\\bstyle(?=\\s*=)", "style1") +"</div></div></div><style>img{width:100%} iframe{ max-width:100%; display:inline-block; overflow:hidden;} @font-face { font-family: SolimanLipi; src: url('file:///android_asset/fonts/solaimanlipi.ttf')} *{font-family:SolimanLipi ; font-size:" + context.getResources().getString(R.string.text_size) + "}</style>";
                            String ss = title3;

                            // Takes the text after the first "com/" and stops six characters
                            // before the last "/". For "...com/sports/123456/" this gives
                            // "sports/". Any other shape gives an empty string.
                            int fRange = title2.indexOf( "com/");
                            int lRenge = title2.lastIndexOf( "/");
                            String tttl = (fRange >= 0 && lRenge - 6 >= fRange + 4) ? title2.substring(fRange+4, lRenge-6) : "";

                            Intent intent = new Intent(context, SlidingWebViewActivity.class);
                            intent.putExtra("URL", detailHtml);
                            intent.putExtra("SURL", ss);
                            intent.putExtra("lposition", position);
                            // The full current list goes to AppState, and lposition holds this
                            // row's index within it.
                            AppState.selectedNews = items;
                            // This is the same fixed feed address used by the main slider's tap.
                            intent.putExtra("rurl", "https://www.newsportal.example/json-feed/latest.json");
                            // A failed activity start is logged, so the tap does not crash the
                            // list.
                            try {
                                Context context =view.getContext();
                                context.startActivity(intent);
                            } catch (Exception ex) {
                                Log.d("msg", ex.getMessage());
                            }

                    }
                });
                return;


            }

        // Reached only by the two slider branches, since the other two return. After row 0 is
        // rebuilt, the main slider index returns to 0; after row 6 the video index does, matching
        // setCurrentPosition(0).
        if (position == 0) currentPosition=0; else videoPosition=0;
    }

    /**
     * Every row inflates the same layout, which holds all three cards and the footer.
     * onBindViewHolder chooses among them by visibility, so no view types are used.
     */
    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cards_layout, parent, false);
        CardViewHolder viewHolder = new CardViewHolder(itemView);
        return viewHolder;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Holds every view of the shared layout, so any holder can serve any of the four row shapes.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView dateView;
        TextView categoryView;
        ImageView coverImage;
        public final SliderLayout sliderMain;
        public final SliderLayout sliderSecondary;
        CardView cardMain;
        CardView cardSecond;
        CardView cardThird;
        private ProgressBar sliderProgress;
        private FloatingActionButton rightArrowButton;
        private FloatingActionButton leftArrowButton;
        private FloatingActionButton rightArrowButton2;
        private FloatingActionButton leftArrowButton2;
        LinearLayout copyrightText;
        /**
         * The listeners added on the last bind, kept so the next bind can remove them before
         * adding new ones.
         */
        com.daimajia.slider.library.Tricks.ViewPagerEx.OnPageChangeListener mainPageListener;
        com.daimajia.slider.library.Tricks.ViewPagerEx.OnPageChangeListener videoPageListener;
        /**
         * Looks up each view once per holder; the four arrow buttons get their size and icons here
         * rather than on every bind.
         */
        public CardViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.textViewName);
            dateView = itemView.findViewById(R.id.textViewVersion);
            coverImage = itemView.findViewById(R.id.imageView);
            sliderMain = itemView.findViewById(R.id.sliderLayout);
            sliderSecondary = itemView.findViewById(R.id.sliderLayout2);
            sliderProgress = itemView.findViewById(R.id.slider2Progressbar);
            copyrightText = itemView.findViewById(R.id.copyRightText);
            cardMain=itemView.findViewById(R.id.card_view);
            cardSecond=itemView.findViewById(R.id.Card_View_2nd);
            cardThird=itemView.findViewById(R.id.Card_View_3rd);
            rightArrowButton=itemView.findViewById(R.id.GoRightArrow);
            rightArrowButton.setSize(1);
            rightArrowButton.setIcon(R.drawable.goright);
            leftArrowButton=itemView.findViewById(R.id.GoLeftArrow);
            leftArrowButton.setSize(1);
            leftArrowButton.setIcon(R.drawable.goleft);
            rightArrowButton2=itemView.findViewById(R.id.GoRightArrow2);
            rightArrowButton2.setSize(1);
            rightArrowButton2.setIcon(R.drawable.goright);
            leftArrowButton2=itemView.findViewById(R.id.GoLeftArrow2);
            leftArrowButton2.setSize(1);
            leftArrowButton2.setIcon(R.drawable.goleft);
        }


    }

    /**
     * Last task of the video chain. Like the others, it reads only entry 0 of the "online" array
     * and adds one VideoItem2 to pendingVideos. On the main thread it then marks videoLoadState as
     * 1, appends everything the chain collected to videoItems, and refreshes the list, which
     * rebinds row 6.
     */
    public class NightVideoTask extends AsyncTask<String,Void,Void> {

        @Override
        protected Void doInBackground(String... params) {
            JsonFetcher jsonFetcher = new JsonFetcher();
            String jsonStr = jsonFetcher.fetchContent(params[0]);
            // A null body is logged and adds nothing; onPostExecute still runs afterwards.
            if(jsonStr!= null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // A missing "online" key throws JSONException and goes to the outer catch,
                    // adding nothing.
                    JSONArray peoples = (JSONArray) jsonObj.get("online");
                    VideoItem2 videoItem = null;
                    // Reads index 0 only. An empty array, or an entry missing any of the eight
                    // fields, throws JSONException and the item is skipped.
                    for(int i=0; i<1; i++){
                        try {
                            JSONObject c = peoples.getJSONObject(i);
                            videoItem = new VideoItem2();
                            String cat_id = c.getString("cat_id");
                            String parent_cat_id = c.getString("parent_cat_id");
                            String video_title = c.getString("video_title");
                            String embed_code = c.getString("embed_code");
                            String cover_photo = c.getString("cover_photo");
                            String operator = c.getString("operator");
                            String entry_time = c.getString("entry_time");
                            String update_time = c.getString("update_time");
                            videoItem.setCatId(cat_id);
                            videoItem.setParentCatId(parent_cat_id);
                            videoItem.setTitle(video_title);
                            videoItem.setEmbedCode(embed_code);
                            videoItem.setCoverPhoto(cover_photo);
                            videoItem.setOperator(operator);
                            videoItem.setEntryTime(entry_time);
                            videoItem.setUpdateTime(update_time);
                            // pendingVideos is shared by all five tasks and filled from their
                            // background threads. Each task starts only after the previous one's
                            // onPostExecute, so only one adds at a time.
                            pendingVideos.add(videoItem);
                            publishProgress();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }
                    }

                } catch (final JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                }
            } else {
                Log.e("tag", "Couldn't get json from server.");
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
            // Together with videoFetchCount equal to 1, this lets the next bind of row 6 read the
            // extra entries.
            videoLoadState=1;
            // Appends every video the chain collected: up to five when each feed yields an entry.
            // A feed that failed adds nothing but does not stop the chain.
            videoItems.addAll(pendingVideos);
            notifyDataSetChanged();
        }
    }


    /**
     * Fourth task of the chain. Unlike the others, it also needs an "hl1" field, stored with
     * setHeadline, and an entry without it is skipped. When it finishes, whether or not it
     * succeeded, it starts NightVideoTask.
     */
    public class EveningVideoTask extends AsyncTask<String,Void,Void> {

        @Override
        protected Void doInBackground(String... params) {
            JsonFetcher jsonFetcher = new JsonFetcher();
            String jsonStr = jsonFetcher.fetchContent(params[0]);
            if(jsonStr!= null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray peoples = (JSONArray) jsonObj.get("online");
                    VideoItem2 videoItem = null;
                    for(int i=0; i<1; i++){
                        try {
                            JSONObject c = peoples.getJSONObject(i);
                            videoItem = new VideoItem2();
                            String cat_id = c.getString("cat_id");
                            String parent_cat_id = c.getString("parent_cat_id");
                            String video_title = c.getString("video_title");
                            String embed_code = c.getString("embed_code");
                            String cover_photo = c.getString("cover_photo");
                            String operator = c.getString("operator");
                            String entry_time = c.getString("entry_time");
                            String update_time = c.getString("update_time");
                            videoItem.setHeadline(c.getString("hl1"));
                            videoItem.setCatId(cat_id);
                            videoItem.setParentCatId(parent_cat_id);
                            videoItem.setTitle(video_title);
                            videoItem.setEmbedCode(embed_code);
                            videoItem.setCoverPhoto(cover_photo);
                            videoItem.setOperator(operator);
                            videoItem.setEntryTime(entry_time);
                            videoItem.setUpdateTime(update_time);
                            pendingVideos.add(videoItem);
                            publishProgress();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }
                    }

                } catch (final JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                }
            } else {
                Log.e("tag", "Couldn't get json from server.");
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
            new NightVideoTask().execute("https://newsportal.example/json-feed/video-info/channel-news/channel-news/night-news.json");
        }


    }

    /**
     * Third task: it reads entry 0 of its feed into pendingVideos, then starts EveningVideoTask
     * whether or not an item was added.
     */
    public class DistrictVideoTask extends AsyncTask<String,Void,Void> {

        @Override
        protected Void doInBackground(String... params) {
            JsonFetcher jsonFetcher = new JsonFetcher();
            String jsonStr = jsonFetcher.fetchContent(params[0]);
            if(jsonStr!= null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray peoples = (JSONArray) jsonObj.get("online");
                    VideoItem2 videoItem = null;
                    for(int i=0; i<1; i++){
                        try {
                            JSONObject c = peoples.getJSONObject(i);
                            videoItem = new VideoItem2();
                            String cat_id = c.getString("cat_id");
                            String parent_cat_id = c.getString("parent_cat_id");
                            String video_title = c.getString("video_title");
                            String embed_code = c.getString("embed_code");
                            String cover_photo = c.getString("cover_photo");
                            String operator = c.getString("operator");
                            String entry_time = c.getString("entry_time");
                            String update_time = c.getString("update_time");
                            videoItem.setCatId(cat_id);
                            videoItem.setParentCatId(parent_cat_id);
                            videoItem.setTitle(video_title);
                            videoItem.setEmbedCode(embed_code);
                            videoItem.setCoverPhoto(cover_photo);
                            videoItem.setOperator(operator);
                            videoItem.setEntryTime(entry_time);
                            videoItem.setUpdateTime(update_time);
                            pendingVideos.add(videoItem);
                            publishProgress();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }
                    }

                } catch (final JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                }
            } else {
                Log.e("tag", "Couldn't get json from server.");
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
            // Started from onPostExecute on the main thread, so the tasks run one after another
            // rather than at the same time.
            new EveningVideoTask().execute("https://newsportal.example/json-feed/video-info/channel-news/evening-news.json");
        }


    }
    /**
     * Second task: it parses like the others, then starts DistrictVideoTask.
     */
    public class AfternoonVideoTask extends AsyncTask<String,Void,Void> {

        @Override
        protected Void doInBackground(String... params) {
            JsonFetcher jsonFetcher = new JsonFetcher();
            String jsonStr = jsonFetcher.fetchContent(params[0]);
            if(jsonStr!= null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray peoples = (JSONArray) jsonObj.get("online");
                    VideoItem2 videoItem = null;
                    for(int i=0; i<1; i++){
                        try {
                            JSONObject c = peoples.getJSONObject(i);
                            videoItem = new VideoItem2();
                            String cat_id = c.getString("cat_id");
                            String parent_cat_id = c.getString("parent_cat_id");
                            String video_title = c.getString("video_title");
                            String embed_code = c.getString("embed_code");
                            String cover_photo = c.getString("cover_photo");
                            String operator = c.getString("operator");
                            String entry_time = c.getString("entry_time");
                            String update_time = c.getString("update_time");
                            videoItem.setCatId(cat_id);
                            videoItem.setParentCatId(parent_cat_id);
                            videoItem.setTitle(video_title);
                            videoItem.setEmbedCode(embed_code);
                            videoItem.setCoverPhoto(cover_photo);
                            videoItem.setOperator(operator);
                            videoItem.setEntryTime(entry_time);
                            videoItem.setUpdateTime(update_time);
                            pendingVideos.add(videoItem);
                            publishProgress();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }
                    }

                } catch (final JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                }
            } else {
                Log.e("tag", "Couldn't get json from server.");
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
            new DistrictVideoTask().execute("https://newsportal.example/json-feed/video-info/channel-news/channel-news/district-news.json");
        }


    }
    /**
     * First task of the chain, started by the video slider's first scroll; it parses like the
     * others and then starts AfternoonVideoTask.
     */
    public class NoonVideoTask extends AsyncTask<String,Void,Void> {

        @Override
        protected Void doInBackground(String... params) {
            JsonFetcher jsonFetcher = new JsonFetcher();
            String jsonStr = jsonFetcher.fetchContent(params[0]);
            if(jsonStr!= null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray peoples = (JSONArray) jsonObj.get("online");
                    VideoItem2 videoItem = null;
                    for(int i=0; i<1; i++){
                        try {
                            JSONObject c = peoples.getJSONObject(i);
                            videoItem = new VideoItem2();
                            String cat_id = c.getString("cat_id");
                            String parent_cat_id = c.getString("parent_cat_id");
                            String video_title = c.getString("video_title");
                            String embed_code = c.getString("embed_code");
                            String cover_photo = c.getString("cover_photo");
                            String operator = c.getString("operator");
                            String entry_time = c.getString("entry_time");
                            String update_time = c.getString("update_time");
                            videoItem.setCatId(cat_id);
                            videoItem.setParentCatId(parent_cat_id);
                            videoItem.setTitle(video_title);
                            videoItem.setEmbedCode(embed_code);
                            videoItem.setCoverPhoto(cover_photo);
                            videoItem.setOperator(operator);
                            videoItem.setEntryTime(entry_time);
                            videoItem.setUpdateTime(update_time);
                            pendingVideos.add(videoItem);
                            publishProgress();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }
                    }

                } catch (final JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                }
            } else {
                Log.e("tag", "Couldn't get json from server.");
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
            new AfternoonVideoTask().execute("https://newsportal.example/json-feed/video-info/channel-news/afternoon-news.json");
        }


    }

    /**
     * Fetches one page for the footer row. The page is a JSON object whose entries sit under the
     * keys "0", "1" and so on. Each entry becomes a NewsItem in pagedNewsItems, and onPostExecute
     * appends them on the main thread.
     */
    public class NewsPageTask extends AsyncTask<String,Void,Void> {

        @Override
        protected Void doInBackground(String... params) {
            // A new list per request, so onPostExecute appends only this page's items.
            pagedNewsItems = new ArrayList<NewsItem>();
            JsonFetcher jsonFetcher = new JsonFetcher();
            String jsonStr = jsonFetcher.fetchContent(params[0]);
            if(jsonStr!= null) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    NewsItem newsItem = null;
                    // Reads the keys "0" up to the key count minus 2, one fewer entry than the
                    // object has keys, so an object with 11 keys yields entries 0 to 9.
                    for(int i=0;i<json.length()-1;i++) {
                        try {
                            JSONObject c = (JSONObject) json.get("" + i);
                            newsItem = new NewsItem();
                            String headline1 = c.getString("hl1");
                            String headline2 = c.getString("hl2");
                            String img_url = c.getString("img_url");
                            String description = c.getString("dtl");
                            String cat1 = c.getString("parent_cat_id");
                            String updateDate = c.getString("update_time");
                            String entryDate = c.getString("entry_time");
                            String photo_credit = c.getString("rpt");
                            String item_url = c.getString("dtl_url");
                            String ph_caption = c.getString("tmp_photo_caption");
                            // The three video fields are optional and default to empty.
                            String featured_video = "";
                            String video_dis="";
                            String video_description="";
                            // video_dis is read first. When featured_video is missing, video_dis
                            // keeps its value while both other fields stay empty.
                            try{
                                    video_dis = c.getString("video_dis");
                                    featured_video = c.getString("featured_video");
                                    video_description = c.getString("video_dis");
                            } catch(Exception ex){
                                Log.d("",ex.getMessage());
                            }

                            // These are the field mappings the adapter's getters rely on:
                            // video_dis to videoId and tags, featured_video to updateTime,
                            // tmp_photo_caption to summary, dtl_url to subcategoryId, entry_time
                            // to parentCategoryId, update_time to entryTime, rpt to embedCode,
                            // parent_cat_id to coverPhoto, hl1 to rating, hl2 to videoTitle,
                            // img_url to operator, and dtl to categoryId.
                            newsItem.setVideoId(video_dis);
                            newsItem.setTags(video_description);
                            newsItem.setUpdateTime(featured_video);
                            newsItem.setSummary(ph_caption);
                            newsItem.setSubcategoryId(item_url);
                            newsItem.setParentCategoryId(entryDate);
                            newsItem.setEntryTime(updateDate);
                            newsItem.setEmbedCode(photo_credit);
                            newsItem.setCoverPhoto(cat1);
                            newsItem.setRating(headline1);
                            newsItem.setVideoTitle(headline2);
                            newsItem.setOperator(img_url);
                            newsItem.setCategoryId(description);

                            pagedNewsItems.add(newsItem);

                            publishProgress();
                        } catch (JSONException e) {
                            // A bad entry is skipped; the rest of the page is still read.
                            e.printStackTrace();
                        }
                    }
                } catch (final JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                }
            } else {
                Log.e("tag", "Couldn't get json from server.");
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
            // Runs whether or not the fetch succeeded, so pageNumber advances even when nothing
            // new arrived, and nothing is appended then.
            pageNumber++;
            pageLoading = false;
            // Runs under the lock shared with performFiltering. While no filter result has been
            // published, items is allItems and one addAll is enough. After filtering, new items go
            // into both lists, so they appear in the filtered view without being checked against
            // the query.
            synchronized (allItems) {
                allItems.addAll(pagedNewsItems);
                if (items != allItems) items.addAll(pagedNewsItems);
            }
            // If the footer row is on screen, its rebind requests the following page straight
            // away, so pages keep loading while the end of the list is visible.
            notifyDataSetChanged();
        }


    }


}
