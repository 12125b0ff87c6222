/*
 * Declares the steps of one HTTP exchange over an OkHttp connection, from writing the request
 * headers and body to reading the response headers and body, plus cancelling it and returning its
 * connection.
 */
package app.network.codec;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;
import okio.Sink;
import okio.Source;

public interface ExchangeCodec {
    void writeRequestHeaders(Request httpRequest) throws IOException;

    Sink createRequestBody(Request httpRequest, long contentLength);

    void flushRequest();

    void finishRequest();

    Response.Builder readResponseHeaders(boolean expectContinue) throws IOException;

    long reportedContentLength(Response httpResponseBody);

    Source openResponseBodySource(Response httpResponseBody);

    void cancel();

    RealConnection connection();
}
