/*
 * Binds a paged list of job offers from the shared OffreManager to a list view and appends extra
 * navigation rows. getCount adds one trailing row when more offers can load and loading is not
 * hidden, and one more when the current block is above zero. getView draws any position that has
 * no offer as a navigation row: at position 0 a previous-page button, otherwise either a progress
 * row that asks the listener for more offers or a next-page button. Offer rows carry their
 * position as a tag and this adapter as touch listener, which tints the row and reports the
 * selection on release. Navigation buttons carry tag 0 or 1, and onClick turns that into a
 * previous-page or next-page callback.
 */
package com.lorvotra.careers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvotra.careers.R;
import com.lorvotra.careers.adapter.listener.ListOffreListener;
import com.lorvotra.careers.bean.Offre;
import com.lorvotra.careers.singleton.FavorisManager;
import com.lorvotra.careers.singleton.OffreManager;
import com.teldatec.utils.widget.TextViewTypeface;

public class ListOffreAdapter extends BaseAdapter implements View.OnTouchListener, View.OnClickListener {

	/**
	 * The offer list, counts and paging state all live in this shared singleton, so the adapter
	 * keeps no copy of its own.
	 */
	private OffreManager manager = OffreManager.getInstance();
	private Context context;
	private ListOffreListener listener;
	/**
	 * When true, getCount leaves out the trailing load row even if the manager can load more.
	 */
	private boolean hideLoad;
	
	public ListOffreAdapter(Context context, ListOffreListener listener) {
		super();
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Notifying forces the list to ask getCount again, so the load row appears or disappears at
	 * once.
	 */
	public void refreshLoad(boolean b) {
		hideLoad = b;
		this.notifyDataSetChanged();
    }
	
	@Override
	public int getCount() {
		// Example: 20 offers, more can load, hideLoad false and current block 2 give 20 + 1 + 1 =
		// 22 rows.
		int res = manager.getListeSize();
		if (manager.canLoadMore() && !hideLoad)
			res++;
		if (manager.getCurrentBlock() > 0)
			res++;
		return res;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the extra navigation rows.
		return manager.getOffreAtIndex(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both row kinds share one layout, so every branch below must set the visibility of each
		// part again.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_offre_resultat, null);
		}
		
		LinearLayout itemLayout = (LinearLayout)convertView.findViewById(R.id.itemLayout);
		LinearLayout loadLayout = (LinearLayout)convertView.findViewById(R.id.loadLayout);
		
		// A null result marks a navigation row and selects the else branch.
		Offre offre = manager.getOffreAtIndex(position);
		
		if (offre != null){
			itemLayout.setVisibility(View.VISIBLE);
			loadLayout.setVisibility(View.GONE);
			
			TextViewTypeface posteText = (TextViewTypeface) convertView.findViewById(R.id.posteText);
			posteText.setText(offre.getTitre());
			posteText.setBold(true);
			TextViewTypeface infoPosteText = (TextViewTypeface) convertView.findViewById(R.id.infoPosteText);
			infoPosteText.setText(offre.getInfos());
			infoPosteText.setBold(false);
			
			ImageView iconeFavori = (ImageView)convertView.findViewById(R.id.iconeFavori);
			if (FavorisManager.getInstance().isOfferInFavoris(context, offre))
			   iconeFavori.setVisibility(View.VISIBLE);
			else 
			   iconeFavori.setVisibility(View.GONE);

            if (manager.isInAlreadySeenOffers(context, offre.getId(), offre.getReference()))
                itemLayout.setBackgroundResource(R.color.offre_gris);
            else
                itemLayout.setBackgroundResource(R.color.home_transparent);
			
			// onTouch reads this position back to fetch the offer and report the selection.
			convertView.setTag(position);
			convertView.setOnTouchListener(this);
		}else{
			// Une ligne d'offre recyclée n'ouvre plus son ancienne offre
			convertView.setOnTouchListener(null);
			LinearLayout prevButton = (LinearLayout) convertView.findViewById(R.id.prevButton);
			LinearLayout nextButton = (LinearLayout) convertView.findViewById(R.id.nextButton);
			LinearLayout loadProgress = (LinearLayout) convertView.findViewById(R.id.loadProgress);
			
			prevButton.setOnClickListener(this);
			// onClick uses tag 0 for previous and any other integer for next.
			prevButton.setTag(0);
			nextButton.setOnClickListener(this);
			nextButton.setTag(1);
			
			// A navigation row at the top of the list shows only the previous-page button.
			if (position == 0){

				prevButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.GONE);
				loadProgress.setVisibility(View.GONE);
			}else{

				// While the current page still has offers to fetch, the row shows progress and
				// calls onLoadNext on each render of this row.
				if (manager.canLoadMoreInCurrentPage()){
					
					prevButton.setVisibility(View.GONE);
					nextButton.setVisibility(View.GONE);
					loadProgress.setVisibility(View.VISIBLE);

					if (listener != null)
						listener.onLoadNext();
				}else{
					prevButton.setVisibility(View.GONE);
					nextButton.setVisibility(View.VISIBLE);
					loadProgress.setVisibility(View.GONE);
				}
			}
			// Hides the offer part that a recycled offer row may still show.
			itemLayout.setVisibility(View.GONE);
			loadLayout.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only offer rows get this listener, and their tag is always an Integer position.
		if (v.getTag() != null){
			if (v.getTag() instanceof Integer) {

				int i = (Integer)v.getTag();
				Offre offre = manager.getOffreAtIndex(i);
				
				LinearLayout itemLayout = (LinearLayout)v.findViewById(R.id.itemLayout);
				
				int action = event.getAction();
				// On press, seen offers turn dark blue and unseen ones turn grey.
				if (action == MotionEvent.ACTION_DOWN) {
					
					TextViewTypeface posteText = (TextViewTypeface) v.findViewById(R.id.posteText);
					TextViewTypeface infoPosteText = (TextViewTypeface) v.findViewById(R.id.infoPosteText);
					
					if (offre != null && manager.isInAlreadySeenOffers(context, offre.getId(), offre.getReference())) {
						itemLayout.setBackgroundResource(R.color.offre_darkblue_pressed);
					} else
						itemLayout.setBackgroundResource(R.color.offre_gris);
					
				}else if ((action == MotionEvent.ACTION_CANCEL) || (action == MotionEvent.ACTION_UP)) {

					TextViewTypeface posteText = (TextViewTypeface) v.findViewById(R.id.posteText);
					TextViewTypeface infoPosteText = (TextViewTypeface) v.findViewById(R.id.infoPosteText);
					
					// On release or cancel, the row goes back to the resting colour getView uses:
					// grey if seen, transparent if not.
					if (offre != null && manager.isInAlreadySeenOffers(context, offre.getId(), offre.getReference()))
						itemLayout.setBackgroundResource(R.color.offre_gris);
					else
						itemLayout.setBackgroundResource(R.color.home_transparent);
					
				}
				
				// Selection fires only on ACTION_UP, so a cancelled gesture restores the colour
				// without opening the offer.
				if (action == MotionEvent.ACTION_UP) {
					if (listener != null){
						int position = (Integer)v.getTag();
						listener.onOffreSelected(position);
					}
				}
				
			}
		}
		// Returning true consumes every event, so the row's own touch and click handling never
		// runs.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null){
			if (v.getTag() instanceof Integer) {
				int i = (Integer)v.getTag();
				// Tag 0 is the previous-page button; every other tag counts as next-page.
				if (i == 0) {
					if (listener != null)
						listener.onLoadPrevPage();
				}else{
					if (listener != null)
						listener.onLoadNextPage();
				}
			}
		}
	}
}
