package eu.welvilio.ampokitapenak.lib;

import org.junit.After;
import org.junit.Before;

import backend.BackendStub;

/** Base of the tests that talk to the backend stand-in: started before each test, stopped after. */
public abstract class WithBackend {

    protected BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }
}
