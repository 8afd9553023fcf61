// Stand-in for RxHttp's rxhttp.wrapper.param.RxHttpNoBodyParam (library not served here): a GET of
// the url as given.
package rxhttp.wrapper.param;

import okhttp3.Request;

public class RxHttpNoBodyParam extends RxHttp {

    RxHttpNoBodyParam(String url) {
        super(url);
    }

    @Override
    Request buildRequest() {
        return new Request.Builder().url(url).get().build();
    }
}
