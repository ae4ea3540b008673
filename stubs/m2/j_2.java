// Stand-in for Firebase Realtime Database's component (m2.j_2), written for this project: one
// repo per database URL for this app.
package m2;

import java.util.HashMap;
import java.util.Map;

public final class j_2 {
    private final Map<String, r2.q_2> repos = new HashMap<>();

    public synchronized i_2 a(String url) {
        r2.q_2 repo = repos.get(url);
        if (repo == null) {
            repo = new r2.q_2(url);
            repos.put(url, repo);
        }
        return new i_2(repo);
    }
}
