// Stand-in for flutter_downloader's DownloadWorker (Flutter plugins are not served). a verifies the
// host as the platform's default hostname verifier does. Called members only.
package vn.hunghd.flutterdownloader;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class DownloadWorker {
    public static boolean a(String host, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
    }
}
