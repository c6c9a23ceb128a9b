/*
 * Renders favourite offers as one flat list in which Long entries are section headers and Offre
 * entries are offer rows. The caller's currentOrder decides whether headers show a save date or a
 * star rating. Offer rows show a title, info text and an optional five-star note. In edit mode a
 * release on an offer row adds or removes it in selectedList and redraws the list. Outside edit
 * mode the release passes the Offre to the listener. setEditMode(true) must run before edit-mode
 * rendering or touches, because it is what creates selectedList.
 */
package com.lorvotra.careers.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvotra.careers.R;
import com.lorvotra.careers.bean.Offre;
import com.lorvotra.careers.utils.Utils;
import com.teldatec.utils.widget.TextViewTypeface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListFavorisAdapter extends BaseAdapter implements View.OnTouchListener
{
	/**
	 * Every element must be a Long or an Offre, because getView casts anything that is not a Long
	 * to Offre.
	 */
	private List<Object> orderedList;
	private Context context;
	private ListFavorisListener listener;
	private boolean editMode = false;
	/**
	 * Offres ticked in edit mode; null until setEditMode(true) is first called, and left as it is
	 * when edit mode is turned off.
	 */
	private List<Offre> selectedList;
	/**
	 * A value of 0 or 1 makes Long headers show save dates; any other value makes them show star
	 * ratings.
	 */
	private int currentOrder;
	/**
	 * Formats header dates as two-digit day and month and a four-digit year, separated by dots.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

	public interface ListFavorisListener
	{
		public void onItemSelect( Offre offre );
	}

	public ListFavorisAdapter(Context context, List<Object> orderedList, final int currentOrder, ListFavorisListener listener)
	{
		this.context = context;
		this.orderedList = orderedList;
		this.currentOrder = currentOrder;
		this.listener = listener;
	}

	public boolean isEditMode() 
	{
		return editMode;
	}

	public void setEditMode(boolean editMode) 
	{
		this.editMode = editMode;

		if(editMode)
		{
			// Each switch into edit mode starts an empty selection, so ticks from an earlier
			// session are dropped.
			this.selectedList = new ArrayList<Offre>();
		}
	}

	public int getCount() 
	{
		return orderedList != null ? orderedList.size() : 0;
	}

	public Object getItem(int position) 
	{	
		return orderedList != null ? orderedList.get( position ) : null;
	}

	public long getItemId(int position) 
	{
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		//array list ( Object : Long ou Offre )
		// if Long ===>>> si ordre = 0 ou 1 , cest une date de sauvegarde else on peut afficher 5 étoiles simples dont l'id est une note. si long = -1 ===>>> pas de note
		if(convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_favoris, null);
		}

		LinearLayout itemLayout = (LinearLayout)convertView.findViewById(R.id.itemLayout);
		LinearLayout headerLayout = (LinearLayout)convertView.findViewById(R.id.headerLayout);
		Object item = getItem(position);

		// A Long marks a header row; one layout holds both header and offer views, and the code
		// shows only the one needed.
		if(item instanceof Long)
		{
			// header
			headerLayout.setVisibility(View.VISIBLE);
			itemLayout.setVisibility(View.GONE);
			TextView headerText = (TextView)convertView.findViewById(R.id.headerText);
			ImageView headerIconFavori = (ImageView)convertView.findViewById(R.id.headerIconFavori);
			ImageView star1Icon = (ImageView)convertView.findViewById(R.id.star1Icon);
			ImageView star2Icon = (ImageView)convertView.findViewById(R.id.star2Icon);
			ImageView star3Icon = (ImageView)convertView.findViewById(R.id.star3Icon);
			ImageView star4Icon = (ImageView)convertView.findViewById(R.id.star4Icon);
			ImageView star5Icon = (ImageView)convertView.findViewById(R.id.star5Icon);

			if(currentOrder == 0 || currentOrder == 1)
			{
				// jours
				headerText.setVisibility(View.VISIBLE);				
				headerIconFavori.setVisibility(View.VISIBLE);

				star1Icon.setVisibility(View.GONE);
				star2Icon.setVisibility(View.GONE);
				star3Icon.setVisibility(View.GONE);
				star4Icon.setVisibility(View.GONE);
				star5Icon.setVisibility(View.GONE);

				// The Long is read as epoch milliseconds, formatted, and appended to the localized
				// title prefix.
				headerText.setText(context.getResources().getString(R.string.favoris_add_titre) + dateFormat.format(new Date(((Long)item).longValue())));
			}
			else
			{
				// notes
				headerText.setVisibility(View.GONE);
				headerIconFavori.setVisibility(View.GONE);

				star1Icon.setVisibility(View.VISIBLE);
				star2Icon.setVisibility(View.VISIBLE);
				star3Icon.setVisibility(View.VISIBLE);
				star4Icon.setVisibility(View.VISIBLE);
				star5Icon.setVisibility(View.VISIBLE);

				Drawable selected = context.getResources().getDrawable(R.drawable.etoile_big_on);
				Drawable notSelected = context.getResources().getDrawable(R.drawable.etoile_big_off);

				// All stars are reset to off first because a recycled view may still show a
				// previous row's stars.
				Utils.setBackgroundDrawable(star1Icon, notSelected);
				Utils.setBackgroundDrawable(star2Icon, notSelected);
				Utils.setBackgroundDrawable(star3Icon, notSelected);
				Utils.setBackgroundDrawable(star4Icon, notSelected);
				Utils.setBackgroundDrawable(star5Icon, notSelected);

				// A note of -1 hides the stars but keeps their space; otherwise each star at or
				// below the note lights, e.g. note 3 lights stars 1–3 and leaves 4–5 off, and any
				// note above 5 lights all five.
				long note = ((Long)item).longValue();

				if(note == -1)
				{
					star1Icon.setVisibility(View.INVISIBLE);
					star2Icon.setVisibility(View.INVISIBLE);
					star3Icon.setVisibility(View.INVISIBLE);
					star4Icon.setVisibility(View.INVISIBLE);
					star5Icon.setVisibility(View.INVISIBLE);
				}
				else
				{
					if(note > 0)
					{
						Utils.setBackgroundDrawable(star1Icon, selected);
					}

					if(note > 1)
					{
						Utils.setBackgroundDrawable(star2Icon, selected);
					}

					if(note > 2)
					{
						Utils.setBackgroundDrawable(star3Icon, selected);
					}

					if(note > 3)
					{
						Utils.setBackgroundDrawable(star4Icon, selected);
					}

					if(note > 4)
					{
						Utils.setBackgroundDrawable(star5Icon, selected);
					}
				}
			}
		}
		else
		{
			Offre o = (Offre)item;
			// offre
			headerLayout.setVisibility(View.GONE);
			itemLayout.setVisibility(View.VISIBLE);

			TextViewTypeface posteText = (TextViewTypeface)convertView.findViewById(R.id.posteText);
			posteText.setText(o.getTitre());

			TextViewTypeface infoPosteText = (TextViewTypeface)convertView.findViewById(R.id.infoPosteText);
			infoPosteText.setText(o.getInfos());

			ImageView note1Icon = (ImageView)convertView.findViewById(R.id.note1Icon);
			ImageView note2Icon = (ImageView)convertView.findViewById(R.id.note2Icon);
			ImageView note3Icon = (ImageView)convertView.findViewById(R.id.note3Icon);
			ImageView note4Icon = (ImageView)convertView.findViewById(R.id.note4Icon);
			ImageView note5Icon = (ImageView)convertView.findViewById(R.id.note5Icon);

			// Offers without a note hide the five small stars with INVISIBLE, which keeps their
			// space in the row.
			if(o.getHasNote())
			{
				// si edition : check select etc... si juste liste : note ou date
				note1Icon.setVisibility(View.VISIBLE);
				note2Icon.setVisibility(View.VISIBLE);
				note3Icon.setVisibility(View.VISIBLE);
				note4Icon.setVisibility(View.VISIBLE);
				note5Icon.setVisibility(View.VISIBLE);

				Drawable selected = context.getResources().getDrawable(R.drawable.etoile_on);
				Drawable notSelected = context.getResources().getDrawable(R.drawable.etoile_off);

				// Resetting every star to off first makes the threshold checks below the only
				// source of lit stars, e.g. note 2 lights two.
				Utils.setBackgroundDrawable(note1Icon, notSelected);
				Utils.setBackgroundDrawable(note2Icon, notSelected);
				Utils.setBackgroundDrawable(note3Icon, notSelected);
				Utils.setBackgroundDrawable(note4Icon, notSelected);
				Utils.setBackgroundDrawable(note5Icon, notSelected);

				if(o.getNote() > 0)
				{
					Utils.setBackgroundDrawable(note1Icon, selected);
				}

				if(o.getNote() > 1)
				{
					Utils.setBackgroundDrawable(note2Icon, selected);
				}

				if(o.getNote() > 2)
				{
					Utils.setBackgroundDrawable(note3Icon, selected);
				}

				if(o.getNote() > 3)
				{
					Utils.setBackgroundDrawable(note4Icon, selected);
				}

				if(o.getNote() > 4)
				{
					Utils.setBackgroundDrawable(note5Icon, selected);
				}
			}
			else
			{
				note1Icon.setVisibility(View.INVISIBLE);
				note2Icon.setVisibility(View.INVISIBLE);
				note3Icon.setVisibility(View.INVISIBLE);
				note4Icon.setVisibility(View.INVISIBLE);
				note5Icon.setVisibility(View.INVISIBLE);
			}
			ImageView selectIcon = (ImageView)convertView.findViewById(R.id.selectIcon);
			ImageView check = (ImageView)convertView.findViewById(R.id.check);

			// Edit mode shows a checkbox in place of the select icon, and selectedList decides
			// whether it is ticked, so this branch needs setEditMode(true) to have run.
			if(editMode)
			{
				selectIcon.setVisibility(View.GONE);
				check.setVisibility(View.VISIBLE);

				if(selectedList.contains(o))
				{
					Utils.setBackgroundDrawable(check, context.getResources().getDrawable(R.drawable.checkbox_on));
				}
				else
				{
					Utils.setBackgroundDrawable(check, context.getResources().getDrawable(R.drawable.checkbox_off));
				}
			}
			else
			{
				selectIcon.setVisibility(View.VISIBLE);
				check.setVisibility(View.GONE);
			}
		}

		// The position tag is how onTouch finds the element behind the touched view.
		convertView.setTag(position);
		convertView.setOnTouchListener(this);
		return convertView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		if(v.getTag() != null && v.getTag() instanceof Integer)
		{
			int tag = (Integer) v.getTag();
			Object item = getItem(tag);
			// Header rows get no press colour and no selection, though the touch is still consumed
			// below.
			if(item instanceof Offre)
			{
				LinearLayout itemLayout = (LinearLayout)v.findViewById(R.id.itemLayout);

				int action = event.getAction();

				if(action == MotionEvent.ACTION_DOWN)
				{
					itemLayout.setBackgroundResource(R.color.offre_gris);
				}
				else if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
				{
					itemLayout.setBackgroundResource(R.color.home_transparent);
				}

				if (action == MotionEvent.ACTION_UP)
				{
					if(editMode)
					{						
						// Tapping toggles membership, so a second tap removes the offer; the
						// redraw then updates its checkbox.
						if(selectedList.contains(item))
						{
							selectedList.remove(item);
						}
						else
						{
							selectedList.add((Offre)item);

						}
						notifyDataSetChanged();
					}						
					else if(listener != null)
					{
						// Outside edit mode the listener receives the Offre itself, not its
						// position.
						listener.onItemSelect( (Offre) item );
					}
				}
			}			
		}

		// Returning true consumes the gesture, so ACTION_UP keeps arriving after ACTION_DOWN.
		return true;
	}

	/**
	 * Returns the field itself, so changes the caller makes show up in the checkboxes; null if
	 * edit mode was never entered.
	 */
	public List<Offre> getSelectedList() 
	{
		return selectedList;
	}
}
