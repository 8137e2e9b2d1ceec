/*
 * Builds the library grid from PublicationStore, reloads it on each SyncEvent from the event bus,
 * and offers per-cover context menu actions chosen by PublicationActionConfigurator. A new-issue
 * intent, at creation or through onNewIntent, scrolls the grid to that issue. Lifecycle callbacks
 * report the activity to ApplicationManager as current, resumed or paused, and the bus
 * registration made in onCreate is undone in onDestroy.
 */
package com.brisanor.android.lcmn;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import com.brisanor.android.cmn.BaseAppCompatActivity;
import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.lcmn.events.SyncEvent;
import com.brisanor.android.lcmn.models.PublicationActionConfigurator;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.stores.PublicationStore;
import com.brisanor.android.lcmn.ui.adapters.LibraryBaseAdapter;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The library screen: the stored publications, newest first, in a grid.
 */
public class LibraryActivity extends BaseAppCompatActivity {

    /**
     * Menu item ids; they need only differ from each other within this context menu.
     */
    private static final int MENU_DOWNLOAD = 1;
    private static final int MENU_DELETE = 2;

    private GridView gridView;
    private LibraryBaseAdapter adapter;
    /** The publication whose cover was pressed for the context menu. */
    private Publication contextPublication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationManager.getInstance().setCurrentActivity(this);
        // The permission check and automatic deletion run on every creation of the screen, before
        // the grid is built.
        LibraryCpgManager.getInstance().handleNotificationPermission(this);
        ((LibraryCpgManager) LibraryCpgManager.getInstance()).performAutomaticDeletePublications();
        gridView = new GridView(this);
        gridView.setNumColumns(GridView.AUTO_FIT);
        // AUTO_FIT fits as many columns of this width as the screen allows, and uniform spacing
        // takes up the rest.
        gridView.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.library_item_width));
        gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        adapter = new LibraryBaseAdapter(loadPublications());
        gridView.setAdapter(adapter);
        setContentView(gridView);
        // Registered only after the adapter exists, since onEventMainThread uses it.
        EventBus.getDefault().register(this);
        // Handles the intent that started the screen; later ones come through onNewIntent.
        showNewPublication(getIntent());
    }

    /** A new-issue notification's intent arrives here when the screen is open already. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns this one from now on.
        setIntent(intent);
        showNewPublication(intent);
    }

    /** Scrolls the grid to the publication that a new-issue notification names. */
    private void showNewPublication(Intent intent) {
        // Intents without the flag, such as a normal launch, leave the scroll position alone.
        if (!intent.getBooleanExtra("new_publication_available", false)) {
            return;
        }
        Publication publication = adapter.getPublicationByProductIdentifier(intent.getStringExtra("product-identifier"));
        for (int position = 0; position < adapter.getCount(); position++) {
            // Compares by identity with the adapter's own object; the loop does not stop at a
            // match, so the last matching position wins.
            if (adapter.getItem(position) == publication) {
                gridView.setSelection(position);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Kept in a field because onContextItemSelected gets the item but not the pressed view.
        contextPublication = (Publication) adapter.getItem(gridView.getPositionForView(view));
        menu.setHeaderTitle(contextPublication.getName());
        // Free, purchased or subscription-covered issues get Download, finished ones get Delete,
        // and any other state gets no items.
        switch (PublicationActionConfigurator.configure(contextPublication)) {
            case IS_FREE:
            case IS_PURCHASED:
            case DOWNLOAD_VIA_SUBSCRIPTIONS:
                menu.add(Menu.NONE, MENU_DOWNLOAD, Menu.NONE, R.string.Library_DownloadMenu_Title);
                break;
            case FINISHED:
                menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.Library_DeleteMenu_Title);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_DOWNLOAD:
                contextPublication.getDownloader().initiateDownload();
                return true;
            case MENU_DELETE:
                // The grid redraws once the files are deleted; the list itself is not reloaded.
                LibraryCpgManager.getInstance().getEntity(PublicationStore.class)
                        .deleteStoredFilesOfPublication(contextPublication, publication -> adapter.notifyDataSetChanged());
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume, since another activity may have become current while this one was
        // hidden.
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
        // Unregistered before the activity goes, so no sync event reaches its adapter afterwards.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(SyncEvent event) {
        // Each finished sync, successful or not, replaces the whole list from the store.
        adapter.setData(loadPublications());
        adapter.notifyDataSetChanged();
    }

    private List<Publication> loadPublications() {
        return LibraryCpgManager.getInstance().getEntity(PublicationStore.class).getAllPublications();
    }
}
