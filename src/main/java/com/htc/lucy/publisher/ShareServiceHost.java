package com.htc.lucy.publisher;

/**
 * Where the share service, its storage and its pages are reached: at the hosts each
 * PublishEnvironment names, unless the system property lucy.share.host names another server
 * (host:port, e.g. 127.0.0.1:8090 for the share stand-in in stubs/), which then answers for all
 * three over plain http.
 */
final class ShareServiceHost {
    static final String PROPERTY = "lucy.share.host";

    private ShareServiceHost() {
    }

    private static String override() {
        String host = System.getProperty(PROPERTY);
        return host == null || host.length() == 0 ? null : host;
    }

    /** The service's base URL. */
    static String apiUrl(String url) {
        String host = override();
        return host == null ? url : "http://" + host;
    }

    /** The host the published pages are served from. */
    static String pagesHost(String pagesHost) {
        String host = override();
        return host == null ? pagesHost : host;
    }

    /** The URL a storage bucket takes its form uploads at. */
    static String storageUrl(String bucket) {
        String host = override();
        return host == null ? "https://" + bucket + ".s3.amazonaws.com/" : "http://" + host + "/s3/" + bucket + "/";
    }
}
