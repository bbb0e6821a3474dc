/*
 * Holds one BackendServer for the whole JVM, started in the static initialiser on the port from
 * backend.port or on a free one when that property is unset. It points facereview.server at it
 * unless that property is already set.
 */
package com.priverix.facereview;

import backend.BackendServer;

/**
 * One replacement server for the whole test run, on the loopback port that the build reserved
 * (backend.port); the app's server setting (facereview.server) points at that port from the start.
 */
final class TestServer {
    static final BackendServer SERVER = new BackendServer();

    static {
        try {
            SERVER.start(Integer.getInteger("backend.port", 0));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        if (System.getProperty("facereview.server") == null) System.setProperty("facereview.server", SERVER.getBaseUrl());
    }

    static void start() {
    }

    private TestServer() {
    }
}
