// Stand-in for the SDK's repackaged ExoPlayer factory.
package unnamed;

import android.content.Context;

public class PlayerFactory {
    /**
     * Unlike ExoPlayer, which buffers as loadControl directs, this stub ignores it.
     */
    public static ManagedPlayer create(Context context, DefaultLoadControl loadControl) {
        return new ManagedPlayer();
    }
}
