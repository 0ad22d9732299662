/*
 * Loads six music video sections into one scrolling screen from six JSON feeds fetched one after
 * another. onCreateView binds the views and calls setupSpecialMusicSection, which starts
 * SpecialMusicTask. Each task parses the feed's "online" array into the shared videoList on a
 * background thread. Back on the main thread it shows the first item as the section's large image
 * and title, fills a two-column grid with up to four items, and builds the embed HTML and link
 * that the section's click handlers send to WebViewActivity. All but the last task then start the
 * next one in the order SpecialMusicTask, FolkStationTask, RMusicStationTask, RGenerationTask,
 * MusicalShowTask, MusicVideoTask. Pull-to-refresh clears the cache and starts a new chain, and
 * loadGeneration makes callbacks from an older chain return without touching the views.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.mcc.RTV.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoMusicFragment extends Fragment {
	private TextView sectionTitle1;
	private ImageView sectionImage1;
	private TextView sectionTitle2;

	private RecyclerView sectionList2;
	private ImageView sectionImage2;

	/**
	 * Shared by every section. Each successful onPostExecute replaces it with a new
	 * VideoGridAdapter before handing it to its own RecyclerView, so it only refers to the last
	 * section filled.
	 */
	private RecyclerView.Adapter adapter;
	private RecyclerView sectionList1;

	private RecyclerView sectionList3;
	private ImageView sectionImage3;
	private TextView sectionTitle3;

	private RecyclerView sectionList4;
	private ImageView sectionImage4;
	private TextView sectionTitle4;

	private RecyclerView sectionList5;
	private ImageView sectionImage5;
	private TextView sectionTitle5;

	private RecyclerView sectionList6;
	private ImageView sectionImage6;
	private TextView sectionTitle6;
	/**
	 * Scratch values shared by all tasks. Each onPostExecute overwrites them, so after the chain
	 * runs they hold the last processed section's values.
	 */
	private String formattedEntryTime;
	private String formattedUpdateTime;
	private View rootView;

	private NestedScrollView scrollView;
	private Button scrollToTopButton;
	public Context context;

	/**
	 * Replaced with a new list at the start of every doInBackground and read in the matching
	 * onPostExecute. Each task therefore sees only its own feed's items, in feed order.
	 */
	ArrayList<VideoItem2> videoList = new ArrayList<VideoItem2>();
	// Chain number of the newest SpecialMusicTask.
	private int loadGeneration;
	/**
	 * When true, every onPostExecute hides its section's large image and title and keeps the top
	 * item at index 0 of videoList.
	 */
	private boolean hidden;
	/**
	 * Shown in SpecialMusicTask.onPreExecute. It is hidden when SpecialMusicTask or
	 * FolkStationTask finds an empty feed, or when RMusicStationTask finishes either way.
	 */
	ProgressBar loadingSpinner;
	/**
	 * Overwritten by each onPostExecute with its top item's values and with the top item's raw
	 * embed_code.
	 */
	public String videoTitle;
	public String coverUrl;
	public String operator;
	public String embedCode;
	/**
	 * HTML pages sent as the "URL" extra. Number and section differ for two of them: embedHtml6 is
	 * written by FolkStationTask and read by section 2's handlers, and embedHtml2 is written by
	 * MusicVideoTask and read by section 6's. The other four match their section number.
	 */
	public String embedHtml1;
	public String embedHtml2;
	public String embedHtml3;
	public String embedHtml4;
	public String embedHtml5;
	public String embedHtml6;
	// Each section's top video link, handed to the player for sharing.
	public String embedLink1, embedLink2, embedLink3, embedLink4, embedLink5, embedLink6;

	/**
	 * Parses in the device's default zone and formats back in that same zone, so the clock time is
	 * not shifted. The output uses 24-hour HH, so 13:05 prints as 13:05. Month names come from the
	 * bn-BD locale. Throws ParseException when the text does not
	 * begin with the input pattern. New formatter instances are made per call because
	 * SimpleDateFormat keeps mutable state.
	 */
	private String formatDate(String inputDate) throws ParseException {
		// SimpleDateFormat.parse(String) reads from the start of the text and ignores anything
		// after a match, so trailing characters after the seconds do not cause a ParseException.
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date date = inputFormat.parse(inputDate);
		// The "dd MMM yyyy HH:mm" pattern drops the seconds that the input carries.
		SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
		TimeZone timeZone = TimeZone.getDefault();
		outputFormat.setTimeZone(timeZone);
		return outputFormat.format(date);
	}
	/**
	 * Deletes the app's cache directory and everything under it. Any exception from the walk is
	 * printed and dropped, so the refresh that calls this still goes on to start its task.
	 */
	public static void clearCache(Context context) {
		try {
			File dir = context.getCacheDir();
			deleteRecursively(dir);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes children before their parent, because File.delete only removes an empty directory.
	 * It stops and returns false at the first child that cannot be deleted, leaving the rest in
	 * place. A null or nonexistent path also returns false.
	 */
	public static boolean deleteRecursively(File file) {
		if (file != null && file.isDirectory()) {
			String[] children = file.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteRecursively(new File(file, children[i]));
				if (!success) {
					return false;
				}
			}
			return file.delete();
		} else if (file != null && file.isFile()) {
			return file.delete();
		} else {
			return false;
		}
	}

	/**
	 * Sets up section 1's grid and click handlers, then starts the whole chain by running
	 * SpecialMusicTask. Only onCreateView calls this; a refresh starts SpecialMusicTask directly,
	 * reusing the grid set up here.
	 */
	private void setupSpecialMusicSection() {
		Date c = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(c);
		Integer seconds = calendar.get(Calendar.SECOND);
		// sectionList1 must be assigned here, before SpecialMusicTask.onPostExecute calls
		// setAdapter on it. SpecialMusicTask has no setup step of its own.
		sectionList1 = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
		// Fixed size tells RecyclerView that adapter changes do not resize it. Disabling nested
		// scrolling lets the grid move with the outer NestedScrollView instead of scrolling by
		// itself.
		sectionList1.setHasFixedSize(true);

		// Two columns, so the at most four grid items fill two rows.
		GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);
		sectionList1.setLayoutManager(llm);
		sectionList1.setNestedScrollingEnabled(false);

		// The handler reads embedHtml1 and embedLink1 when clicked, not when set. A click before
		// SpecialMusicTask has filled them passes null extras.
		sectionImage1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(VideoMusicFragment.this.getContext(), WebViewActivity.class);
				intent.putExtra("URL", embedHtml1);
				// "rurl" is the URL of the entry at index 2 of AppState.videoMenuGroups, looked up
				// on every click.
				intent.putExtra("rurl", AppState.videoMenuGroups.get(2).getUrl());
				intent.putExtra("SURL", embedLink1);
				// "ttl" is always sent as an empty string from this fragment.
				intent.putExtra("ttl", "");
				view.getContext().startActivity(intent);
			}
		});
		sectionTitle1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(VideoMusicFragment.this.getContext(), WebViewActivity.class);
				intent.putExtra("URL", embedHtml1);
				intent.putExtra("rurl", AppState.videoMenuGroups.get(2).getUrl());
				intent.putExtra("SURL", embedLink1);
				intent.putExtra("ttl", "");
				view.getContext().startActivity(intent);
			}
		});
		new SpecialMusicTask().execute("https://media-feed.example/json-feed/video-info/music/special-music.json");
	}

	/**
	 * FolkStationTask.onPostExecute calls this each time its feed has items. It sets up section
	 * 2's grid and binds section 2's image and title to embedHtml6 and embedLink6, which that same
	 * call fills right after.
	 */
	private void setupFolkStationSection() {
		Date c = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(c);
		Integer seconds = calendar.get(Calendar.SECOND);
		sectionList2 = (RecyclerView) rootView.findViewById(R.id.my_recycler_view1);
		sectionList2.setHasFixedSize(true);

		GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);
		sectionList2.setLayoutManager(llm);
		sectionList2.setNestedScrollingEnabled(false);

		sectionImage2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(VideoMusicFragment.this.getContext(), WebViewActivity.class);
				// Section 2 opens embedHtml6, the field FolkStationTask writes, not embedHtml2.
				intent.putExtra("URL", embedHtml6);
				intent.putExtra("rurl", AppState.videoMenuGroups.get(2).getUrl());
				intent.putExtra("SURL", embedLink6);
				intent.putExtra("ttl", "");
				view.getContext().startActivity(intent);
			}
		});
		sectionTitle2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(VideoMusicFragment.this.getContext(), WebViewActivity.class);
				intent.putExtra("URL", embedHtml6);
				intent.putExtra("rurl", AppState.videoMenuGroups.get(2).getUrl());
				intent.putExtra("SURL", embedLink6);
				intent.putExtra("ttl", "");
				view.getContext().startActivity(intent);
			}
		});
	}

	/**
	 * RMusicStationTask.onPostExecute calls this each time its feed has items. It sets up section
	 * 3's grid and binds its image and title to embedHtml3 and embedLink3.
	 */
	private void setupRMusicStationSection() {
		Date c = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(c);
		Integer seconds = calendar.get(Calendar.SECOND);
		sectionList3 = (RecyclerView) rootView.findViewById(R.id.my_recycler_view2);
		sectionList3.setHasFixedSize(true);

		GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);
		sectionList3.setLayoutManager(llm);
		sectionList3.setNestedScrollingEnabled(false);

		sectionImage3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(VideoMusicFragment.this.getContext(), WebViewActivity.class);
				intent.putExtra("URL", embedHtml3);
				intent.putExtra("rurl", AppState.videoMenuGroups.get(2).getUrl());
				intent.putExtra("SURL", embedLink3);
				intent.putExtra("ttl", "");
				view.getContext().startActivity(intent);
			}
		});
		sectionTitle3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(VideoMusicFragment.this.getContext(), WebViewActivity.class);
				intent.putExtra("URL", embedHtml3);
				intent.putExtra("rurl", AppState.videoMenuGroups.get(2).getUrl());
				intent.putExtra("SURL", embedLink3);
				intent.putExtra("ttl", "");
				view.getContext().startActivity(intent);
			}
		});
	}

	/**
	 * RGenerationTask.onPostExecute calls this each time its feed has items. It sets up section
	 * 4's grid and binds its image and title to embedHtml4 and embedLink4.
	 */
	private void setupRGenerationSection() {
		Date c = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(c);
		Integer seconds = calendar.get(Calendar.SECOND);
		sectionList4 = (RecyclerView) rootView.findViewById(R.id.my_recycler_view3);
		sectionList4.setHasFixedSize(true);

		GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);
		sectionList4.setLayoutManager(llm);
		sectionList4.setNestedScrollingEnabled(false);

		sectionImage4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(VideoMusicFragment.this.getContext(), WebViewActivity.class);
				intent.putExtra("URL", embedHtml4);
				intent.putExtra("rurl", AppState.videoMenuGroups.get(2).getUrl());
				intent.putExtra("SURL", embedLink4);
				intent.putExtra("ttl", "");
				view.getContext().startActivity(intent);
			}
		});
		sectionTitle4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(VideoMusicFragment.this.getContext(), WebViewActivity.class);
				intent.putExtra("URL", embedHtml4);
				intent.putExtra("rurl", AppState.videoMenuGroups.get(2).getUrl());
				intent.putExtra("SURL", embedLink4);
				intent.putExtra("ttl", "");
				view.getContext().startActivity(intent);
			}
		});
	}

	/**
	 * MusicalShowTask.onPostExecute calls this each time its feed has items. It sets up section
	 * 5's grid and binds its image and title to embedHtml5 and embedLink5.
	 */
	private void setupMusicalShowSection() {
		Date c = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(c);
		Integer seconds = calendar.get(Calendar.SECOND);
		sectionList5 = (RecyclerView) rootView.findViewById(R.id.my_recycler_view4);
		sectionList5.setHasFixedSize(true);

		GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);
		sectionList5.setLayoutManager(llm);
		sectionList5.setNestedScrollingEnabled(false);

		sectionImage5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(VideoMusicFragment.this.getContext(), WebViewActivity.class);
				intent.putExtra("URL", embedHtml5);
				intent.putExtra("rurl", AppState.videoMenuGroups.get(2).getUrl());
				intent.putExtra("SURL", embedLink5);
				intent.putExtra("ttl", "");
				view.getContext().startActivity(intent);
			}
		});
		sectionTitle5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(VideoMusicFragment.this.getContext(), WebViewActivity.class);
				intent.putExtra("URL", embedHtml5);
				intent.putExtra("rurl", AppState.videoMenuGroups.get(2).getUrl());
				intent.putExtra("SURL", embedLink5);
				intent.putExtra("ttl", "");
				view.getContext().startActivity(intent);
			}
		});
	}

	/**
	 * MusicVideoTask.onPostExecute calls this each time its feed has items. It sets up section 6's
	 * grid and binds its image and title to embedHtml2 and embedLink2, which that task writes.
	 */
	private void setupMusicVideoSection() {
		Date c = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(c);
		Integer seconds = calendar.get(Calendar.SECOND);
		sectionList6 = (RecyclerView) rootView.findViewById(R.id.my_recycler_view5);
		sectionList6.setHasFixedSize(true);

		GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);
		sectionList6.setLayoutManager(llm);
		sectionList6.setNestedScrollingEnabled(false);

		sectionImage6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(VideoMusicFragment.this.getContext(), WebViewActivity.class);
				intent.putExtra("URL", embedHtml2);
				intent.putExtra("rurl", AppState.videoMenuGroups.get(2).getUrl());
				intent.putExtra("SURL", embedLink2);
				intent.putExtra("ttl", "");
				view.getContext().startActivity(intent);
			}
		});
		sectionTitle6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(VideoMusicFragment.this.getContext(), WebViewActivity.class);
				intent.putExtra("URL", embedHtml2);
				intent.putExtra("rurl", AppState.videoMenuGroups.get(2).getUrl());
				intent.putExtra("SURL", embedLink2);
				intent.putExtra("ttl", "");
				view.getContext().startActivity(intent);
			}
		});
	}

	/**
	 * Fills section 6 from the music video feed. It is the last task in the chain and starts
	 * nothing after it, whether or not the feed had items.
	 */
	public class MusicVideoTask extends AsyncTask<String, Void, Void> {
		/**
		 * Copied when the object is built. The previous task builds this one in its onPostExecute
		 * after passing its own generation check, so the copy equals that chain's number.
		 */
		private final int generation = loadGeneration;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			// Every task replaces the list before fetching, so a null result or a feed without
			// "online" leaves videoList empty and onPostExecute leaves the section as it was.
			videoList = new ArrayList<VideoItem2>();

			String jsonStr = new JsonFetcher().fetchContent(params[0]);

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					JSONArray album = (JSONArray) jsonObj.get("online");

					try {

						// getString throws JSONException for a missing key. The inner catch then
						// returns, keeping the items already added, so a bad entry part-way
						// through still leaves the earlier items to show.
						for (int i = 0; i < album.length(); i++) {
							JSONObject c = album.getJSONObject(i);

							VideoItem2 item = new VideoItem2();
							String catId = c.getString("cat_id");
							String parentCatId = c.getString("parent_cat_id");
							String videoTitle = c.getString("video_title");
							String embedCode = c.getString("embed_code");
							String coverPhoto = c.getString("cover_photo");
							String operator = c.getString("operator");
							String entryTime = c.getString("entry_time");
							String updateTime = c.getString("update_time");
							item.setCatId(catId);
							item.setParentCatId(parentCatId);
							item.setVideoTitle(videoTitle);
							item.setEmbedCode(embedCode);
							item.setCoverPhoto(coverPhoto);
							item.setOperator(operator);
							item.setEntryTime(entryTime);
							item.setUpdateTime(updateTime);
							videoList.add(item);
							publishProgress();
						}
						return null;

					} catch (JSONException e) {
						e.printStackTrace();
						return null;
					}
				} catch (JSONException e) {
					// JSON parsing error
				}
			}
			Log.e("tag", "Couldn't get json from server.");

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Stops for a callback from an older chain, an empty feed, or a fragment no longer
			// attached to a context. Being last, this task has no next task to start in any of
			// those cases.
			if (generation != loadGeneration || videoList.isEmpty() || getContext() == null) {
				return;
			}
			setupMusicVideoSection();

			ArrayList<VideoItem2> videoGrid = new ArrayList<VideoItem2>();
			// Copies indexes 0 to 3 before the top item can be removed below, so the grid includes
			// the top item. A shorter list throws IndexOutOfBoundsException past its end, caught
			// per index: with two items the grid holds two and "Not found" is logged twice.
			for (int i = 0; i < 4; i++) {
				try {
					videoGrid.add(videoList.get(i));
				} catch (Exception excCode) {
					Log.d("", "Not found");
				}
			}
			String videoUrl = "";
			// The list is not empty here, so these get(0) calls find an item.
			coverUrl = videoList.get(0).getCoverPhoto();
			embedCode = videoList.get(0).getEmbedCode();
			// The video id is the text after "embed/" and before the next quote. For
			// src="/embed/abc", indexOf("embed") is 6, so a is 12 (the +6 skips the five letters
			// and the slash). The closing quote is at 15, so substring(12, 15) gives "abc".
			// Without "embed", a becomes 5. Without a quote after a, b is -1 and substring throws,
			// which leaves videoUrl empty.
			try {
				// the video id follows "embed/" and ends at the next quote
				int a = embedCode.indexOf("embed") + 6;

				int b = embedCode.indexOf('"', a);
				videoUrl = "https://www.youtube.com/embed/" + embedCode.substring(a, b);

			} catch (Exception e) {
				Log.d("", e.getMessage());
			}
			// fit() resizes the image to the ImageView's measured bounds, so Picasso waits for the
			// view to be laid out before loading.
			RequestCreator ir = Picasso.with(context).load(coverUrl);
			ir.fit();
			ir.into(sectionImage6);
			videoTitle = videoList.get(0).getVideoTitle();
			sectionTitle6.setText(videoList.get(0).getVideoTitle());
			operator = videoList.get(0).getOperator();

			// When shown, the top item is dropped from videoList unless it is the only one.
			// videoGrid was filled before this and is unchanged.
			if (!hidden) {
				if (videoList.size() > 1)
					videoList.remove(0);
				sectionImage6.setVisibility(View.VISIBLE);
				sectionTitle6.setVisibility(View.VISIBLE);
			} else {
				sectionImage6.setVisibility(View.GONE);
				sectionTitle6.setVisibility(View.GONE);
			}
			// setAdapter already draws the new adapter; the notifyDataSetChanged call follows it
			// on the same fresh adapter.
			adapter = new VideoGridAdapter(videoGrid, getContext());
			sectionList6.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			// Only ParseException is caught here. On a parse failure formattedEntryTime is empty.
			try {
				// videoGrid.get(0) is still the top item, so the entry time printed in the HTML
				// belongs to the video shown in the large image.
				String inputDate = videoGrid.get(0).getEntryTime();
				formattedEntryTime = formatDate(inputDate);
			} catch (ParseException e) {
				formattedEntryTime = "";
				e.printStackTrace();
			}
			try {
				// After the remove above, index 0 is the second feed item when the list had more
				// than one and hidden is false; otherwise it is the top item. On a parse failure
				// formattedUpdateTime keeps its previous value.
				String inputDate = videoList.get(0).getUpdateTime();
				formattedUpdateTime = formatDate(inputDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			embedLink2 = videoUrl;
			// videoUrl is empty when the id could not be taken from embed_code, so the iframe src
			// is then empty. The label text and entry time come first, then the title.
			embedHtml2 = "<div class='container'><div class='row'><iframe src=\"" + videoUrl + "\" style=\"width:100%; height:200px\"> </iframe><br/>" + "<strong>প্রকাশ :</strong>" + formattedEntryTime + " <br/>" + videoTitle + "<br/>" + "</div></div>";

		}

	}

	/**
	 * Fills section 5 from the musical show feed, then starts MusicVideoTask. An empty feed skips
	 * this section and goes straight to MusicVideoTask.
	 */
	public class MusicalShowTask extends AsyncTask<String, Void, Void> {
		private final int generation = loadGeneration;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			videoList = new ArrayList<VideoItem2>();

			String jsonStr = new JsonFetcher().fetchContent(params[0]);

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					JSONArray album = (JSONArray) jsonObj.get("online");

					try {

						for (int i = 0; i < album.length(); i++) {
							JSONObject c = album.getJSONObject(i);

							VideoItem2 item = new VideoItem2();
							String catId = c.getString("cat_id");
							String parentCatId = c.getString("parent_cat_id");
							String videoTitle = c.getString("video_title");
							String embedCode = c.getString("embed_code");
							String coverPhoto = c.getString("cover_photo");
							String operator = c.getString("operator");
							String entryTime = c.getString("entry_time");
							String updateTime = c.getString("update_time");
							item.setCatId(catId);
							item.setParentCatId(parentCatId);
							item.setVideoTitle(videoTitle);
							item.setEmbedCode(embedCode);
							item.setCoverPhoto(coverPhoto);
							item.setOperator(operator);
							item.setEntryTime(entryTime);
							item.setUpdateTime(updateTime);
							videoList.add(item);
							publishProgress();
						}
						return null;

					} catch (JSONException e) {
						e.printStackTrace();
						return null;
					}
				} catch (JSONException e) {
					// JSON parsing error
				}
			}
			Log.e("tag", "Couldn't get json from server.");

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Unlike MusicVideoTask, emptiness is checked separately so the chain can move on to
			// the next feed without filling this section.
			if (generation != loadGeneration || getContext() == null) {
				return;
			}
			if (videoList.isEmpty()) {
				new MusicVideoTask().execute("https://media-feed.example/json-feed/video-info/music/music-video.json");
				return;
			}
			setupMusicalShowSection();

			ArrayList<VideoItem2> videoGrid = new ArrayList<VideoItem2>();
			// Grid holds items 0 to 3 including the top one; missing indexes are caught and logged
			// one at a time.
			for (int i = 0; i < 4; i++) {
				try {
					videoGrid.add(videoList.get(i));
				} catch (Exception excCode) {
					Log.d("", "Not found");
				}
			}
			String videoUrl = "";
			coverUrl = videoList.get(0).getCoverPhoto();
			embedCode = videoList.get(0).getEmbedCode();
			try {
				// the video id follows "embed/" and ends at the next quote
				int a = embedCode.indexOf("embed") + 6;

				int b = embedCode.indexOf('"', a);
				videoUrl = "https://www.youtube.com/embed/" + embedCode.substring(a, b);

			} catch (Exception e) {
				Log.d("", e.getMessage());
			}
			RequestCreator ir = Picasso.with(context).load(coverUrl);
			ir.fit();
			ir.into(sectionImage5);
			videoTitle = videoList.get(0).getVideoTitle();
			sectionTitle5.setText(videoList.get(0).getVideoTitle());
			operator = videoList.get(0).getOperator();

			// Hiding the large image and title keeps the top item in videoList; showing them drops
			// it, unless it is the only item.
			if (!hidden) {
				if (videoList.size() > 1)
					videoList.remove(0);
				sectionImage5.setVisibility(View.VISIBLE);
				sectionTitle5.setVisibility(View.VISIBLE);
			} else {
				sectionImage5.setVisibility(View.GONE);
				sectionTitle5.setVisibility(View.GONE);
			}
			adapter = new VideoGridAdapter(videoGrid, getContext());
			sectionList5.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			try {
				String inputDate = videoGrid.get(0).getEntryTime();
				formattedEntryTime = formatDate(inputDate);
			} catch (ParseException e) {
				formattedEntryTime = "";
				e.printStackTrace();
			}
			try {
				// Reads the item now at index 0, which is the second feed item once the top one
				// was removed above.
				String inputDate = videoList.get(0).getUpdateTime();
				formattedUpdateTime = formatDate(inputDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// embedLink5 and embedHtml5 are what section 5's handlers read when the image or title
			// is clicked.
			embedLink5 = videoUrl;
			embedHtml5 = "<div class='container'><div class='row'><iframe src=\"" + videoUrl + "\" style=\"width:100%; height:200px\"> </iframe><br/>" + "<strong>প্রকাশ :</strong>" + formattedEntryTime + " <br/>" + videoTitle + "<br/>" + "</div></div>";
			// load the next section
			new MusicVideoTask().execute("https://media-feed.example/json-feed/video-info/music/music-video.json");

		}

	}

	/**
	 * Fills section 4 from its feed, then starts MusicalShowTask. An empty feed skips straight to
	 * MusicalShowTask.
	 */
	public class RGenerationTask extends AsyncTask<String, Void, Void> {
		private final int generation = loadGeneration;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			videoList = new ArrayList<VideoItem2>();

			String jsonStr = new JsonFetcher().fetchContent(params[0]);

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					JSONArray album = (JSONArray) jsonObj.get("online");

					try {

						for (int i = 0; i < album.length(); i++) {
							JSONObject c = album.getJSONObject(i);

							VideoItem2 item = new VideoItem2();
							String catId = c.getString("cat_id");
							String parentCatId = c.getString("parent_cat_id");
							String videoTitle = c.getString("video_title");
							String embedCode = c.getString("embed_code");
							String coverPhoto = c.getString("cover_photo");
							String operator = c.getString("operator");
							String entryTime = c.getString("entry_time");
							String updateTime = c.getString("update_time");
							item.setCatId(catId);
							item.setParentCatId(parentCatId);
							item.setVideoTitle(videoTitle);
							item.setEmbedCode(embedCode);
							item.setCoverPhoto(coverPhoto);
							item.setOperator(operator);
							item.setEntryTime(entryTime);
							item.setUpdateTime(updateTime);
							videoList.add(item);
							publishProgress();
						}
						return null;

					} catch (JSONException e) {
						e.printStackTrace();
						return null;
					}
				} catch (JSONException e) {
					// JSON parsing error
				}
			}
			Log.e("tag", "Couldn't get json from server.");

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// An older-chain or detached callback returns here without starting the next task,
			// which ends that chain.
			if (generation != loadGeneration || getContext() == null) {
				return;
			}
			if (videoList.isEmpty()) {
				new MusicalShowTask().execute("https://media-feed.example/json-feed/video-info/music/musical-show.json");
				return;
			}
			setupRGenerationSection();

			ArrayList<VideoItem2> videoGrid = new ArrayList<VideoItem2>();
			// Up to four items from index 0; each out-of-range index is caught and logged
			// separately.
			for (int i = 0; i < 4; i++) {
				try {
					videoGrid.add(videoList.get(i));
				} catch (Exception excCode) {
					Log.d("", "Not found");
				}
			}
			String videoUrl = "";
			coverUrl = videoList.get(0).getCoverPhoto();
			embedCode = videoList.get(0).getEmbedCode();
			try {
				// the video id follows "embed/" and ends at the next quote
				int a = embedCode.indexOf("embed") + 6;

				int b = embedCode.indexOf('"', a);
				videoUrl = "https://www.youtube.com/embed/" + embedCode.substring(a, b);

			} catch (Exception e) {
				Log.d("", e.getMessage());
			}
			// coverUrl is the top item's cover_photo, loaded into section 4's large image and
			// fitted to its bounds.
			RequestCreator ir = Picasso.with(context).load(coverUrl);
			ir.fit();
			ir.into(sectionImage4);
			videoTitle = videoList.get(0).getVideoTitle();
			sectionTitle4.setText(videoList.get(0).getVideoTitle());
			operator = videoList.get(0).getOperator();

			if (!hidden) {
				if (videoList.size() > 1)
					videoList.remove(0);
				sectionImage4.setVisibility(View.VISIBLE);
				sectionTitle4.setVisibility(View.VISIBLE);
			} else {
				sectionImage4.setVisibility(View.GONE);
				sectionTitle4.setVisibility(View.GONE);
			}
			adapter = new VideoGridAdapter(videoGrid, getContext());
			sectionList4.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			try {
				String inputDate = videoGrid.get(0).getEntryTime();
				formattedEntryTime = formatDate(inputDate);
			} catch (ParseException e) {
				formattedEntryTime = "";
				e.printStackTrace();
			}
			try {
				String inputDate = videoList.get(0).getUpdateTime();
				formattedUpdateTime = formatDate(inputDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Section 4's handlers read these two fields at click time, so they always get the
			// latest values built here.
			embedLink4 = videoUrl;
			embedHtml4 = "<div class='container'><div class='row'><iframe src=\"" + videoUrl + "\" style=\"width:100%; height:200px\"> </iframe><br/>" + "<strong>প্রকাশ :</strong>" + formattedEntryTime + " <br/>" + videoTitle + "<br/>" + "</div></div>";
			// load the next section
			new MusicalShowTask().execute("https://media-feed.example/json-feed/video-info/music/musical-show.json");

		}

	}

	/**
	 * Fills section 3 from the music station feed, then starts RGenerationTask. It hides the
	 * loading spinner whether or not its feed had items.
	 */
	public class RMusicStationTask extends AsyncTask<String, Void, Void> {
		private final int generation = loadGeneration;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			videoList = new ArrayList<VideoItem2>();

			String jsonStr = new JsonFetcher().fetchContent(params[0]);

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					JSONArray album = (JSONArray) jsonObj.get("online");

					try {

						for (int i = 0; i < album.length(); i++) {
							JSONObject c = album.getJSONObject(i);

							VideoItem2 item = new VideoItem2();
							String catId = c.getString("cat_id");
							String parentCatId = c.getString("parent_cat_id");
							String videoTitle = c.getString("video_title");
							String embedCode = c.getString("embed_code");
							String coverPhoto = c.getString("cover_photo");
							String operator = c.getString("operator");
							String entryTime = c.getString("entry_time");
							String updateTime = c.getString("update_time");
							item.setCatId(catId);
							item.setParentCatId(parentCatId);
							item.setVideoTitle(videoTitle);
							item.setEmbedCode(embedCode);
							item.setCoverPhoto(coverPhoto);
							item.setOperator(operator);
							item.setEntryTime(entryTime);
							item.setUpdateTime(updateTime);
							videoList.add(item);
							publishProgress();
						}
						return null;

					} catch (JSONException e) {
						e.printStackTrace();
						return null;
					}
				} catch (JSONException e) {
					// JSON parsing error
				}
			}
			Log.e("tag", "Couldn't get json from server.");

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// If this check fails, the spinner is not hidden here and the chain stops.
			if (generation != loadGeneration || getContext() == null) {
				return;
			}
			if (videoList.isEmpty()) {
				// Hides the spinner before moving on, so the wait ends even when this section has
				// nothing to show.
				loadingSpinner.setVisibility(View.GONE);
				new RGenerationTask().execute("https://media-feed.example/json-feed/video-info/music/r-generation.json");
				return;
			}
			setupRMusicStationSection();

			ArrayList<VideoItem2> videoGrid = new ArrayList<VideoItem2>();
			// Up to four items from index 0; each out-of-range index is caught and logged
			// separately.
			for (int i = 0; i < 4; i++) {
				try {
					videoGrid.add(videoList.get(i));
				} catch (Exception excCode) {
					Log.d("", "Not found");
				}
			}
			String videoUrl = "";
			coverUrl = videoList.get(0).getCoverPhoto();
			embedCode = videoList.get(0).getEmbedCode();
			try {
				// the video id follows "embed/" and ends at the next quote
				int a = embedCode.indexOf("embed") + 6;

				int b = embedCode.indexOf('"', a);
				videoUrl = "https://www.youtube.com/embed/" + embedCode.substring(a, b);

			} catch (Exception e) {
				Log.d("", e.getMessage());
			}
			RequestCreator ir = Picasso.with(context).load(coverUrl);
			ir.fit();
			ir.into(sectionImage3);
			videoTitle = videoList.get(0).getVideoTitle();
			sectionTitle3.setText(videoList.get(0).getVideoTitle());
			operator = videoList.get(0).getOperator();

			if (!hidden) {
				if (videoList.size() > 1)
					videoList.remove(0);
				sectionImage3.setVisibility(View.VISIBLE);
				sectionTitle3.setVisibility(View.VISIBLE);
			} else {
				sectionImage3.setVisibility(View.GONE);
				sectionTitle3.setVisibility(View.GONE);
			}
			// Section 3's grid gets a new adapter over videoGrid; the shared adapter field now
			// points to it.
			adapter = new VideoGridAdapter(videoGrid, getContext());
			sectionList3.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			try {
				String inputDate = videoGrid.get(0).getEntryTime();
				formattedEntryTime = formatDate(inputDate);
			} catch (ParseException e) {
				formattedEntryTime = "";
				e.printStackTrace();
			}
			try {
				String inputDate = videoList.get(0).getUpdateTime();
				formattedUpdateTime = formatDate(inputDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Section 3's handlers read embedLink3 and embedHtml3 at click time.
			embedLink3 = videoUrl;
			embedHtml3 = "<div class='container'><div class='row'><iframe src=\"" + videoUrl + "\" style=\"width:100%; height:200px\"> </iframe><br/>" + "<strong>প্রকাশ :</strong>" + formattedEntryTime + " <br/>" + videoTitle + "<br/>" + "</div></div>";
			// Reached only after the first three sections were processed in this chain, so the
			// spinner covers at most those three loads.
			loadingSpinner.setVisibility(View.GONE);
			// load the next section
			new RGenerationTask().execute("https://media-feed.example/json-feed/video-info/music/r-generation.json");

		}

	}

	/**
	 * Fills section 2 from the folk feed and writes embedHtml6 and embedLink6, then starts
	 * RMusicStationTask. An empty feed hides the spinner and skips straight to RMusicStationTask.
	 */
	public class FolkStationTask extends AsyncTask<String, Void, Void> {
		private final int generation = loadGeneration;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			videoList = new ArrayList<VideoItem2>();

			String jsonStr = new JsonFetcher().fetchContent(params[0]);

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					JSONArray album = (JSONArray) jsonObj.get("online");

					try {

						for (int i = 0; i < album.length(); i++) {
							JSONObject c = album.getJSONObject(i);

							VideoItem2 item = new VideoItem2();
							String catId = c.getString("cat_id");
							String parentCatId = c.getString("parent_cat_id");
							String videoTitle = c.getString("video_title");
							String embedCode = c.getString("embed_code");
							String coverPhoto = c.getString("cover_photo");
							String operator = c.getString("operator");
							String entryTime = c.getString("entry_time");
							String updateTime = c.getString("update_time");
							item.setCatId(catId);
							item.setParentCatId(parentCatId);
							item.setVideoTitle(videoTitle);
							item.setEmbedCode(embedCode);
							item.setCoverPhoto(coverPhoto);
							item.setOperator(operator);
							item.setEntryTime(entryTime);
							item.setUpdateTime(updateTime);
							videoList.add(item);
							publishProgress();
						}
						return null;

					} catch (JSONException e) {
						e.printStackTrace();
						return null;
					}
				} catch (JSONException e) {
					// JSON parsing error
				}
			}
			Log.e("tag", "Couldn't get json from server.");

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// An older-chain or detached callback returns without starting RMusicStationTask,
			// which ends that chain.
			if (generation != loadGeneration || getContext() == null) {
				return;
			}
			if (videoList.isEmpty()) {
				loadingSpinner.setVisibility(View.GONE);
				new RMusicStationTask().execute("https://media-feed.example/json-feed/video-info/music/music-station.json");
				return;
			}
			setupFolkStationSection();

			ArrayList<VideoItem2> videoGrid = new ArrayList<VideoItem2>();
			// Up to four items from index 0; each out-of-range index is caught and logged
			// separately.
			for (int i = 0; i < 4; i++) {
				try {
					videoGrid.add(videoList.get(i));
				} catch (Exception excCode) {
					Log.d("", "Not found");
				}
			}
			String videoUrl = "";
			coverUrl = videoList.get(0).getCoverPhoto();
			embedCode = videoList.get(0).getEmbedCode();
			try {
				// the video id follows "embed/" and ends at the next quote
				int a = embedCode.indexOf("embed") + 6;

				int b = embedCode.indexOf('"', a);
				videoUrl = "https://www.youtube.com/embed/" + embedCode.substring(a, b);

			} catch (Exception e) {
				Log.d("", e.getMessage());
			}
			// The cover goes into sectionImage2, the large image of section 2.
			RequestCreator ir = Picasso.with(context).load(coverUrl);
			ir.fit();
			ir.into(sectionImage2);
			videoTitle = videoList.get(0).getVideoTitle();
			sectionTitle2.setText(videoList.get(0).getVideoTitle());
			operator = videoList.get(0).getOperator();

			if (!hidden) {
				if (videoList.size() > 1)
					videoList.remove(0);
				sectionImage2.setVisibility(View.VISIBLE);
				sectionTitle2.setVisibility(View.VISIBLE);
			} else {
				sectionImage2.setVisibility(View.GONE);
				sectionTitle2.setVisibility(View.GONE);
			}
			adapter = new VideoGridAdapter(videoGrid, getContext());
			sectionList2.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			try {
				String inputDate = videoGrid.get(0).getEntryTime();
				formattedEntryTime = formatDate(inputDate);
			} catch (ParseException e) {
				formattedEntryTime = "";
				e.printStackTrace();
			}
			try {
				String inputDate = videoList.get(0).getUpdateTime();
				formattedUpdateTime = formatDate(inputDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Written to embedLink6 and embedHtml6, which setupFolkStationSection's handlers for
			// section 2 read.
			embedLink6 = videoUrl;
			embedHtml6 = "<div class='container'><div class='row'><iframe src=\"" + videoUrl + "\" style=\"width:100%; height:200px\"> </iframe><br/>" + "<strong>প্রকাশ :</strong>" + formattedEntryTime + " <br/>" + videoTitle + "<br/>" + "</div></div>";
			// load the next section
			new RMusicStationTask().execute("https://media-feed.example/json-feed/video-info/music/music-station.json");

		}

	}

	/**
	 * First task of the chain. It fills section 1, whose grid and click handlers
	 * setupSpecialMusicSection already set up, then starts FolkStationTask. Building one bumps
	 * loadGeneration, so any tasks still running from an earlier chain stop at their own checks.
	 */
	public class SpecialMusicTask extends AsyncTask<String, Void, Void> {
		// Each new first task starts a new chain. Tasks of an older chain stop in onPostExecute.
		private final int generation = ++loadGeneration;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner spins without a fixed progress value until a later task hides it.
			loadingSpinner.setIndeterminate(true);
			loadingSpinner.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {
			videoList = new ArrayList<VideoItem2>();

			String jsonStr = new JsonFetcher().fetchContent(params[0]);

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					JSONArray album = (JSONArray) jsonObj.get("online");

					try {

						for (int i = 0; i < album.length(); i++) {
							JSONObject c = album.getJSONObject(i);

							VideoItem2 item = new VideoItem2();
							String catId = c.getString("cat_id");
							String parentCatId = c.getString("parent_cat_id");
							String videoTitle = c.getString("video_title");
							String embedCode = c.getString("embed_code");
							String coverPhoto = c.getString("cover_photo");
							String operator = c.getString("operator");
							String entryTime = c.getString("entry_time");
							String updateTime = c.getString("update_time");
							item.setCatId(catId);
							item.setParentCatId(parentCatId);
							item.setVideoTitle(videoTitle);
							item.setEmbedCode(embedCode);
							item.setCoverPhoto(coverPhoto);
							item.setOperator(operator);
							item.setEntryTime(entryTime);
							item.setUpdateTime(updateTime);
							videoList.add(item);
							publishProgress();
						}
						return null;

					} catch (JSONException e) {
						e.printStackTrace();
						return null;
					}
				} catch (JSONException e) {
					// JSON parsing error
				}
			}
			Log.e("tag", "Couldn't get json from server.");

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// An outdated or detached callback leaves the pull-to-refresh indicator alone; the
			// newer chain's SpecialMusicTask will stop it.
			if (generation != loadGeneration || getContext() == null) {
				return;
			}
			((SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh)).setRefreshing(false);
			// The refresh indicator has already stopped above, so an empty feed only has to hide
			// the spinner and hand over to FolkStationTask.
			if (videoList.isEmpty()) {
				loadingSpinner.setVisibility(View.GONE);
				new FolkStationTask().execute("https://media-feed.example/json-feed/video-info/music/folk-station.json");
				return;
			}

			// No setup call is made here, unlike the other tasks, because section 1's list was set
			// up in onCreateView.
			ArrayList<VideoItem2> videoGrid = new ArrayList<VideoItem2>();
			// Up to four items from index 0; each out-of-range index is caught and logged
			// separately.
			for (int i = 0; i < 4; i++) {
				try {
					videoGrid.add(videoList.get(i));
				} catch (Exception excCode) {
					Log.d("", "Not found");
				}
			}
			String videoUrl = "";
			coverUrl = videoList.get(0).getCoverPhoto();
			embedCode = videoList.get(0).getEmbedCode();
			try {
				// the video id follows "embed/" and ends at the next quote
				int a = embedCode.indexOf("embed") + 6;

				int b = embedCode.indexOf('"', a);
				videoUrl = "https://www.youtube.com/embed/" + embedCode.substring(a, b);

			} catch (Exception e) {
				Log.d("", e.getMessage());
			}
			RequestCreator ir = Picasso.with(context).load(coverUrl);
			ir.fit();

			ir.into(sectionImage1);
			videoTitle = videoList.get(0).getVideoTitle();
			sectionTitle1.setText(videoList.get(0).getVideoTitle());
			operator = videoList.get(0).getOperator();

			// Hiding the large image and title keeps the top item in videoList; showing them drops
			// it, unless it is the only item.
			if (!hidden) {
				if (videoList.size() > 1)
					videoList.remove(0);
				sectionImage1.setVisibility(View.VISIBLE);
				sectionTitle1.setVisibility(View.VISIBLE);
			} else {
				sectionImage1.setVisibility(View.GONE);
				sectionTitle1.setVisibility(View.GONE);
			}
			adapter = new VideoGridAdapter(videoGrid, getContext());
			sectionList1.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			try {
				String inputDate = videoGrid.get(0).getEntryTime();
				formattedEntryTime = formatDate(inputDate);
				// Only section 1 converts the entry time's digits. The other five sections show
				// the formatDate output as it is.
				formattedEntryTime = toBengaliDigits(formattedEntryTime);
			} catch (ParseException e) {
				formattedEntryTime = "";
				e.printStackTrace();
			}
			try {
				// Reads the item now at index 0, which is the second feed item once the top one
				// was removed above.
				String inputDate = videoList.get(0).getUpdateTime();
				formattedUpdateTime = formatDate(inputDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			embedLink1 = videoUrl;
			// Section 1's handlers read this HTML and embedLink1 at click time, so a refresh
			// changes what a later click opens.
			embedHtml1 = "<div class='container'><div class='row'><iframe src=\"" + videoUrl + "\" style=\"width:100%; height:200px\"> </iframe><br/>" + "<strong>প্রকাশ :</strong>" + formattedEntryTime + " <br/>" + videoTitle + "<br/>" + "</div></div>";
			// load the next section
			new FolkStationTask().execute("https://media-feed.example/json-feed/video-info/music/folk-station.json");

		}

	}

	/**
	 * Swaps each ASCII digit for the matching Bengali digit and leaves all other characters alone,
	 * so "13:05" becomes "১৩:০৫". The order of replacements does not matter, since no Bengali
	 * digit contains an ASCII digit. A null argument throws NullPointerException.
	 */
	public String toBengaliDigits(String str) {
		return str.replace("0", "০").replace("1", "১").replace("2", "২").replace("3", "৩").replace("4", "৪").replace("5", "৫").replace("6", "৬").replace("7", "৭").replace("8", "৮").replace("9", "৯");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(
				R.layout.fragment_video_music, container, false);
		// Kept in a field so Picasso in the task callbacks and clearCache in the refresh listener
		// use the context taken here.
		context = getContext();


		// Each onCreateView replaces the section view references that the task callbacks write to.
		loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);
		sectionImage1 = (ImageView) rootView.findViewById(R.id.topVideo);
		sectionTitle1 = (TextView) rootView.findViewById(R.id.titleText);
		TextView titleHeader1 = (TextView) rootView.findViewById(R.id.textHeader);

		sectionImage2 = (ImageView) rootView.findViewById(R.id.topVideo1);
		sectionTitle2 = (TextView) rootView.findViewById(R.id.titleText1);
		TextView titleHeader2 = (TextView) rootView.findViewById(R.id.textHeader1);

		sectionImage3 = (ImageView) rootView.findViewById(R.id.topVideo2);
		sectionTitle3 = (TextView) rootView.findViewById(R.id.titleText2);
		TextView titleHeader3 = (TextView) rootView.findViewById(R.id.textHeader2);

		sectionImage3 = (ImageView) rootView.findViewById(R.id.topVideo2);
		sectionTitle3 = (TextView) rootView.findViewById(R.id.titleText2);
		titleHeader3 = (TextView) rootView.findViewById(R.id.textHeader2);

		sectionImage4 = (ImageView) rootView.findViewById(R.id.topVideo3);
		sectionTitle4 = (TextView) rootView.findViewById(R.id.titleText3);
		TextView titleHeader4 = (TextView) rootView.findViewById(R.id.textHeader3);

		sectionImage5 = (ImageView) rootView.findViewById(R.id.topVideo4);
		sectionTitle5 = (TextView) rootView.findViewById(R.id.titleText4);
		TextView titleHeader5 = (TextView) rootView.findViewById(R.id.textHeader4);

		sectionImage6 = (ImageView) rootView.findViewById(R.id.topVideo5);
		sectionTitle6 = (TextView) rootView.findViewById(R.id.titleText5);
		TextView titleHeader6 = (TextView) rootView.findViewById(R.id.textHeader5);

		// The scroll-to-top work is posted to the scroll view's queue, so it runs on the main
		// thread after the click returns. fling(0) is issued before smoothScrollTo(0, 0) animates
		// back to the top.
		scrollView = (NestedScrollView) rootView.findViewById(R.id.nestedScrollView);
		scrollToTopButton = (Button)rootView.findViewById(R.id.scrollToTop);
		scrollToTopButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.fling(0);
						scrollView.smoothScrollTo(0, 0);
					}
				});
			}
		});

		// Declared final so the anonymous refresh listener can call setRefreshing on it.
		final SwipeRefreshLayout swipeRefresh = rootView.findViewById(R.id.pullToRefresh);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh clears the cache and reruns the chain from the first section. The
				// indicator is hidden when SpecialMusicTask's data comes back.
				clearCache(context);
				swipeRefresh.setRefreshing(true);
				// The new SpecialMusicTask raises loadGeneration, so tasks still running from the
				// earlier chain return early and start nothing.
				new SpecialMusicTask().execute("https://media-feed.example/json-feed/video-info/music/special-music.json");
			}
		});

		// Must run after the lookups above, since it reads rootView and adds handlers to
		// sectionImage1 and sectionTitle1. It also starts the first load, so every new view
		// triggers a full chain.
		setupSpecialMusicSection();

		return rootView;
	}

}
