/*
 * Shows a list of Critere rows, each with its text and an offer-count badge, and handles selection
 * when a row is released. The counts come from a separate map keyed by row position, which can be
 * replaced later through setNbOffersMap. When a row is released, the position goes to a listener
 * if one was given; otherwise manageSelection changes the Critere selected flags. In multi-select
 * mode manageSelection flips a flag, and in single-select mode it moves the selection to the
 * touched row. After manageSelection, indexSelected marks the touched row so that the next getView
 * flips its badge with a two-step animation.
 */
package com.lorvotra.careers.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;

import com.lorvotra.careers.R;
import com.lorvotra.careers.bean.Critere;
import com.lorvotra.careers.utils.Utils;
import com.teldatec.utils.widget.TextViewTypeface;

import java.util.List;
import java.util.Map;

public class ListCritereAdapter extends BaseAdapter implements View.OnTouchListener 
{
	private List<Critere> critereList;
	/**
	 * Offer counts keyed by row position written as a decimal string, e.g. row 3 looks up "3"; a
	 * null map or a missing key shows "-".
	 */
	private Map<String, String> nbOffersMap;
	private Context context;
	private ListCritereListener listener;
	/**
	 * True lets each tap flip one criterion independently; false moves the selection to the
	 * touched row and clears the last row found selected.
	 */
	private boolean acceptMultiSelect;
	/**
	 * Index of the last row found selected during a single-select change; -1 until some row has
	 * been found selected.
	 */
	private int lastSelected = -1;
	/**
	 * Row whose badge animates on the next getView; reset to -1 when the shrink half of that
	 * animation ends.
	 */
	private int indexSelected = -1;

	public List<Critere> getCritereList() 
	{
		return this.critereList;
	}

	public interface ListCritereListener
	{
		public void onItemSelect( int position );
	}

	public ListCritereAdapter(List<Critere> critereList, Context context, boolean acceptMultiSelect)
	{		
		this.critereList = critereList;
		this.context = context;
		this.acceptMultiSelect = acceptMultiSelect;
	}

	public ListCritereAdapter(List<Critere> critereList, Context context, boolean acceptMultiSelect, ListCritereListener listener)
	{
		this.critereList = critereList;
		this.context = context;
		this.acceptMultiSelect = acceptMultiSelect;
		this.listener = listener;
	}
	
	public void setNbOffersMap(Map<String, String> nbOffersMap)
	{
		this.nbOffersMap = nbOffersMap;
		notifyDataSetChanged();
	}

	public int getCount() 
	{
		return critereList != null ? critereList.size() : 0;
	}

	public Object getItem(int position) 
	{	
		return critereList != null && critereList.size() > position ? critereList.get( position ) : null;
	}

	public long getItemId(int position) 
	{
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		Critere critere = critereList.get(position);

		if(convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_offre_critere, null);
		}

		TextViewTypeface nomText = (TextViewTypeface)convertView.findViewById(R.id.nom_text);
		nomText.setText(critere.getValue());

		TextViewTypeface nbOffreText = (TextViewTypeface)convertView.findViewById(R.id.nb_offre_text);

		if(nbOffersMap != null && nbOffersMap.containsKey(""+position))
		{
			nbOffreText.setText(nbOffersMap.get(""+position));
		}
		else
		{
			nbOffreText.setText("-");
		}

		// Selected rows swap the two colours: blue name with a white count, against white name
		// with a blue count for unselected rows.
		if(critere.isSelected())
		{
			nomText.setTextColor(convertView.getResources().getColor(R.color.offre_bleue));
			nbOffreText.setTextColor(Color.WHITE);
		}
		else
		{
			nomText.setTextColor(Color.WHITE);
			nbOffreText.setTextColor(convertView.getResources().getColor(R.color.offre_bleue));
		}
		
		// Only the row just toggled animates its badge; every other row sets the badge background
		// at once.
		if(position == indexSelected)
		{
			if(critere.isSelected())
			{
				animatePastille(nbOffreText, context.getResources().getDrawable(R.drawable.offres_nombre_blue), Utils.dpToPx(context, 14));
			}
			else
			{
				animatePastille(nbOffreText, context.getResources().getDrawable(R.drawable.offres_pastille_nombre), Utils.dpToPx(context, 14));
			}
		}
		else
		{
			if(critere.isSelected())
			{
				Utils.setBackgroundDrawable(nbOffreText, context.getResources().getDrawable(R.drawable.offres_nombre_blue));
			}
			else
			{
				Utils.setBackgroundDrawable(nbOffreText, context.getResources().getDrawable(R.drawable.offres_pastille_nombre));
			}
		}

		// The position tag lets the one shared onTouch listener know which row was touched.
		convertView.setTag(position);
		convertView.setOnTouchListener(this);

		return convertView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		if(v.getTag() != null && v.getTag() instanceof Integer)
		{
			int action = event.getAction();

			if(action == MotionEvent.ACTION_DOWN)
			{
				v.setBackgroundColor(context.getResources().getColor(R.color.home_transparent));
			}
			else if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
			{
				v.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			}

			// A release selects the row; when a listener is given it takes over, and
			// manageSelection is not called here.
			if(action == MotionEvent.ACTION_UP)
			{
				if(listener != null)
				{
					listener.onItemSelect( (Integer) v.getTag() );
				}
				else
				{
					manageSelection( (Integer)v.getTag() );
				}
			}
		}
		// Returning true consumes the touch, so the rest of the gesture, including ACTION_UP,
		// keeps reaching this listener.
		return true;
	}

	public void manageSelection(int position)
	{
		if(acceptMultiSelect)
		{
			indexSelected = position;
			Critere critere = critereList.get( indexSelected );
			// Multi-select just flips the touched item, so tapping a selected row deselects it.
			critere.setSelected( !critere.isSelected() );
			notifyDataSetChanged();
		}
		else
		{
			Critere critere = critereList.get( position );

			// Tapping a row that is already selected does nothing in single-select mode, so a row
			// can't be deselected this way.
			if(!critere.isSelected())
			{
				int cpt = 0;
				// The scan keeps the index of the last selected item it meets; the touched item is
				// not selected yet, so the scan can't return it.
				for(Critere c : critereList)
				{
					if(c.isSelected())
					{
						lastSelected = cpt;
					}

					cpt++;
				}

				indexSelected = position;
				critere.setSelected(true);

				if(lastSelected != -1)
				{
					Critere critereOld = critereList.get( lastSelected );
					critereOld.setSelected(false);
				}

				notifyDataSetChanged();
			}
		}
	}

	private void animatePastille(final View pastille, final Drawable endDrawable, final float pivotX)
	{		
		// Shrinks the badge horizontally from full width to zero around pivotX pixels, keeping its
		// height.
		Animation anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, pivotX, 0);
		anim.setAnimationListener( new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) 
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation) 
			{
			}

			@Override
			public void onAnimationEnd(Animation animation) 
			{
				// Clearing indexSelected stops later redraws from animating this row again.
				indexSelected = -1;
				Utils.setBackgroundDrawable(pastille, endDrawable);
				// The second half grows the badge back from zero width with its new background,
				// again over 125 ms.
				Animation anim = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, pivotX, 0);
				anim.setDuration(125);
				anim.setFillAfter( true );
				pastille.startAnimation(anim);
			}
		});
		anim.setDuration(125);
		anim.setFillAfter( true );
		pastille.startAnimation(anim);
	}
}
