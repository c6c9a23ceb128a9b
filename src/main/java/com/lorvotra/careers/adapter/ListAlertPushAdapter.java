/*
 * Shows push alerts in the item_alerte layout, each with its name, an optional offer count looked
 * up by push id, and a push on/off button. Three pieces of UI state survive rebinds: the phone id
 * of the one expanded row, a one-shot flag that animates that expansion, and the list of alerts
 * selected in edit mode. Tapping the alert button toggles expansion, tapping the expanded row's
 * checkbox reports the new push state, and touching a row either toggles its selection in edit
 * mode or reports its position. Each state change calls notifyDataSetChanged, so getView redraws
 * every row from this state.
 */
package com.lorvotra.careers.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvotra.careers.R;
import com.lorvotra.careers.bean.Alert;
import com.lorvotra.careers.utils.GdfLog;
import com.lorvotra.careers.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListAlertPushAdapter extends BaseAdapter implements View.OnTouchListener, View.OnClickListener {

	private Context context;
	private List<Alert> alertPushList;
	private Map<String, String> nbOffreAlerts;
	private ListAlertPushListener listener;
	/**
	 * Phone id of the expanded row, or null when none is open; because only one id is stored, at
	 * most one row is expanded.
	 */
	private String currentOpenItem = null;
	/**
	 * Set when a row is opened and cleared by the first getView that draws it, so the expand
	 * animation runs once, not on every redraw.
	 */
	private boolean playAnim;
	private boolean editMode;
	/**
	 * Null until edit mode is first turned on.
	 */
	private List<Alert> selectedList;

	public ListAlertPushAdapter(Context context, List<Alert> list, Map<String, String> nbOffreAlerts, ListAlertPushListener listener) {
		this.context = context;
		this.alertPushList = list;
		this.nbOffreAlerts = nbOffreAlerts;
		this.listener = listener;
	}

	/**
	 * Liste appelant cet adapter
	 * 
	 */
	public interface ListAlertPushListener {
		public void onItemSelect(int postion);

		public void onItemCheck(int postion, boolean checked);
	}

	/**
	 * Turning edit mode on always starts a fresh, empty selection; turning it off keeps the last
	 * list readable through getSelectedList. This method does not notify, so the caller must
	 * refresh the list for the checkboxes to appear or disappear.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		if (editMode) {
			selectedList = new ArrayList<Alert>();
		}
	}

	/**
	 * Returns null if edit mode was never enabled.
	 */
	public List<Alert> getSelectedList() {
		return selectedList;
	}

	public void setAlertPushList(List<Alert> alertPushList) {
		this.alertPushList = alertPushList;
		this.notifyDataSetChanged();
	}

	/**
	 * Does not notify, so the new counts appear only when rows are next bound.
	 */
	public void setNbOffreAlerts(Map<String, String> nbOffreAlerts) {
		this.nbOffreAlerts = nbOffreAlerts;
	}

	@Override
	public int getCount() {

		return alertPushList != null ? alertPushList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position past the end yields null.
		return alertPushList != null && alertPushList.size() > position ? alertPushList.get(position) : null;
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
		LinearLayout alertButton = (LinearLayout) convertView.findViewById(R.id.alertButton);
		ImageView alertImage = (ImageView) convertView.findViewById(R.id.alertImage);
		CheckBox switchButton = (CheckBox) convertView.findViewById(R.id.switchButton);
		ImageView check = (ImageView) convertView.findViewById(R.id.check);
		ImageView selectIcon = (ImageView) convertView.findViewById(R.id.selectIcon);

		if (alerte != null) {

			GdfLog.d(" alerte " + alerte.getIdAlertePushPhone());
			TextView titreText = (TextView) convertView.findViewById(R.id.titreText);
			titreText.setText(alerte.getNom());
			TextView nbOffreText = (TextView) convertView.findViewById(R.id.nbOffreText);
			String nbOffre = null;
			if (nbOffreAlerts != null) {
				nbOffre = nbOffreAlerts.get(alerte.getIdAlertePush());
			}
			if (nbOffre == null) {
				nbOffreText.setVisibility(TextView.INVISIBLE);
			} else {
				nbOffreText.setVisibility(TextView.VISIBLE);
				nbOffreText.setText(nbOffre + " " + context.getResources().getString(R.string.home_offre));

			}

			// The button background and icon drawables are swapped according to whether push is
			// active for this alert.
			if (alerte.isPushActive()) {
				Utils.setBackgroundDrawable(alertButton, context.getResources().getDrawable(R.drawable.button_white));
				Utils.setBackgroundDrawable(alertImage, context.getResources().getDrawable(R.drawable.resultat_recherche_icon_bt_alerte));
			} else {
				Utils.setBackgroundDrawable(alertButton, context.getResources().getDrawable(R.drawable.offre_btn_whiteonblue_pressed));
				Utils.setBackgroundDrawable(alertImage, context.getResources().getDrawable(R.drawable.alertes_icon_bt_aletre_on));
			}

			alertButton.setOnClickListener(this);
			// The position tag lets onClick find this alert again.
			alertButton.setTag(Integer.valueOf(position));

			// Expansion is matched by phone id rather than by position, so the open row follows
			// its alert when the list changes; an alert with no phone id never expands.
			if (alerte.getIdAlertePushPhone() != null && currentOpenItem != null && currentOpenItem.equals(alerte.getIdAlertePushPhone())) {
				pushLayout.setVisibility(LinearLayout.VISIBLE);
				if (playAnim) {
					playAnim = false;
					// Grows the height from 0 to full over 200 ms, leaves the width unchanged, and
					// does not keep the transformation after it ends.
					ScaleAnimation anim = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
					anim.setDuration(200);
					anim.setFillAfter(false);
					pushLayout.startAnimation(anim);
				}
				switchButton.setChecked(alerte.isPushActive());
				switchButton.setTag(Integer.valueOf(position));
				// Only the expanded row's checkbox gets the click listener and position tag.
				switchButton.setOnClickListener(this);
			} else {
				pushLayout.setVisibility(LinearLayout.GONE);
			}

			if (editMode) {
				selectIcon.setVisibility(ImageView.GONE);
				check.setVisibility(ImageView.VISIBLE);
				// contains relies on Alert.equals to recognise a selected alert.
				if (selectedList.contains(alerte)) {
					Utils.setBackgroundDrawable(check, context.getResources().getDrawable(R.drawable.checkbox_on));
				} else {
					Utils.setBackgroundDrawable(check, context.getResources().getDrawable(R.drawable.checkbox_off));
				}
			} else {
				selectIcon.setVisibility(ImageView.VISIBLE);
				check.setVisibility(ImageView.GONE);
			}
		}

		itemLayout.setTag(Integer.valueOf(position));
		itemLayout.setOnTouchListener(this);

		return convertView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (v.getTag() != null && v.getTag() instanceof Integer) {
			final int tag = (Integer) v.getTag();
			final LinearLayout itemLayout = (LinearLayout) v.findViewById(R.id.itemLayout);

			int action = event.getAction();

			if (action == MotionEvent.ACTION_DOWN) {
				itemLayout.setBackgroundResource(R.color.offre_gris);
			} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
				itemLayout.setBackgroundResource(R.color.home_transparent);
			}
			if (action == MotionEvent.ACTION_UP) {

				// In edit mode a tap toggles the alert's membership in the selection and then
				// redraws the checkboxes. This requires selectedList to exist, which holds once
				// setEditMode(true) has run.
				if (editMode) {
					Alert alert = (Alert) getItem(tag);
					if (selectedList.contains(alert)) {
						selectedList.remove(alert);
					} else {
						selectedList.add(alert);
					}
					notifyDataSetChanged();
				} else if (listener != null) {
					listener.onItemSelect(tag);
				}

			}

		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() != null && v.getTag() instanceof Integer) {
			final int tag = (Integer) v.getTag();

			// One handler serves two kinds of views: a CheckBox is the push switch, and any other
			// tagged view is the alert button.
			if (v instanceof CheckBox) {
				if (listener != null) {
					listener.onItemCheck(tag, ((CheckBox) v).isChecked());
				}
			} else {
				Alert alert = (Alert) getItem(tag);
				// Tapping the open row's button closes it; tapping any other opens it and
				// implicitly closes the previous one. For example, with A open, tapping B's button
				// stores B's id and sets playAnim, so the redraw collapses A and animates B open.
				if (currentOpenItem != null && alert.getIdAlertePushPhone() != null && currentOpenItem.equals(alert.getIdAlertePushPhone())) {
					currentOpenItem = null;
				} else {
					currentOpenItem = alert.getIdAlertePushPhone();
					playAnim = true;
				}
				notifyDataSetChanged();

			}
		}

	}

}
