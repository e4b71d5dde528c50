// Stand-in for the outside error reporter that the code names m.f.r3 (an obfuscated name that no
// registry serves): e(Throwable) reports the exception to the log.
package m.f;

import android.util.Log;

public class r3 {

    public static void e(Throwable throwable) {
        Log.e("r3", "Reported exception", throwable);
    }
}
