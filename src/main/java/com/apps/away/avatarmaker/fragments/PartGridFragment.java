/*
 * Shows one tab's avatar parts in a grid. onCreate reads the tab name and the part list from the
 * arguments. onCreateView builds a PartPreviewAdapter over that list, which starts loading
 * previews, and taps go to PartItemClickListener, which reads the activity field set here. The
 * fragment is retained across activity recreation and must be made by newInstance with a bundle
 * holding "currentTab".
 */
package com.apps.away.avatarmaker.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.apps.away.avatarmaker.MainActivity;
import com.apps.away.avatarmaker.R;
import com.apps.away.avatarmaker.adapters.PartPreviewAdapter;

import java.util.ArrayList;

public class PartGridFragment extends BaseFragment {
    private GridView gridView = null;
    private String tabName;
    private ArrayList parts;
    MainActivity activity;

    /**
     * Created together with the fragment; it reaches back through the fragment for the activity,
     * which is set in onCreateView.
     */
    private AdapterView.OnItemClickListener itemClickListener = new PartItemClickListener(this);

    public PartGridFragment(){
        super();
        selectable = false;
        System.out.println("GridListFragment " + tabName);
    }

    public static PartGridFragment newInstance(Bundle bundle) {
        PartGridFragment fragment = new PartGridFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.grid_parts_layout, container, false);
        gridView = (GridView) rootView.findViewById(R.id.gridListView);

        activity = (MainActivity)getActivity();

        if(parts == null){
            System.err.println(activity);
            System.err.println(tabName);
        }
        // A new adapter is built on each view creation, so each rebuild starts a fresh preview
        // load for the whole list.
        PartPreviewAdapter adapter = new PartPreviewAdapter(activity, parts, gridView);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps tabName and parts across activity recreation.
        setRetainInstance(true);

        Bundle args = getArguments();
        // Throws unless the arguments hold "currentTab", so the fragment must be built through
        // newInstance with a filled bundle.
        if (args != null && args.containsKey("currentTab")) {
            tabName = args.getString("currentTab");
            // Bundle returns null here when "currentPreviews" is absent, even though "currentTab"
            // is present.
            parts = args.getParcelableArrayList("currentPreviews");
        } else {
            throw new IllegalArgumentException("Must be created through newInstance(...)");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same keys as read in onCreate.
        outState.putString("currentTab", tabName);
        outState.putParcelableArrayList("currentPreviews", parts);
    }
}
