package com.velvavio.movil;

import backend.Backend;

import org.junit.After;
import org.junit.Before;

/** A test on a new phone against the backend replacement, which runs from the seed during each test. */
abstract class AgainstBackend {

    protected Backend backend;

    @Before
    public void startBackend() {
        backend = Backend.start(Backend.DEFAULT_PORT);
        Host.prepare();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }
}
