/*
 * Opens one section of the company-presentation area, chosen by an Integer rubric extra, and hosts
 * it in the shared fragment container. onCreate stores the rubric before calling super. setupView
 * inflates the layout with a green background, then calls init. init maps the rubric to a fragment
 * and falls back to the menu. After a state restore, it reattaches the saved fragment instead.
 * Unlike ActualiteActivity, none of these fragments gets arguments.
 */
package com.lorvotra.careers.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvotra.careers.R;
import com.lorvotra.careers.fragment.actu.LetsConnectFragment;
import com.lorvotra.careers.fragment.gdf.GDFCheckListFragment;
import com.lorvotra.careers.fragment.gdf.GDFConseilFragment;
import com.lorvotra.careers.fragment.gdf.GDFMenuFragment;
import com.lorvotra.careers.fragment.gdf.GDFMetierFragment;
import com.lorvotra.careers.fragment.gdf.GDFNousRejoindreFragment;
import com.lorvotra.careers.fragment.gdf.GDFPortraitFragment;
import com.lorvotra.careers.fragment.gdf.GDFValeurFragment;

public class GDFActivity extends MainActivity {

    /**
     * Activities rubric
     */
    public static final int RUBRIC_ACTIVITIES = 1;

    /**
     * Recruitment rubric
     */
    public static final int RUBRIC_RECRUTEMENT = 6;
    /**
     * The constant values do not follow declaration order: activities 1, join 2, values 3,
     * portraits 4, check list 5, recruitment 6, advice 7.
     */
    public static final int RUBRIC_JOIN = 2;

    /**
     * Values rubric
     */
    public static final int RUBRIC_VALUES = 3;

    /**
     * Portraits rubric
     */
    public static final int RUBRIC_PORTRAITS = 4;

    /**
     * Check list rubric
     */
    public static final int RUBRIC_CHECK_LIST = 5;

    /**
     * Conseils rubric
     */
    public static final int RUBRIC_CONSEILS = 7;


    /**
     * Stays 0 when the intent carries no extras; no case matches that value, so the menu is shown.
     */
    private int rubric;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if ((getIntent() != null) && (getIntent().getExtras() != null)) {
            // Unboxed directly: a missing rubric throws NullPointerException, and a non-Integer
            // value throws ClassCastException.
            rubric = (Integer) getIntent().getExtras().getSerializable("rubric");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fragment stored under "current" is what onRestoreInstanceState passes back to init.
        getSupportFragmentManager().putFragment(outState, "current", currentFragment);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Must be set before init, so that init replaces the container with this instance rather
        // than a new one.
        currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "current");
        init();
    }

    @Override
    protected void setupView() {
        super.setupView();
        setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_green));

        // No parent is given at inflation, so match-parent layout params are set by hand before
        // adding the view.
        View view = LayoutInflater.from(this).inflate(R.layout.activity, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(view);

        // Called only after the layout is added, because init searches content for
        // fragment_container.
        init();
    }

    protected void init() {
        View fragmentContainer = content.findViewById(R.id.fragment_container);

        // If the inflated layout has no fragment_container, nothing is placed and the content
        // stays empty.
        if (fragmentContainer != null) {
            if (currentFragment == null) {
                Fragment fragment;

                switch (rubric) {
                    case RUBRIC_JOIN:
                        fragment = new GDFNousRejoindreFragment();
                        break;

                    case RUBRIC_VALUES:
                        fragment = new GDFValeurFragment();
                        break;

                    case RUBRIC_ACTIVITIES:
                        fragment = new GDFMetierFragment();
                        break;

                    case RUBRIC_PORTRAITS:
                        fragment = new GDFPortraitFragment();
                        break;

                    case RUBRIC_CHECK_LIST:
                        fragment = new GDFCheckListFragment();
                        break;
                    case RUBRIC_RECRUTEMENT:
                        // Recruitment reuses the news section's LetsConnectFragment rather than a
                        // fragment of its own.
                        fragment = new LetsConnectFragment();
                        break;
                    case RUBRIC_CONSEILS:
                        fragment = new GDFConseilFragment();
                        break;
                    default:
                        // Any value outside 1 to 7, such as 0 or 8, falls back to the section
                        // menu.
                        fragment = new GDFMenuFragment();
                        break;
                }

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container, fragment);
                // commit schedules the replace on the main thread instead of running it at once.
                ft.commit();
            }
            else {
                // The restored fragment is put back in the container, so its own state is kept.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container, currentFragment);
                ft.commit();
            }
        }
    }

    @Override
    protected void onResume() {
        // Sets the inherited section marker to 7 before super.onResume runs.
        _currentRubric = 7;
        super.onResume();
    }

}
