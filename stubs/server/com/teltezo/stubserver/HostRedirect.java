/*
 * Stand-in for the app's remote servers (no real server is contacted): points the fixed "*.example"
 * hosts at the local StubServer. Every http/https URL whose host ends in ".example" is opened as
 * http://127.0.0.1:PORT/<host><file> (plain http, no certificate); every other URL goes to the JDK's
 * own handler. The factory is set once per JVM; the port lives in a system property so that a later
 * install(port), even from another class loader (Robolectric sandboxes), only updates the port.
 */
package com.teltezo.stubserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public final class HostRedirect {

    private static final String PORT_KEY = "stubserver.redirect.port";
    private static final String INSTALLED_KEY = "stubserver.redirect.installed";

    private HostRedirect() {
    }

    public static void install(int port) {
        synchronized (System.class) {
            System.setProperty(PORT_KEY, String.valueOf(port));
            if (System.getProperty(INSTALLED_KEY) == null) {
                URL.setURLStreamHandlerFactory(new Factory());
                System.setProperty(INSTALLED_KEY, "true");
            }
        }
    }

    static boolean isStubHost(String host) {
        return host != null && host.toLowerCase().endsWith(".example");
    }

    private static final class Factory implements URLStreamHandlerFactory {
        @Override
        public URLStreamHandler createURLStreamHandler(String protocol) {
            if ("http".equals(protocol) || "https".equals(protocol)) {
                return new Redirecting(protocol);
            }
            return null;
        }
    }

    private static final class Redirecting extends URLStreamHandler {
        private final String protocol;
        private final URLStreamHandler jdk;
        private final URLStreamHandler jdkHttp;

        Redirecting(String protocol) {
            this.protocol = protocol;
            this.jdk = jdkHandler(protocol);
            this.jdkHttp = "http".equals(protocol) ? jdk : jdkHandler("http");
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return openConnection(u, null);
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy p) throws IOException {
            URL target;
            if (isStubHost(u.getHost())) {
                target = new URL(null, "http://127.0.0.1:" + System.getProperty(PORT_KEY) + "/"
                        + u.getHost().toLowerCase() + u.getFile(), jdkHttp);
            } else {
                target = new URL(null, u.toExternalForm(), jdk);
            }
            return p == null ? target.openConnection() : target.openConnection(p);
        }

        @Override
        protected int getDefaultPort() {
            return "https".equals(protocol) ? 443 : 80;
        }

        // No name lookup for the stand-in hosts when URLs are compared or hashed.
        @Override
        protected synchronized InetAddress getHostAddress(URL u) {
            return isStubHost(u.getHost()) ? null : super.getHostAddress(u);
        }
    }

    private static URLStreamHandler jdkHandler(String protocol) {
        try {
            return (URLStreamHandler) Class.forName("sun.net.www.protocol." + protocol + ".Handler")
                    .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("JDK " + protocol + " handler not reachable"
                    + " (run with --add-exports java.base/sun.net.www.protocol." + protocol + "=ALL-UNNAMED)", e);
        }
    }
}
