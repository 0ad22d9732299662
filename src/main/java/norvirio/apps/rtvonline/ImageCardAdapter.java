/*
 * Shows a list of image URLs as cards in a RecyclerView, loads each over https with Picasso, and
 * opens a full-width dialog slider when a card is tapped. onCreateViewHolder inflates a card, and
 * ImageViewHolder caches its ImageView. onBindViewHolder loads that card's URL and registers a
 * click handler that sets AppState.hasMore and calls showImageSlider with the card's position.
 * showImageSlider builds its slides from the shared AppState.albumPhotos list, not from the
 * adapter's own urls, and uses the tapped position as the start index.
 */
package norvirio.apps.rtvonline;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.SliderLayout;
import com.mcc.RTV.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageCardAdapter  extends RecyclerView.Adapter<ImageCardAdapter.ImageViewHolder> {
    /**
     * Holds the card's ImageView, looked up once per inflated view so that binding does not repeat
     * findViewById.
     */
    public static  class ImageViewHolder extends RecyclerView.ViewHolder
    {
        ImageView imageView;
        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageViewId);
        }
    }
    private HashMap<String, List<String>> sliderImages;
    private String defaultImageUrl;
    /**
     * The caller's list itself, not a copy; getItemCount and onBindViewHolder both read it, so its
     * size bounds the positions the RecyclerView asks for.
     */
    private ArrayList<String> urls;
    private Context context;
    /**
     * Updated by the slider's page listener each time the visible slide changes.
     */
    private int selectedPosition;

    public ImageCardAdapter(ArrayList<String> images, Context context )
    {
        this.urls = images;
        this.context = context;
        defaultImageUrl = "file:///android_res/drawable/company_credit_logo.png";
        String base64Content = String.format("<img src=\"%s\" />", defaultImageUrl);
    }
    /**
     * Builds a dialog with a SliderLayout as wide as the screen and adds one slide per album photo
     * from startIndex to the end of AppState.albumPhotos; photos before startIndex are not added.
     * For example, with 10 photos and startIndex 3, the slides hold photos 3 through 9.
     */
    private void showImageSlider(int startIndex)
    {
        DisplayMetrics dm = new DisplayMetrics();
        Resources r = context.getResources();
        // Replaces the new DisplayMetrics with the resources' metrics, so width is the current
        // screen width in pixels.
        dm = r.getDisplayMetrics();
        int height = dm.heightPixels;
        final int width = dm.widthPixels;

        final Dialog dialog = new Dialog(context, R.style.DialogCustomTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popupwindowforimage);
        SliderLayout mDemoSlider = (SliderLayout)dialog.findViewById(R.id.sliderLayout);

        ViewGroup.LayoutParams params = mDemoSlider.getLayoutParams();
        // Stretches the slider to the full screen width; the height comes from the layout.
        params.width = width;
        sliderImages = new HashMap<String, List<String>>();
        // Stored under the key "1" so that the loop below reads the same list back through
        // sliderImages.get("1").
        sliderImages.put("1", AppState.albumPhotos);
        // Tapping the last photo starts the slider at index 1 instead; with 5 photos, position 4
        // gives slides 1 to 4.
        if(startIndex == AppState.albumPhotos.size()-1) startIndex = 1;
        for (int i = startIndex; i < AppState.albumPhotos.size(); i++) {
            String loc = sliderImages.get("1").get(i);
            // Rewrites plain http links to https before loading.
            loc = loc.replace("http://", "https://");
            com.daimajia.slider.library.SliderTypes.BaseSliderView textSliderView = new com.daimajia.slider.library.SliderTypes.TextSliderView(context);
            // A failure while setting the image, listener or scale type is only logged; the slide
            // is still bundled and added below.
            try {
                textSliderView.image(loc);
                textSliderView.setOnSliderClickListener(new com.daimajia.slider.library.SliderTypes.BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(com.daimajia.slider.library.SliderTypes.BaseSliderView slider) {
                    }
                });
                // CenterInside fits the whole photo inside the slide without cropping.
                textSliderView.setScaleType(com.daimajia.slider.library.SliderTypes.BaseSliderView.ScaleType.CenterInside);
            } catch (Exception e) {
                Log.d("", "onPostExecute: ");
            }
            //add your extra information
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle().putString("extra", "1");

            // Slides are appended in list order, so the first slide shown is the photo at
            // startIndex.
            mDemoSlider.addSlider(textSliderView);
            if(startIndex >=  AppState.albumPhotos.size())i=0;
        }

        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Top);
        // Auto-cycling is stopped so the slider changes only when the user swipes.
        mDemoSlider.stopAutoCycle();
        mDemoSlider.getPagerIndicator().redraw();
        mDemoSlider.addOnPageChangeListener(new com.daimajia.slider.library.Tricks.ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
            }
        });
        // Shown only after every slide and listener is set up.
        dialog.show();
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    @Override
    public void onBindViewHolder(ImageCardAdapter.ImageViewHolder viewHolder, final int i) {
        final ImageView imageView = viewHolder.imageView;
        String url = urls.get(i);
        // Uses the same http to https rewrite as the slider.
        url = url.replace("http://", "https://");

        try
        {
            // Picasso.with is a static method, so calling it through this variable resolves on the
            // type and does not dereference the null.
            com.squareup.picasso.Picasso loader = null;
            loader.with(context).load(url).into(imageView);
        }
        catch(Exception ex)
        {
            // On failure the pending request for this view is cancelled and the image cleared, so
            // a recycled card does not keep showing a previous picture.
            com.squareup.picasso.Picasso.with(context).cancelRequest(imageView);
            imageView.setImageDrawable(null);

        }

        String htmlPage = "<html><head><link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/4.7.0/css/font-awesome.min.css\">" +
                "<style>@font-face {font-family: 'solaimanlipi';src: url('file:///android_asset/fonts/solaimanlipi.ttf');}body {font-family: 'solaimanlipi';}" +
                "        img{ max-width:100%; height:auto !important}" +
                "        a, span{ max-width:100%; display:inline-block; overflow:hidden}" +
                "        iframe{ max-width:100%; display:inline-block; overflow:hidden}" +
                "        </style></head><body style='height:100%; overflow:hidden;font-family:solaimanlipi'>" +
                "        <h2 style='font-family:solaimanlipi'></h2>" +
                "        <img style='width:100%' src='"+ url +"'>  <div style='overflow-x:hidden;'><br/>" +
                "               </div><style>.icon{width:35px; height:30px; border-radius:50%; background:#6A5ACD;}" +
                ".icon1{width:35px; height:30px; border-radius:50%; background:#262626;}" +
                ".icon2{width:35px; height:30px; border-radius:50%; background:#262626;}" +
                ".icon3{width:35px; height:30px; border-radius:50%; background:#F23000;}" +
                ".social_icon{display:block}" +
                ".fotter{padding-bottom:15px;text-align:center;}</style>" +
                "<div class='container'><div class='row'><div class='col-md-12'" +
                "style='background:#fff;'><div class='eskaton'" +
                "style='text-align:center; color:#000;'></div></div></div></div></body></html>";

        // i is captured as final, so the click opens the slider at the position this card was
        // bound to.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.hasMore = true;
                showImageSlider(i);
            }
        });
    }

    @Override
    public ImageCardAdapter.ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_details_layout, viewGroup, false);
        ImageViewHolder viewHolder = new ImageViewHolder(itemView);
        return viewHolder;
    }

}
