/*
 * Lists saved searches by asking the HistoryManager singleton for its history on every count and
 * item call, so nothing is cached and rows reflect what the manager returns at that moment. Each
 * row shows either a quoted keyword search or a domain and criteria search, each with its
 * language. Releasing a row reports its position to the listener.
 */
package com.lorvotra.careers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvotra.careers.R;
import com.lorvotra.careers.bean.SearchHistory;
import com.lorvotra.careers.singleton.HistoryManager;

public class ListHistoryAdapter extends BaseAdapter implements View.OnTouchListener
{
	private Context context;
	private ListHistoryListener listener;

	public interface ListHistoryListener
	{
		public void onItemSelect(int position);
	}

	public ListHistoryAdapter(Context context, ListHistoryListener listener)
	{
		this.context = context;
		this.listener = listener;
	}

	public int getCount() 
	{
		return HistoryManager.getInstance().getHistory(context).size();
	}

	public Object getItem(int position) 
	{
		// Positions past the end give null instead of throwing, and getView then skips filling the
		// row.
		return getCount() > position ? HistoryManager.getInstance().getHistory(context).get( position ) : null;
	}

	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_history, null);
		}

		SearchHistory search = (SearchHistory)getItem(position);

		if(search != null)
		{
			LinearLayout critereLayout = (LinearLayout)convertView.findViewById(R.id.critereLayout);
			LinearLayout keywordLayout = (LinearLayout)convertView.findViewById(R.id.keywordLayout);

			if(search.isKeyword())
			{
				critereLayout.setVisibility(View.GONE);
				keywordLayout.setVisibility(View.VISIBLE);
				TextView keywordText = (TextView)convertView.findViewById(R.id.keywordText);
				TextView langueKeyText = (TextView)convertView.findViewById(R.id.langueKeyText);
				// Keyword searches show the keyword in double quotes, e.g. java is shown as
				// "java".
				keywordText.setText("\"" + search.getKeyword() + "\"");
				langueKeyText.setText(context.getResources().getString(R.string.history_langue) + " " +search.getLangue());
			}
			else
			{
				critereLayout.setVisibility(View.VISIBLE);
				keywordLayout.setVisibility(View.GONE);
				TextView domaineText = (TextView)convertView.findViewById(R.id.domaineText);
				TextView langueText = (TextView)convertView.findViewById(R.id.langueText);
				TextView critereText = (TextView)convertView.findViewById(R.id.critereText);
				domaineText.setText(search.getDomaine());

				// An empty domain hides its line instead of leaving a blank gap.
				if(domaineText.getText().length() > 0)
				{
					domaineText.setVisibility(View.VISIBLE);
				}
				else
				{
					domaineText.setVisibility(View.GONE);
				}

				langueText.setText( context.getResources().getString(R.string.history_langue) + " " + search.getLangue());
				critereText.setText( search.getCriteres());
			}
		}

		// The tag carries the position that onTouch passes to the listener.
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
			// The pressed colour is applied to the inner itemLayout, not to the row view itself.
			LinearLayout itemLayout = (LinearLayout)v.findViewById(R.id.itemLayout);

			int action = event.getAction();

			if(action == MotionEvent.ACTION_DOWN)
			{
				itemLayout.setBackgroundResource(R.color.my_searches_orange_pressed);
			}
			else if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
			{
				itemLayout.setBackgroundResource(R.color.home_transparent);
			}

			// Only the release selects a row; DOWN and CANCEL just change the pressed colour, and
			// nothing happens without a listener.
			if (action == MotionEvent.ACTION_UP)
			{
				if(listener != null)
				{
					listener.onItemSelect( tag );
				}
			}
		}

		// Consuming every event keeps the later events of the gesture coming to this listener.
		return true;
	}
}
