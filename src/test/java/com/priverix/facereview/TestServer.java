package com.priverix.facereview;

import backend.BackendServer;

/**
 * One replacement server on a free loopback port for the whole test run; the app's server setting
 * points at it before the app's classes read it.
 */
final class TestServer {
    static final BackendServer SERVER = new BackendServer();

    static {
        try {
            SERVER.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("facereview.server", SERVER.getBaseUrl());
    }

    static void start() {
    }

    private TestServer() {
    }
}
