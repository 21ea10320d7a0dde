package download.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import vn.hunghd.flutterdownloader.DownloadWorker;

/**
 * Hostname verifier that delegates to the download worker's check.
 */
public final class DownloadSslVerifier implements HostnameVerifier {
    @Override
    public final boolean verify(String host, SSLSession session) {
        // The result of DownloadWorker.a is returned unchanged for every host and session.
        return DownloadWorker.a(host, session);
    }
}
