// Stand-in for Firebase Auth's sign-in callback (i2.c_2), written for this project: it makes the
// signed-in user the auth's current user.
package i2;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.internal.zzaf;

public final class c_2 {
    private final FirebaseAuth auth;

    public c_2(FirebaseAuth auth) {
        this.auth = auth;
    }

    public void a(zzaf user) {
        auth.f = user;
    }
}
