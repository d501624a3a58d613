/*
 * Starts the Home activity under Robolectric, checks that the app context and storage exist and
 * that NewDownloader opens first, then selects the three tabs and checks that each one puts its
 * fragment, with a created view, in the container.
 */
package co.ke.njengaelijah.fbvideosdownloader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import co.ke.njengaelijah.fbvideosdownloader.App.App;
import co.ke.njengaelijah.fbvideosdownloader.Fragments.Download;
import co.ke.njengaelijah.fbvideosdownloader.Fragments.History;
import co.ke.njengaelijah.fbvideosdownloader.Fragments.NewDownloader;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void startsWithItsThreeScreens() {
        Home home = Robolectric.setupActivity(Home.class);
        assertNotNull(App.getAppContext());
        assertNotNull(home.getIStorage());
        assertTrue(screen(home) instanceof NewDownloader);
        TabLayout tabs = home.findViewById(R.id.tabs);
        Class<?>[] expected = {NewDownloader.class, Download.class, History.class};
        // Going from the last tab down makes each select a real change of tab, whereas selecting
        // the already selected tab 0 first would only count as a reselect.
        for (int i = 2; i >= 0; i--) {
            tabs.getTabAt(i).select();
            assertTrue(expected[i].isInstance(screen(home)));
            assertNotNull(screen(home).getView());
        }
    }

    private static Fragment screen(Home home) {
        // Fragment transactions are committed later, so the pending ones run first; otherwise
        // findFragmentById could still return the previous screen.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
