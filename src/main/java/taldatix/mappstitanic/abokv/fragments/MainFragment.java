/*
 * Shows a vertical list by placing the adapter handed to the constructor into a RecyclerView with
 * a LinearLayoutManager. The fragment never fills or changes the adapter's data; whoever created
 * the adapter does.
 */
package taldatix.mappstitanic.abokv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import taldatix.mappstitanic.abokv.R;
import taldatix.mappstitanic.abokv.viewholders.ListViewHolder;

public class MainFragment extends Fragment {

    RecyclerView.Adapter<ListViewHolder> adapter;

    /**
     * The adapter is kept so that each onCreateView call attaches the same instance.
     */
    public MainFragment(RecyclerView.Adapter<ListViewHolder> a) {
        adapter = a;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.fragment_main, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return view;
    }

}
