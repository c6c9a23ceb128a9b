/*
 * Custom LinearLayout that inflates the offer menu item and switches it between an open state and
 * a narrowed state. The open state shows either the title or a chosen selection text; the narrowed
 * state is only as wide as the button_critere_hide_w dimension. closeButton saves the current
 * measured width, hides the texts and shrinks; its end handler calls showSelected, which, only
 * when selected is true, widens to button_critere_show_w and then reports onCloseAnimationEnd.
 * openButton grows back to the saved width and reports onOpenAnimationEnd, while deselectButton
 * shrinks from the show width to the hide width. Every step picks blue or white styling from the
 * shared selected flag and from whether selectedtext is non-empty, so those must be set before the
 * animation methods run.
 */
package com.lorvotra.careers.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorvotra.careers.R;
import com.lorvotra.careers.activity.MainActivity;
import com.lorvotra.careers.ui.listener.OffreMenuButtonListener;
import com.lorvotra.careers.utils.Utils;
import com.teldatec.utils.widget.TextViewTypeface;

/**
 * Objet correspondant au bouton cliquable qui masque et dévoile l'écran pour
 * les offres.
 * Soit le bouton est visible avec du texte et icône c'est le cas avec initWithSelectedText.
 * Soit le bouton est un icône bleu rétréci à la taille d'un icône utilisant setSelected(true).
 */
public class OffreMenuButton extends LinearLayout {

	/**
	 * Etat sélectionné ou non du bouton.
	 */
	private boolean selected;
	
	/**
	 * Listener de ce bouton.
	 */
	private OffreMenuButtonListener listener;
	
	/**
	 * Text inscrit sur le bouton.
	 */
	private TextViewTypeface buttonTitre;

	/**
	 * Text inscrit sur le texte bleu override le text inscrit sur le bouton quand il est montré en bleu.
	 */
	private TextViewTypeface buttonTitreSelec;
	
	/**
	 * La taille originale en px du bouton quand il n'est pas hidden(rétréci).
	 */
	private int buttonOpenWidth;
	
	
	/**
	 * Child views found in initLayout; icon shows either the iconID or the iconSelectID drawable
	 * depending on the state being drawn.
	 */
	private ImageView icon;
	private ImageView chevronTransparent;
	private ImageView chevronTransparent2;
	private ImageView ivMenu_offre_fleche;
	/**
	 * Shows either the validation mark (square, when a selection exists) or a blue arrow, resized
	 * each time its drawable changes.
	 */
	private ImageView checkimage;
	private ImageView chevronFushia;
	private ImageView chevronBlanc;
	
	/**
	 * Its background color is the main state cue, switching between offre_bleue and white.
	 */
	private RelativeLayout backLayout;
	
	public String getSelectedtext() {
		return selectedtext;
	}

	public void setSelectedtext(String selectedtext) {
		this.selectedtext = selectedtext;
	}

	/**
	 * Every check in this class treats null and empty alike: both mean no selection, giving a
	 * white background and the iconID drawable.
	 */
	private String selectedtext;//Si non vide, ce texte est affiché avec l'icône sélectionnée.

	/**
	 * Filled only by initAttribute, so it stays 0 for a button built with the one-argument
	 * constructor, and is -1 when the XML attribute is absent.
	 */
	private int iconID;
	
	private int iconSelectID;

	
	/**
	 * Builds the child views only; no attributes are read, so iconID and iconSelectID stay 0.
	 */
	public OffreMenuButton(Context context) {
		super(context);
		initLayout(context);
	}

	public OffreMenuButton(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		// initLayout must run before initAttribute, because initAttribute writes into buttonTitre
		// and into the layout params of icon, which are looked up there.
		initLayout(context);
		initAttribute(context,attrs);
	}

	/**
	 * Initialisation du layout interface(.xml)
	 * @param context
	 */
	private void initLayout(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// With a null parent the layout_ attributes of the inflated root are ignored, and addView
		// gives the child default LinearLayout parameters.
		addView(inflater.inflate(R.layout.item_offre_menu, null));
		icon = ((ImageView)findViewById(R.id.menu_offre_icon));
		buttonTitre = ((TextViewTypeface)findViewById(R.id.menu_offre_text));
		buttonTitreSelec = ((TextViewTypeface)findViewById(R.id.menu_offre_text_selec));
		chevronBlanc = ((ImageView)findViewById(R.id.menu_offre_chevron_blanc));
		checkimage = ((ImageView)findViewById(R.id.menu_offre_check));
		chevronTransparent = ((ImageView)findViewById(R.id.menu_offre_fleche));
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		ivMenu_offre_fleche = (ImageView)findViewById(R.id.ivMenu_offre_fleche);
	}
	
	private void initAttribute(Context context, AttributeSet attrs)
	{
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.offre_menu_button);
		
		CharSequence titre =  a.getString(R.styleable.offre_menu_button_offreMenuLibelle);
		if(titre!=null)
			buttonTitre.setText(titre.toString());
		// The -1 default is what openButton compares iconID against when deciding whether to clear
		// the selection text.
		iconID = a.getResourceId(R.styleable.offre_menu_button_offreMenuPicto, -1);
		iconSelectID = a.getResourceId(R.styleable.offre_menu_button_offreMenuPictoSelec, -1);
	
		
		// getDimension returns pixels as a float; the -1 default and any value of zero leave the
		// size from the inflated layout unchanged, and a positive value is truncated, e.g. 47.6
		// becomes 47.
		float width = a.getDimension(R.styleable.offre_menu_button_offreMenuPictoTailleX, -1);
		
		if(width>0)
		{
			(icon).getLayoutParams().width = (int) width;
		}
			
		float height = a.getDimension(R.styleable.offre_menu_button_offreMenuPictoTailleY, -1);
		if(height>0)
			(icon).getLayoutParams().height = (int) height;
		
		 // Must come after every read, since recycle hands the TypedArray back to be reused.
		 a.recycle();

	}
	
	/**
	 * Initialise le bouton avec le texte sélectionné. Si le texte est null ou vide, le bouton
	 * montre le titre et l'icône normale sur fond blanc. Sinon, le texte sélectionné est affiché
	 * sur fond bleu avec l'icône sélectionnée.
	 */
	public void initWithSelectedText(Context context,String selection)
	{
		// Storing the selection first means later calls to closeButton, openButton and
		// deselectButton pick the same blue or white style; this method changes no width and
		// starts no animation.
		this.selectedtext = selection;
		
		if(selectedtext!=null && selectedtext.length()>0){
			buttonTitreSelec.setText(selectedtext);
			buttonTitreSelec.setVisibility(View.VISIBLE);
			
			/*
			 * Changement de couleur du bouton
			 */
			checkimage.setVisibility(View.VISIBLE);
			checkimage.setBackgroundResource(R.drawable.offres_icon_valide);
			// Both sides use the width dimension here so the validation mark is square, whereas
			// the no-selection branch takes its height from the height dimension.
			checkimage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.icon_check_critere_dim_width);
			checkimage.getLayoutParams().width = (int) getResources().getDimension(R.dimen.icon_check_critere_dim_width);
			backLayout.setBackgroundColor(context.getResources().getColor(R.color.offre_bleue));
			chevronTransparent.setBackgroundResource(R.drawable.offres_fleche_tete_blue);
			// INVISIBLE rather than GONE keeps the title's space in the layout while the selection
			// text shows over it.
			buttonTitre.setVisibility(INVISIBLE);
			Utils.setBackgroundDrawable(icon, context.getResources().getDrawable(iconSelectID));


		}else {
			// Clearing the text matters because openButton's end handler chooses its style from
			// the length of buttonTitreSelec's text.
			buttonTitreSelec.setText("");
			buttonTitreSelec.setVisibility(INVISIBLE);
			checkimage.setVisibility(View.VISIBLE);
			checkimage.setBackgroundResource(R.drawable.offres_fleche_bt_blue);
			checkimage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.icon_check_critere_dim_height);
			checkimage.getLayoutParams().width = (int) getResources().getDimension(R.dimen.icon_check_critere_dim_width);
			backLayout.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			chevronTransparent.setBackgroundResource(R.drawable.offres_fleche_tete_white);
			buttonTitre.setVisibility(View.VISIBLE);
			Utils.setBackgroundDrawable(icon,context.getResources().getDrawable(iconID));
		}

	}
	
	/**
	 * Transforme le bouton pour le montrer comme caché. Dimminue la taille du bouton.
	 */
	public void closeButton(final Context context)
	{
		// Saved so openButton can grow back to it; if the view has not been measured yet this is
		// 0, and openButton then falls back to a width computed from Utils.getWidth.
		buttonOpenWidth = getMeasuredWidth();

		int buttonWidth = context.getResources().getDimensionPixelSize(R.dimen.button_critere_hide_w);

		// GONE takes both texts out of layout so they need no room in the narrowed width.
		buttonTitre.setVisibility(GONE);
		buttonTitreSelec.setVisibility(GONE);
		chevronBlanc.setVisibility(INVISIBLE);
		checkimage.setVisibility(INVISIBLE);
		
		// The two-argument constructor reads its start width from the current measured width, so
		// for example it shrinks from 600 px down to button_critere_hide_w over 300 ms.
		ResizeAnimation resizeAnim = new ResizeAnimation(OffreMenuButton.this,
				buttonWidth);
		resizeAnim.setDuration(300);
		resizeAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs before the branches below and acts only when selected is true, starting a
				// second animation that widens the button from the hide width to the show width.
				showSelected(context);
				
				if(selected){//si le bouton est selected=true c'est-à-dire 
				// trop petit pour afficher du texte et montrant une couleur bleue nous 
				// devons changer la couleur(au complet) du bouton en bleu.
					backLayout.setBackgroundColor(OffreMenuButton.this.getResources().getColor(R.color.offre_bleue));
					chevronTransparent.setBackgroundResource(R.drawable.offres_fleche_tete_blue);
					ivMenu_offre_fleche.setVisibility(View.VISIBLE);
					Utils.setBackgroundDrawable(icon, context.getResources().getDrawable(iconSelectID));
				}else if(selectedtext!=null && selectedtext.length()>0){
					backLayout.setBackgroundColor(OffreMenuButton.this.getResources().getColor(R.color.offre_bleue));
					chevronTransparent.setBackgroundResource(R.drawable.offres_fleche_tete_blue);
					ivMenu_offre_fleche.setVisibility(View.INVISIBLE);
					Utils.setBackgroundDrawable(icon, context.getResources().getDrawable(iconSelectID));
				}else{
					// No selection: white background and normal icon, and buttonTitre is made
					// visible again even though the button stays narrow.
					backLayout.setBackgroundColor(Color.WHITE);
					chevronTransparent.setBackgroundResource(R.drawable.offres_fleche_tete_white);
					ivMenu_offre_fleche.setVisibility(View.GONE);
					buttonTitre.setVisibility(View.VISIBLE);
					Utils.setBackgroundDrawable(icon,context.getResources().getDrawable(iconID));
				}

			}
		});
		this.startAnimation(resizeAnim);

	}
	
	/**
	 * Transforme le bouton pour le montrer comme ouvert.
	 * Augmente la taille du bouton.
	 */
	public void openButton(final Context context)
	{
		// The selection text is written back because closeButton only hid buttonTitreSelec; with
		// no selection the text is cleared only when iconID is not -1, so a button without a picto
		// attribute keeps its previous text.
		if(selectedtext!=null && selectedtext.length()>0)
			buttonTitreSelec.setText(selectedtext);
		else if(iconID!=-1)
			buttonTitreSelec.setText("");
		/*
		 * Retour à la normale du bouton.
		 */
		if(selectedtext!=null && selectedtext.length()>0){
			backLayout.setBackgroundColor(context.getResources().getColor(R.color.offre_bleue));
			Utils.setBackgroundDrawable(icon, context.getResources().getDrawable(iconSelectID));
			chevronTransparent.setBackgroundResource(R.drawable.offres_fleche_tete_blue);
			ivMenu_offre_fleche.setVisibility(View.VISIBLE);
			buttonTitreSelec.setText(selectedtext);
		}else{
			Utils.setBackgroundDrawable(icon, context.getResources().getDrawable(iconID));
			backLayout.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			chevronTransparent.setBackgroundResource(R.drawable.offres_fleche_tete_white);
			ivMenu_offre_fleche.setVisibility(View.GONE);
		}
		// 0 means closeButton never ran or ran before measurement; tablets then take three
		// quarters of Utils.getWidth in integer math (1201 gives 3603/4 = 900), and phones take
		// the whole value.
		if(buttonOpenWidth==0)
		{
			if (MainActivity.isTabletDevice(context))
				buttonOpenWidth = Utils.getWidth(context)*3/4;
			else
				buttonOpenWidth = Utils.getWidth(context);

		}
		ResizeAnimation resizeAnim = new ResizeAnimation(OffreMenuButton.this,
				buttonOpenWidth);
		resizeAnim.setDuration(300);
		resizeAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The style is chosen from the text now in buttonTitreSelec, not from
				// selectedtext, so it follows what the start of openButton wrote there.
				if(buttonTitreSelec.getText().length()>0)
				{
					buttonTitreSelec.setVisibility(View.VISIBLE);
					buttonTitreSelec.setTextColor(Color.WHITE);
					
					
					/*
					 * Changement de couleur du bouton
					 */
					checkimage.setVisibility(View.VISIBLE);
					checkimage.setBackgroundResource(R.drawable.offres_icon_valide);
					checkimage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.icon_check_critere_dim_width);
					checkimage.getLayoutParams().width = (int) getResources().getDimension(R.dimen.icon_check_critere_dim_width);
					backLayout.setBackgroundColor(getResources().getColor(R.color.offre_bleue));
					chevronTransparent.setBackgroundResource(R.drawable.offres_fleche_tete_blue);
					// This hides the arrow that the start of openButton made VISIBLE for a
					// selection, once the growth has finished.
					ivMenu_offre_fleche.setVisibility(View.INVISIBLE);
					Utils.setBackgroundDrawable(icon, getResources().getDrawable(iconSelectID));

	
				}else{
					checkimage.setVisibility(View.VISIBLE);
					checkimage.setBackgroundResource(R.drawable.offres_fleche_bt_blue);
					checkimage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.icon_check_critere_dim_height);
					checkimage.getLayoutParams().width = (int) getResources().getDimension(R.dimen.icon_check_critere_dim_width);
					backLayout.setBackgroundColor(Color.WHITE);
					chevronTransparent.setBackgroundResource(R.drawable.offres_fleche_tete_white);
					
					Utils.setBackgroundDrawable(icon, getResources().getDrawable(iconID));

					buttonTitre.setVisibility(View.VISIBLE);
				}

				// The listener is called only after the views are restyled, and it is skipped when
				// none has been set.
				if(listener!=null)listener.onOpenAnimationEnd();
			}
		});
		this.startAnimation(resizeAnim);
	}

	/**
	 * Montre le button en mode "selected". Dans ce mode le bouton passe en bleu avec
	 * l'icône sélectionnée et s'élargit de la taille cachée à la taille montrée.
	 */
	public void showSelected(Context context)
	{
		// Does nothing when selected is false, so a close of an unselected button never sends
		// onCloseAnimationEnd.
		if(selected)
		{
			Utils.setBackgroundDrawable(icon, context.getResources().getDrawable(iconSelectID));
			backLayout.setBackgroundColor(context.getResources().getColor(R.color.offre_bleue));
			chevronTransparent.setBackgroundResource(R.drawable.offres_fleche_tete_blue);
			ivMenu_offre_fleche.setVisibility(View.VISIBLE);
			// Starts explicitly from the hide width, which closeButton has just reached, rather
			// than from a measured width that may not yet reflect the last frame.
			int oldWidth = context.getResources().getDimensionPixelSize(R.dimen.button_critere_hide_w);
			int newWidth = context.getResources().getDimensionPixelSize(R.dimen.button_critere_show_w);
			ResizeAnimation resizeAnim = new ResizeAnimation(OffreMenuButton.this,
					oldWidth,newWidth);
			resizeAnim.setDuration(200);
			resizeAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if(listener!=null)listener.onCloseAnimationEnd();
				}
			});
			this.startAnimation(resizeAnim);
		}
	}
	
	/**
	 * Déselectionne le bouton
	*/
	public void deselectButton(Context context){
		// The flag is cleared first, so a later closeButton does not widen the button again
		// through showSelected.
		selected = false;
		
		// The animation starts from the show width whatever the current width is, so calling this
		// on an unselected, narrowed button makes it jump wider before shrinking.
		int oldWidth = context.getResources().getDimensionPixelSize(R.dimen.button_critere_show_w);
		int newWidth = context.getResources().getDimensionPixelSize(R.dimen.button_critere_hide_w);
		
		buttonTitre.setVisibility(GONE);
		buttonTitreSelec.setVisibility(GONE);
		chevronBlanc.setVisibility(INVISIBLE);
		ivMenu_offre_fleche.setVisibility(View.GONE);
		
		if(selectedtext!=null && selectedtext.length()>0){
			backLayout.setBackgroundColor(context.getResources().getColor(R.color.offre_bleue));
			Utils.setBackgroundDrawable(icon, context.getResources().getDrawable(iconSelectID));
			chevronTransparent.setBackgroundResource(R.drawable.offres_fleche_tete_blue);
			buttonTitreSelec.setText(selectedtext);
		}else{
			buttonTitreSelec.setText("");
			chevronTransparent.setBackgroundResource(R.drawable.offres_fleche_tete_white);
			backLayout.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			Utils.setBackgroundDrawable(icon, context.getResources().getDrawable(iconID));
		}

		// No listener is attached, so deselection sends no callback.
		ResizeAnimation resizeAnim = new ResizeAnimation(OffreMenuButton.this,
				oldWidth,newWidth);
		resizeAnim.setDuration(200);
		
		this.startAnimation(resizeAnim);
	}
	
	/**
	 * Backed by the private flag, and does not call View's version, so View's own selected and
	 * drawable state are untouched.
	 */
	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		// Only records the flag; nothing is restyled until the next closeButton or showSelected.
		this.selected = selected;
	}

	public OffreMenuButtonListener getListener() {
		return listener;
	}

	public void setListener(OffreMenuButtonListener listener) {
		this.listener = listener;
	}
	
		
	/**
	 * Returns the plain title, not the selection text.
	 */
	public String getTitle()
	{
		return buttonTitre.getText().toString();
	}
	
	public void setTitle(String titre)
	{
		buttonTitre.setText(titre);
	}
	

	/**
	 * Change l'échelle du bouton depuis 'startWidth' à 'targetWidth' avec une animation
	 * d'une certaine durée.
	 */
	public class ResizeAnimation extends Animation {
		/**
		 * Final width in pixels, reached when interpolatedTime is 1.
		 */
		final int targetWidth;
		
		final int startWidth;
		
		View view;
		
		/**
		 * The start width is captured here, at construction, so building the animation before the
		 * view is measured gives a start of 0.
		 */
		public ResizeAnimation(View v, int targetWidth) {
			view = v;
			this.targetWidth = targetWidth;
			startWidth = view.getMeasuredWidth();
		}
		
		public ResizeAnimation(View v, int startWidth, int targetWidth) {
			view = v;
			this.targetWidth = targetWidth;
			this.startWidth = startWidth;
			
			
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Linear interpolation truncated to int: start 600, target 120 and time 0.5 give 600 +
			// (-480 * 0.5) = 360.
			int newWidth = (int) (startWidth + (targetWidth-startWidth) * interpolatedTime);
			
			// Writing the layout width and requesting layout on every frame makes the parent
			// actually lay the view out again instead of only scaling its drawing.
			view.getLayoutParams().width = newWidth;
			view.requestLayout();
		}

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

		@Override
		public boolean willChangeBounds() {
			// Tells the animation framework that this animation changes the view's bounds.
			return true;
		}
		
	}

}
