/*
 * Interceptor that appends the name/value pairs returned by HttpUtils.loadCookies to form-encoded
 * request bodies; other bodies, and form bodies when that list comes back empty, are sent
 * unchanged.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FormParamsInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody requestBody = request.body();
        if (requestBody instanceof FormBody) {
            List<NameValue> cookieList = new ArrayList<>();
            HttpUtils.loadCookies(cookieList, true, true);
            if (cookieList.isEmpty()) {
                return chain.proceed(request);
            }
            FormBody formBody = (FormBody) requestBody;
            List<NameValue> encodedNameValues = new ArrayList<>();
            // The existing fields are copied first so they keep their order, with the loaded pairs
            // placed after them in the rebuilt body.
            for (int i = 0; i < formBody.size(); i++) {
                encodedNameValues.add(new NameValue(formBody.b(i), formBody.d(i)));
            }
            encodedNameValues.addAll(cookieList);
            RequestBody newFormBody = RequestBodyUtils.formBody(encodedNameValues);

            request = request.newBuilder().a(newFormBody).build();
        }

        return chain.proceed(request);
    }
}
