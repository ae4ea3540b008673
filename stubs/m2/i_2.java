// Stand-in for Firebase Realtime Database's FirebaseDatabase (m2.i_2), written for this project.
package m2;

public final class i_2 {
    private final r2.q_2 repo;

    i_2(r2.q_2 repo) {
        this.repo = repo;
    }

    public g_2 a() {
        return new g_2(repo, new r2.g_2(""));
    }
}
