/*
 * Holds mutable state in public static fields that any class can read or write. Nothing here
 * assigns them, so each starts as null, zero or false until a caller sets it.
 */
package norvirio.apps.rtvonline;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class AppState {


    public static View currentView;

    public static String baseUrl;
    public static String shareUrl;
    public static String categoryName;
    public static String sourceName;
    public static int pageIndex;
    public static int storyPosition;
    public static String relatedFeedUrl;
    public static boolean hasMore;
    public static boolean newsScreenOpen;
    public static ArrayList<NewsItem> newsList;

    public static ArrayList<String> albumPhotos;
    public static ArrayList<NavGroup> videoMenuGroups;
    public static boolean videoScreenOpen;
    public static boolean galleryScreenOpen;
    public static int selectedMenuGroup;
    /**
     * ArticleAdapter stores its own item list here, not a copy, just before it starts the detail
     * activity.
     */
    public static ArrayList<NewsItem> selectedNews;



    /**
     * This is a boxed Boolean, so it starts as null rather than false.
     */
    public static Boolean openDefaultSection;

    public static String sectionTitle;
    public static String albumTitle;

    public static ViewPager viewPager;

}
