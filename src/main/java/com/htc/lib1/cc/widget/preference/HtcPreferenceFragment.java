/*
 * Preference fragment that lets PreferenceFragment build its view, then swaps the standard list
 * for an HtcListView styled with library padding, background, divider and selector. It also
 * restyles the empty-text view. Each step is skipped if the matching view is not found.
 */
package com.htc.lib1.cc.widget.preference;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.lib1.resource.Dimens;
import com.htc.lib1.resource.Drawables;
import com.htc.lib1.resource.Styles;
import com.htc.lib1.cc.widget.HtcListView;

@Deprecated
public class HtcPreferenceFragment extends PreferenceFragment {
    public HtcPreferenceFragment() {
        super();
    }

    @Override // android.preference.PreferenceFragment
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        ViewGroup preferenceView = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);
        final ListView oldList = (ListView)preferenceView.findViewById(android.R.id.list);
        // The dimension is converted to whole pixels and applied to left and right only; top and
        // bottom stay 0.
        int listPaddingLeftRight = this.getResources().getDimensionPixelSize(Dimens.margin_l);
        if(oldList != null) {
            ViewGroup.LayoutParams oldParam = oldList.getLayoutParams();
            HtcListView newList = new HtcListView(this.getActivity());
            // Keeping android.R.id.list lets later lookups by that id find the replacement list.
            newList.setId(android.R.id.list);
            newList.setPadding(listPaddingLeftRight, 0, listPaddingLeftRight, 0);
            // Reusing the old layout params keeps the list's size and placement in its parent.
            newList.setLayoutParams(oldParam);
            // A cache color hint of 0 is transparent, so the drawable background shows while
            // scrolling.
            newList.setCacheColorHint(0);
            newList.setBackgroundResource(Drawables.common_app_bkg);
            newList.setDivider(this.getResources().getDrawable(Drawables.common_list_divider));
            newList.setSelector(Drawables.list_selector_light);
            newList.enableAnimation(1, false);
            newList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            ViewGroup parent = (ViewGroup)oldList.getParent();
            // The new list goes in at the old list's index, which pushes the old one back by one;
            // removing the old one then leaves the new list exactly in its place.
            int index = parent.indexOfChild(oldList);
            parent.addView(newList, index);
            parent.removeView(oldList);
        }

        TextView emptyView = (TextView)preferenceView.findViewById(android.R.id.empty);
        if(emptyView != null) {
            emptyView.setTextAppearance(this.getActivity(), Styles.list_body_secondary_l);
            emptyView.setBackgroundResource(Drawables.common_app_bkg);
        }

        return preferenceView;
    }
}
