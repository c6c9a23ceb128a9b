/*
 * Binds each EventsAgenda to a row of item_agenda_mois, showing its start day, a short month name,
 * the year and the title, with recycled rows reusing a ViewHolderItem from the view tag. Only
 * events with non-empty text show the indicator image and react to taps. A tap turns the list
 * position into an index counted among the text-bearing events alone and passes that index to the
 * ListEventsListener.
 */
package com.lorvotra.careers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvotra.careers.R;
import com.lorvotra.careers.bean.EventsAgenda;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ListAgendaMoisAdapter extends ArrayAdapter<EventsAgenda> {

	int idLayout = R.layout.item_agenda_mois;
	ListEventsListener listener;
	Context context;

	public ListAgendaMoisAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;

	}

	public void setListener(ListEventsListener listener) {
		this.listener = listener;
	}

	public interface ListEventsListener {
		/**
		 * 
		 * @param position
		 *            Position de l'événement dans la listView
		 */
		public void clickEvent(final int position);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolderItem m_ViewHolderItem;
		// inflate la vue de l'item si besoin
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(idLayout, null);
			// creation du cache
			m_ViewHolderItem = new ViewHolderItem();
			// stockage des composants à metre en cahce
			m_ViewHolderItem.imgView = (ImageView) convertView.findViewById(R.id.imgViewItem);
			m_ViewHolderItem.textJoursItem = (TextView) convertView.findViewById(R.id.textJoursItem);
			m_ViewHolderItem.textMoisItem = (TextView) convertView.findViewById(R.id.textMoisItem);
			m_ViewHolderItem.textAnneeItem = (TextView) convertView.findViewById(R.id.textAnneeItem);
			m_ViewHolderItem.textItem = (TextView) convertView.findViewById(R.id.textItem);
			m_ViewHolderItem.layoutButton = (RelativeLayout) convertView.findViewById(R.id.layoutButton);
			// sauvegarder le cache
			convertView.setTag(m_ViewHolderItem);

		} else {
			// recuperer le cache
			m_ViewHolderItem = (ViewHolderItem) convertView.getTag();
		}

		EventsAgenda event = getItem(position);
		if (event != null) {
			m_ViewHolderItem.textJoursItem.setText(event.getStartDateJours());
			// The same "MMM" formatter, in the default locale, parses the stored month and formats
			// it back, so the month is normalised to that locale's short month name. If parsing
			// fails, the stack trace is printed and the month view keeps whatever text it already
			// had.
			SimpleDateFormat outputFormat = new SimpleDateFormat("MMM");
			try {
				m_ViewHolderItem.textMoisItem.setText(outputFormat.format(outputFormat.parse(event.getStartDateMois())));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			m_ViewHolderItem.textAnneeItem.setText(event.getStartDateAnnee());
			m_ViewHolderItem.textItem.setText(event.getTitle());

			// Null text and empty text are both treated as "no text", here and in the index count
			// below.
			if (event.getText() != null && event.getText().length() != 0) {
				m_ViewHolderItem.imgView.setVisibility(View.VISIBLE);
				m_ViewHolderItem.layoutButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							// la page de l'événement ne compte que les événements qui ont un texte
							int active = 0;
							// The count is made at tap time from the current items. For example,
							// if rows 0 and 2 have text and row 1 has none, tapping row 2 counts
							// only row 0 and sends 1.
							for (int i = 0; i < position; i++) {
								if (getItem(i).getText() != null && getItem(i).getText().length() != 0) active++;
							}
							listener.clickEvent(active);
						}
					}
				});
			} else {
				// INVISIBLE keeps the image's space in the layout. Clearing the click listener
				// stops a recycled row from keeping the handler of an earlier event.
				m_ViewHolderItem.imgView.setVisibility(View.INVISIBLE);
				m_ViewHolderItem.layoutButton.setOnClickListener(null);
			}

		}

		return convertView;
	}

	static class ViewHolderItem {
		TextView textJoursItem;
		TextView textMoisItem;
		TextView textAnneeItem;
		TextView textItem;
		RelativeLayout layoutButton;
		ImageView imgView;
	}

}
