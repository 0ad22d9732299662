package norvirio.apps.rtvonline;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.mcc.RTV.R;

import java.util.ArrayList;

//Implementing filterable

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> implements Filterable {

	/**
	 * After a filter runs, items points at the filtered list; every filter searches allItems,
	 * the original list.
	 */
	private ArrayList<VideoItem> items, filteredItems, allItems;
	private Context context;
	private String logoUrl;

	//Constructor of this class
	public GalleryAdapter(ArrayList<VideoItem> heroes, Context context) {
		super();
		// Getting all items
		this.items = heroes;
		this.allItems = heroes;
		this.context = context;
		logoUrl = "file:///android_res/drawable/company_credit_logo.png";
		String imageUrl = String.format("<img src=\"%s\" />", logoUrl);
	}

	@Override
	public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		//Creating the view
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout_gallery, parent, false);
		return new GalleryViewHolder(v);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	//Filter method
	@Override
	public Filter getFilter() {

		return new Filter() {

			//Performing Filtering operation
			@Override
			protected FilterResults performFiltering(CharSequence charSequence) {

				//Getting the filtivity value
				String filtivity = charSequence.toString();

				//If the filtivity string is empty it will return all heroes
				if (filtivity.isEmpty()) {
					// An empty query returns all the original items.
					filteredItems = allItems;
				} else {

					//Creating new item list for filtered items
					ArrayList<VideoItem> filteredList = new ArrayList<>();


					//Looping throw all item of hero to find any item matching with the filter
					//Adding item to the filtered list
					for (VideoItem videoItem : allItems) {
						String CP = videoItem.getSearchText();
						// Both the item text and the query are lowercased, so "abc" and "ABC"
						// both match "ABC".
						if (CP.toLowerCase().contains(filtivity.toLowerCase())) {
							filteredList.add(videoItem);
						}
					}

					filteredItems = filteredList;
				}

				//Creating Filter Results Object
				FilterResults filterResults = new FilterResults();
				// added filtered items
				filterResults.values = filteredItems;

				return filterResults;
			}

			//Publishing the filtered results
			@Override
			protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

				// filtered items are added to the filtered list
				filteredItems = (ArrayList<VideoItem>) filterResults.values;

				//Refreshing the list
				items = filteredItems;
				notifyDataSetChanged();
			}
		};
	}

	// View holder for databinding
	@Override
	public void onBindViewHolder(GalleryViewHolder holder, final int i) {
		//Getting the current item's object
		TextView nameTV = holder.nameText;
		TextView versionCP_TV = holder.versionText;
		ImageView photoIV = holder.thumbImage;

		nameTV.setText(items.get(i).getCoverPhoto());
		String updateTime = items.get(i).getUpdateTime();
		String embedCode = items.get(i).getEmbedUrl();
		String photoUrl = items.get(i).getRelatedItems().get(0);
		String parentCatId = items.get(i).getParentCategoryId();

		//Photo downloading
		photoUrl = photoUrl.replace("http://", "https://");

		try {
			Picasso imageLoader = null;
			imageLoader.with(context).load(photoUrl).into(photoIV);
		} catch (Exception e) {
		}

		//item click handler
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The related list and cover photo are also stored in AppState's static fields
				// before the activity starts. The list is passed as the "aal" extra as well.
				ArrayList<String> relatedItems = AppState.albumPhotos = items.get(i).getRelatedItems();
				String coverPhoto = AppState.albumTitle = items.get(i).getCoverPhoto();

				Intent videoDetailsIntent = new Intent(context, GalleryDetailActivity.class);
				videoDetailsIntent.putExtra("aal", relatedItems);

				// A failed start is only logged, and the click does nothing visible.
				try {
					v.getContext().startActivity(videoDetailsIntent);
				} catch (Exception e) {
					Log.d("msg", e.getMessage());
				}
			}
		});

	}

	public static class GalleryViewHolder extends RecyclerView.ViewHolder {
		TextView nameText;
		TextView versionText;
		ImageView thumbImage;

		public GalleryViewHolder(View itemView) {
			super(itemView);

			//Initializing text view and imageview
			nameText = (TextView) itemView.findViewById(R.id.textViewName);
			versionText = (TextView) itemView.findViewById(R.id.textViewVersion);
			thumbImage = (ImageView) itemView.findViewById(R.id.imageView);
		}
	}
}
