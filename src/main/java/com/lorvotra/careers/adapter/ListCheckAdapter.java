/*
 * Shows labelled checkboxes backed by ItemCheckList entries, whose selected flag is the single
 * source of the checked state: binding copies the flag to the checkbox, and toggling the checkbox
 * writes it back. getCheckList exposes the same list, so callers read the selection straight from
 * it, and deselectAll clears every flag and redraws.
 */
package com.lorvotra.careers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorvotra.careers.R;
import com.lorvotra.careers.bean.ItemCheckList;

import java.util.List;

public class ListCheckAdapter extends BaseAdapter implements View.OnTouchListener {

	private Context context;
	private List<ItemCheckList> checkList;

	public ListCheckAdapter(Context context, List<ItemCheckList> list) {
		this.context = context;
		this.checkList = list;
	}

	public List<ItemCheckList> getCheckList() {
		return checkList;
	}

	public void deselectAll() {
		if (checkList != null) {

			for (ItemCheckList item : checkList) {
				item.setSelected(false);
			}
			// Redraws only when there is a list, since a null list has no rows to update.
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {

		return checkList != null ? checkList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return checkList != null ? checkList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gdf_checklist, null);

		}
		ItemCheckList item = (ItemCheckList) getItem(position);

		TextView checktext = (TextView) convertView
				.findViewById(R.id.checktext);
		checktext.setText(item.getLibelle());

		CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
		// The old listener is removed before setChecked because the view may be recycled;
		// otherwise setChecked would fire the previous binding's listener and write this row's
		// state into another item.
		check.setOnCheckedChangeListener(null);
		check.setChecked(item.isSelected());
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The item is looked up by the captured position when the change happens, so the
				// flag is written to the entry this row was last bound to.
				ItemCheckList item = (ItemCheckList) getItem(position);
				item.setSelected(isChecked);

			}
		});

		// onTouch returns true, consuming touches on the row background, so taps on the row
		// outside the checkbox do not change the selection.
		convertView.setOnTouchListener(this);

		return convertView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return true;
	}

}
