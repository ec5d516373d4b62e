/*
 * Inflates a RecyclerView, lays it out as a single horizontal row and attaches a new
 * BackgroundListAdapter. The choice of blur or color background then flows from the adapter's
 * tiles to whatever listener the owner registers here.
 */
package mobi.alriro.videomaster.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import mobi.alriro.videomaster.R;

public class BackgroundListView extends FrameLayout {

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private BackgroundListAdapter adapter;

    public BackgroundListView(Context context) {
        super(context);

        iniView();
    }

    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layoutInflater.inflate(R.layout.view_background_list,this,true);

        recyclerView = (RecyclerView) findViewById(R.id.bg_recycler_view);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new BackgroundListAdapter(getContext());
        recyclerView.setAdapter(adapter);

    }

    /**
     * Forwards the listener to the adapter, which calls it on every tile tap. It must be set
     * before the user taps an item.
     */
    public void setListenr(BackgroundListAdapter.BackgroundAdapterListener listenr){
        adapter.setListener(listenr);

    }

}
