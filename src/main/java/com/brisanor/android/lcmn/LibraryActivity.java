package com.brisanor.android.lcmn;

import android.os.Bundle;
import android.widget.GridView;

import com.brisanor.android.cmn.BaseAppCompatActivity;
import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.lcmn.events.SyncEvent;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.stores.PublicationStore;
import com.brisanor.android.lcmn.ui.adapters.LibraryBaseAdapter;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The library screen: the stored publications, newest first, in a grid.
 */
public class LibraryActivity extends BaseAppCompatActivity {

    private GridView gridView;
    private LibraryBaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationManager.getInstance().setCurrentActivity(this);
        gridView = new GridView(this);
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.library_item_width));
        gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        adapter = new LibraryBaseAdapter(loadPublications());
        gridView.setAdapter(adapter);
        setContentView(gridView);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationManager.getInstance().setCurrentActivity(this);
        ApplicationManager.getInstance().activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationManager.getInstance().activityPaused();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(SyncEvent event) {
        adapter.setData(loadPublications());
        adapter.notifyDataSetChanged();
    }

    private List<Publication> loadPublications() {
        return LibraryCpgManager.getInstance().getEntity(PublicationStore.class).getAllPublications();
    }
}
