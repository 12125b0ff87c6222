package app.network.codec;

import java.io.IOException;

import app.network.connection.ExchangeConnection;
import app.network.http.HttpRequest;
import app.network.http.HttpResponse;
import app.network.http.HttpResponseBody;
import app.network.io.RequestBodySink;
import app.network.io.ResponseBodySource;

/**
 * One HTTP exchange. Write the request headers, optionally stream a body, flush or finish the
 * request, then read the response headers and open the body.
 */
public interface ExchangeCodec {
    void writeRequestHeaders(HttpRequest httpRequest) throws IOException;

    RequestBodySink createRequestBody(HttpRequest httpRequest, long contentLength);

    void flushRequest();

    void finishRequest();

    HttpResponse readResponseHeaders(boolean expectContinue) throws IOException;

    long reportedContentLength(HttpResponseBody httpResponseBody);

    ResponseBodySource openResponseBodySource(HttpResponseBody httpResponseBody);

    void cancel();

    ExchangeConnection connection();
}
