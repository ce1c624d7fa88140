/*
 * Wraps a Volley network response together with an optional raw input stream, so that a request's
 * parser can read the body from the stream instead of the byte array.
 */
package video.resources.clock.comm;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;

import java.io.InputStream;
import java.util.List;

public class CustomNetworkResponse extends NetworkResponse {
    /**
     * CustomStringRequest.getResponseString reads this stream and closes it; null gives an empty
     * body.
     */
    public final InputStream inputStream;

    public CustomNetworkResponse(int statusCode, byte[] data, InputStream inputStream, boolean notModified,
                                 long networkTimeMs, List<Header> headers) {
        super(statusCode, data, notModified, networkTimeMs, headers);
        this.inputStream = inputStream;
    }

    public CustomNetworkResponse(byte[] data, InputStream inputStream) {
        super(data);
        this.inputStream = inputStream;
    }
}
