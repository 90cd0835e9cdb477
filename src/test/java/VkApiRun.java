/*
 * A JUnit run listener that starts the HTTPS server from VkApi.start before the first test and
 * stops it after the last one, with a zero-second wait for open exchanges.
 */
import com.sun.net.httpserver.HttpsServer;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Brings the VK API stand-in up for a test run and down after it.
 */
public class VkApiRun extends RunListener {
    private HttpsServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        server = VkApi.start();
    }

    @Override
    public void testRunFinished(Result result) {
        server.stop(0);
    }
}
