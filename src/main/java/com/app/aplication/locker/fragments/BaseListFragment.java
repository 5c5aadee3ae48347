/*
 * Provides the list screen shared by the app, intruder and theme lists. onCreateView inflates the
 * layout, styles the empty-state text and finds the RecyclerView. It then calls setupContent and
 * only after that attaches layoutManager and adapter. A subclass must therefore assign both fields
 * inside setupContent.
 */
package com.app.aplication.locker.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.aplication.locker.helpers.FontManager;
import com.privacylockapp.applocker.hidefileszone.R;

public class BaseListFragment extends Fragment {

    RecyclerView.Adapter adapter;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    TextView noItemText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        noItemText = rootView.findViewById(R.id.noItem);

        if (getActivity() != null)
            noItemText.setTextColor(ContextCompat.getColor(getActivity(), R.color.lockAppListNoItemMessage));
        noItemText.setTypeface(FontManager.getInstance(getActivity()).getLightTypeface());

        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        // Runs after noItemText and recyclerView are assigned, so subclasses may use them here.
        setupContent();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        return rootView;
    }
    /**
     * The base version assigns nothing, so layoutManager and adapter stay null.
     */
    void setupContent(){
        //SetupItems.
    }

    /**
     * Only notifies the adapter, so the data must be changed first. Before the view exists,
     * adapter is null and nothing happens.
     */
    public void refreshData(){

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
