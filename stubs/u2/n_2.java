// Stand-in for Firebase Realtime Database's URL parser (u2.n_2), written for this project.
package u2;

import java.net.URI;
import java.net.URISyntaxException;

public final class n_2 {
    public static i_2 d(String url) {
        try {
            URI uri = new URI(url);
            if (uri.getScheme() == null || uri.getHost() == null) {
                throw new m2.e_2("Invalid Firebase Database url specified: " + url);
            }
            String path = uri.getPath() == null ? "" : uri.getPath();
            return new i_2(uri.getScheme() + "://" + uri.getHost(), new r2.g_2(path));
        } catch (URISyntaxException e) {
            throw new m2.e_2("Invalid Firebase Database url specified: " + url);
        }
    }
}
