/*
 * Binds each Agenda period to one row of the item_agenda layout, reusing recycled rows through a
 * ViewHolderItem kept in the view tag. The row text is the formatted period with its first letter
 * capitalised, followed by a "no event" label when the period holds no events. Only periods that
 * have events get the indicator image and a click handler, which forwards the row position to the
 * AgendaListener.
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
import com.lorvotra.careers.bean.Agenda;

public class ListAgendaAdapter extends ArrayAdapter<Agenda> {

	int idLayout = R.layout.item_agenda;
	AgendaListener listener;
	Context context;

	public ListAgendaAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;

	}

	/**
	 * Can be called before or after rows are bound, because the click handler reads this field
	 * when the tap happens, not when the row is built.
	 */
	public void setListener(AgendaListener listener) {
		this.listener = listener;
	}

	public interface AgendaListener {
		/**
		 * 
		 * @param position
		 *            Postion du mois dans la listView
		 * @param nbEvents
		 *            nombre d'event ce mois
		 */
		public void onClickMois(final int position, int nbEvents);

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
			m_ViewHolderItem.textItem = (TextView) convertView.findViewById(R.id.textItem);
			m_ViewHolderItem.layoutButton = (RelativeLayout) convertView.findViewById(R.id.layoutButton);
			// sauvegarder le cache
			convertView.setTag(m_ViewHolderItem);

		} else {
			// recuperer le cache
			m_ViewHolderItem = (ViewHolderItem) convertView.getTag();
		}

		final Agenda agenda = getItem(position);
		if (agenda != null) {
			// The indicator image is shown only for periods holding at least one event; GONE
			// removes its space from the row.
			m_ViewHolderItem.imgView.setVisibility(agenda.getEvents().size() == 0 ? View.GONE : View.VISIBLE);

			// Only text longer than one character is capitalised, so "mars" becomes "Mars", while
			// a single character or an empty string is shown as it is.
			if (agenda.getPeriodeFormat().length() > 1) {
				m_ViewHolderItem.textItem.setText(Character.toUpperCase(agenda.getPeriodeFormat().charAt(0))
						+ agenda.getPeriodeFormat().substring(1));
			} else {
				m_ViewHolderItem.textItem.setText(agenda.getPeriodeFormat());
			}

			// The click listener is cleared here because rows are recycled: a row last bound to a
			// period with events would otherwise keep forwarding taps.
			if (agenda.getEvents().size() == 0) {

				m_ViewHolderItem.textItem.setText(m_ViewHolderItem.textItem.getText() + " - "
						+ context.getResources().getString(R.string.gdf_agenda_no_event));
				m_ViewHolderItem.layoutButton.setOnClickListener(null);
			} else {
				m_ViewHolderItem.layoutButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							// The event count argument is always -1 from this adapter, so the
							// receiver gets only the position.
							listener.onClickMois(position, -1);
						}
					}
				});
			}
		}

		return convertView;
	}

	static class ViewHolderItem {
		TextView textItem;
		RelativeLayout layoutButton;
		ImageView imgView;
	}

}
