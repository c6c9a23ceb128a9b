/*
 * Lists articles in item_actualite_alaune rows, each showing a title, a formatted date and an
 * image decoded from a Base64 string, with the bundled default image as fallback, cropped to a
 * fixed banner ratio. An article flagged as a loader shows a loading layout instead and asks the
 * listener for the next page. Other rows pass their position to onClickArticle on tap. Rows are
 * recycled through a ViewHolderItem kept in the view tag.
 */
package com.lorvotra.careers.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.adapter.listener.ListArticleListener;
import com.lorvotra.careers.bean.Article;
import com.lorvotra.careers.utils.RoundCornersBitmap;

public class ListArticlesAdapter extends ArrayAdapter<Article> {

	int idLayout = R.layout.item_actualite_alaune;
	ListArticleListener listener;
	Context context;

	public ListArticlesAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;

	}

	public void setListener(ListArticleListener listener) {
		this.listener = listener;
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
			m_ViewHolderItem.titreItem = (TextView) convertView.findViewById(R.id.titreItem);
			m_ViewHolderItem.dateItem = (TextView) convertView.findViewById(R.id.dateItem);

			m_ViewHolderItem.layoutActualite = (LinearLayout) convertView.findViewById(R.id.layoutActualite);
			m_ViewHolderItem.layoutLoader = (LinearLayout) convertView.findViewById(R.id.layoutLoader);

			// sauvegarder le cache
			convertView.setTag(m_ViewHolderItem);

		} else {
			// recuperer le cache
			m_ViewHolderItem = (ViewHolderItem) convertView.getTag();
		}

		Article article = getItem(position);
		if (article != null) {

			if (article.isLoader()) {
				m_ViewHolderItem.layoutLoader.setVisibility(View.VISIBLE);
				m_ViewHolderItem.layoutActualite.setVisibility(View.GONE);
				// The image and click handler are cleared so a recycled row shows nothing from the
				// article it last displayed.
				m_ViewHolderItem.imgView.setImageBitmap(null);
				convertView.setOnClickListener(null);

				// Runs every time the loader row is bound, so the listener can be asked again for
				// the same page if that row is redrawn.
				if (listener != null) {
					listener.onLoadNext();
				}
			} else {

				m_ViewHolderItem.layoutLoader.setVisibility(View.GONE);
				m_ViewHolderItem.layoutActualite.setVisibility(View.VISIBLE);

				if (article.getImage() != null && article.getImage().length() != 0) {

					// If the decoded bytes are not a decodable image, decodeByteArray returns null
					// and the default image is used instead.
					byte[] decodedString = Base64.decode(article.getImage(), Base64.DEFAULT);
					Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
					if (decodedByte == null) decodedByte = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_defaut_actu);
					// Only this path wraps the bitmap in RoundCornersBitmap; the default image
					// used when there is no image string is shown without it.
					m_ViewHolderItem.imgView.setImageDrawable(new RoundCornersBitmap(getResizedBitmap(decodedByte), context));

				} else {
					m_ViewHolderItem.imgView.setImageBitmap(getResizedBitmap(BitmapFactory.decodeResource(context.getResources(),
							R.drawable.img_defaut_actu)));
				}

				m_ViewHolderItem.titreItem.setText(article.getTitle());
				m_ViewHolderItem.dateItem.setText(article.getDateFormat());

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onClickArticle(position);
						}
					}
				});
			}

		}

		return convertView;
	}

	/**
	 * Recadre une image déjà decompressée au ratio de l'image img_defaut_actu (1400 × 495, 1374 × 282
	 * sur tablette) en gardant le centre vertical ; une image plus large garde toute sa hauteur
	 * 
	 * @param bm
	 *            bitmap à redimmensionner
	 * @return Bitmap
	 */
	public Bitmap getResizedBitmap(Bitmap bm) {

		// The target height keeps the default image's ratio for the bitmap's width, and
		// multiplying before dividing keeps integer precision. On a phone, a 1400 × 800 bitmap
		// gives 495, and the top offset is (800 - 495) / 2 = 152. A 2800 × 600 bitmap gives 990,
		// which is capped at 600 with offset 0, so the whole image is kept.
		int newHeight = 495 * bm.getWidth() / 1400;
		if (MainActivity.isTabletDevice(context)) {
			newHeight = 282 * bm.getWidth() / 1374;
		}
		newHeight = Math.min(newHeight, bm.getHeight());

		// Returns a new bitmap covering the full width and a vertically centred band of newHeight
		// rows.
		return Bitmap.createBitmap(bm, 0, (bm.getHeight() - newHeight) / 2, bm.getWidth(), newHeight);
	}

	static class ViewHolderItem {
		LinearLayout layoutLoader;
		LinearLayout layoutActualite;
		TextView titreItem;
		TextView dateItem;
		ImageView imgView;
	}

}
