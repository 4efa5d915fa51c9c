package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import veldenia.ambi.R;
import veldenia.ambi.pages.ConfigPage;

/**
 * The app as the host starts it (see AppRun): the first screen goes to target/start.png and its
 * texts to stdout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppRun {
    @Test
    public void start() throws Exception {
        run(1000);
        screenshot(new File("target/start.png"));
        System.out.println("first screen of " + casa().getClass().getName() + ":");
        for (String text : texts()) {
            System.out.println("  " + text);
        }
        assertNotNull("home page shown", page(ConfigPage.class));
        assertEquals("the cloud is the stand-in", cloud.baseAddress(), casa().domain.serverUrl);
        assertEquals(2, casa().cloudConnector.serverIndex);
        assertFalse("the licence is not preset", ui().isLicensed());
        view(R.id.licenseToggle);
    }
}
