/*
 * Checks that QqxHttpRequest sends a reply that cannot be parsed as JSON to its error callback; an
 * image from the content server serves as that reply.
 */
package apps.qinqinxiong.com.qqxopera.network;

import apps.qinqinxiong.com.qqxopera.ContentTest;
import apps.qinqinxiong.com.qqxopera.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class QqxHttpRequestTest extends ContentTest {

    @Test
    public void aReplyThatIsNotJsonReachesTheErrorListener() throws Exception {
        AtomicBoolean failed = new AtomicBoolean();
        // The success callback does nothing; only the error callback sets the flag, and waitFor
        // fails after 10 s if it never runs.
        new QqxHttpRequest().request(TestSupport.startServer() + "media/cover.png", null, false,
                response -> { }, () -> failed.set(true), true);
        TestSupport.waitFor(failed::get);
    }
}
