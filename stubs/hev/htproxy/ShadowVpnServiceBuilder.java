// Stand-in for the tun device behind VpnService.Builder (Robolectric has no VPN device, and its
// Builder parses addresses with a libcore call the JVM lacks): the address, route, DNS and app calls
// check their argument and keep the builder; once the VPN is prepared, establish() hands back a
// descriptor of a device file, as Android hands back the tun interface; before that it answers null,
// as Android does.
package hev.htproxy;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    @RealObject private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws UnknownHostException {
        return numeric(address);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws UnknownHostException {
        return numeric(address);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) throws UnknownHostException {
        return numeric(address);
    }

    /** Android checks that the package is installed; the app's own package is. */
    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        return builder;
    }

    private VpnService.Builder numeric(String address) throws UnknownHostException {
        if (!address.matches("[0-9.]+|[0-9a-fA-F:]+")) throw new IllegalArgumentException("Bad address " + address);
        InetAddress.getByName(address);
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws FileNotFoundException {
        if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) return null;
        return ParcelFileDescriptor.open(new File("/dev/null"), ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
