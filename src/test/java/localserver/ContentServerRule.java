package localserver;

import com.lantavel.common.remotemodule.core.network.RemoteUrlFactory;

import org.junit.rules.ExternalResource;

/**
 * Runs the content server for a test, with the app pointed at it.
 */
public class ContentServerRule extends ExternalResource {
    private LocalServer mServer;

    @Override
    protected void before() throws Throwable {
        mServer = LocalServer.start();
        System.setProperty(RemoteUrlFactory.SERVER_PROPERTY, mServer.getUrl());
    }

    @Override
    protected void after() {
        stop();
        System.clearProperty(RemoteUrlFactory.SERVER_PROPERTY);
    }

    /** The server goes away, as when it can't be reached. */
    public void stop() {
        mServer.stop();
    }
}
