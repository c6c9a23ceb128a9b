/*
 * Shows mail alerts in the shared item_alerte layout, each with its name and, when the count map
 * has an entry for the alert's mail id, a number of offers followed by a label. Row selection goes
 * through the adapter's own touch handler rather than a ListView click. Each row's item layout
 * carries its position as a tag, turns grey on press and resets on release or cancel, and a
 * release reports the position to the ListAlertMailListener.
 */
package com.lorvotra.careers.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvotra.careers.R;
import com.lorvotra.careers.bean.Alert;

import java.util.List;
import java.util.Map;

public class ListAlertMailAdapter extends BaseAdapter implements View.OnTouchListener {

	private Context context;
	private List<Alert> alertMailList;
	private Map<String, String> nbOffreAlerts;
	private ListAlertMailListener listener;

	public ListAlertMailAdapter(Context context, List<Alert> list, Map<String, String> nbOffreAlerts, ListAlertMailListener listener) {
		this.context = context;
		this.alertMailList = list;
		this.nbOffreAlerts = nbOffreAlerts;
		this.listener = listener;
	}

	/**
	 * Liste appelant cet adapter
	 * 
	 */
	public interface ListAlertMailListener {
		public void onItemSelect(int postion);
	}

	@Override
	public int getCount() {

		// A null list is treated as empty.
		return alertMailList != null ? alertMailList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position past the end yields null; getView then leaves the row's texts as they were.
		return alertMailList != null && alertMailList.size() > position ? alertMailList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Alert alerte = (Alert) getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_alerte, null);
		}

		LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
		LinearLayout pushLayout = (LinearLayout) convertView.findViewById(R.id.pushLayout);
		// The push settings section of the shared layout is always hidden for mail alerts.
		pushLayout.setVisibility(LinearLayout.GONE);

		if (alerte != null) {
			TextView titreText = (TextView) convertView.findViewById(R.id.titreText);
			titreText.setText(alerte.getNom());
			TextView nbOffreText = (TextView) convertView.findViewById(R.id.nbOffreText);
			String nbOffre = null;
			if (nbOffreAlerts != null) {
				nbOffre = nbOffreAlerts.get(alerte.getIdAlerteMail());
			}
			// With no map, or no entry for this id, the count is hidden as INVISIBLE, so it still
			// takes its space.
			if (nbOffre == null) {
				nbOffreText.setVisibility(TextView.INVISIBLE);
			} else {
				nbOffreText.setVisibility(TextView.VISIBLE);
				nbOffreText.setText(nbOffre + " " + context.getResources().getString(R.string.home_offre));

			}
		}

		// The tag is set on every bind because recycled rows move between positions; onTouch reads
		// it back as the position.
		itemLayout.setTag(Integer.valueOf(position));
		itemLayout.setOnTouchListener(this);

		return convertView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only views tagged with an Integer are handled, and v is itself the item layout, so the
		// lookup returns v. The method returns true in every case, so it consumes every touch on
		// the row.
		if (v.getTag() != null && v.getTag() instanceof Integer) {
			final int tag = (Integer) v.getTag();
			final LinearLayout itemLayout = (LinearLayout) v.findViewById(R.id.itemLayout);

			int action = event.getAction();

			if (action == MotionEvent.ACTION_DOWN) {
				itemLayout.setBackgroundResource(R.color.offre_gris);
			} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
				itemLayout.setBackgroundResource(R.color.home_transparent);
			}
			// Selection is reported only on ACTION_UP, so a cancelled gesture just clears the
			// highlight.
			if (action == MotionEvent.ACTION_UP) {
				if (listener != null) {
					listener.onItemSelect(tag);
				}
			}

		}
		return true;
	}

}
