package in.cynero.evm;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The README's start: the launcher activity under Robolectric, the host here, against the stand-in
// on port -Devm.port (8080 by default); prints what the events screen lists. Not in the test run.
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        AppTest.proxyTo(Integer.getInteger("evm.port", 8080));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = AppTest.loadedList(main, R.id.listEvent);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            System.out.println("event: " + ((Event) list.getAdapter().getItem(i)).getName());
    }
}
