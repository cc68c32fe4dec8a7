// Stand-in for the Douyin open SDK's factory of API handlers.
package unnamed;

import android.content.Context;

public class ApiHandlerFactory {
    public static ApiHandler create(Context context) {
        return new ApiHandler(context);
    }
}
