/*
 * Hosts the app's three screens under a tab bar and answers the list callbacks that History's rows
 * send. onCreate hands App the application context, builds the DBStorage that screens reach
 * through getIStorage, inflates the layout and starts the banner. It then wires the tabs so each
 * selection swaps the matching fragment into the container. Saved files are exposed to other apps
 * as FileProvider content URIs with a read grant, either opened directly or shared through a
 * chooser.
 */
package co.ke.njengaelijah.fbvideosdownloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import co.ke.njengaelijah.fbvideosdownloader.Adapter.VideoListAdapter;
import co.ke.njengaelijah.fbvideosdownloader.App.App;
import co.ke.njengaelijah.fbvideosdownloader.App.DBStorage;
import co.ke.njengaelijah.fbvideosdownloader.App.IStorage;
import co.ke.njengaelijah.fbvideosdownloader.Fragments.Download;
import co.ke.njengaelijah.fbvideosdownloader.Fragments.History;
import co.ke.njengaelijah.fbvideosdownloader.Fragments.NewDownloader;
import co.ke.njengaelijah.fbvideosdownloader.Models.Video;

import com.google.android.material.tabs.TabLayout;

import java.io.File;

/**
 * The launcher: one tab for each of the screens NewDownloader, Download and History, over the
 * banner. It keeps the storage the screens share and opens or shares the saved videos that
 * History lists.
 */
public class Home extends AppCompatActivity implements VideoListAdapter.VideoListListener {

    /**
     * Built in onCreate and null until then, so a screen can read it only once this activity has
     * been created.
     */
    private IStorage iStorage;
    /**
     * One fragment per tab, indexed by tab position; the same instances are swapped back in on
     * every selection rather than created anew.
     */
    private final Fragment[] screens = {new NewDownloader(), new Download(), new History()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.setAPpContext(getApplicationContext());
        iStorage = new DBStorage(this);
        setContentView(R.layout.activity_home);
        App.initAds(findViewById(R.id.adView), this);

        TabLayout tabs = findViewById(R.id.tabs);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showScreen(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The listener fires only for later selections, so the screen for the tab already
        // selected, normally position 0, is shown here.
        showScreen(tabs.getSelectedTabPosition());
    }

    private void showScreen(int position) {
        // commit is asynchronous, so the new screen's views exist only after the main thread runs
        // the transaction.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, screens[position]).commit();
    }

    public IStorage getIStorage() {
        return iStorage;
    }

    private Uri getUri(Video video) {
        // The authority must match the provider declared for the app; the path comes from
        // getLocalPath, which falls back to the url folder plus the name.
        return FileProvider.getUriForFile(this, "co.ke.njengaelijah.fbvideosdownloader.provider", new File(video.getLocalPath()));
    }

    @Override
    public void onVideoItemClicked(Video video, View view) {
        Uri uri = getUri(video);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, getContentResolver().getType(uri));
        // Without this grant the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public void onVideoItemLongPressed(Video video, View view) {

    }

    @Override
    public void onShareClicked(Video video, View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(App.getMimeType(video.getName()));
        intent.putExtra(Intent.EXTRA_STREAM, getUri(video));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share video"));
    }

    @Override
    public void onInProgressVideoDeleteOptionClicked(Video video, int adapterPosition, View view) {

    }
}
