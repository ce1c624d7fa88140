/*
 * Turns an HTTP response into a string for a Volley request that is never cached.
 * parseNetworkResponse reads the body from the stream of a CustomNetworkResponse, using the
 * charset from the response headers, and otherwise decodes the buffered byte array.
 * getResponseString does the stream reading and closes the reader when it is done. A stream that
 * fails while being read yields a ParseError. The parsed text is handed to the listener given at
 * construction.
 */
package video.resources.clock.comm;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class CustomStringRequest extends StringRequest {
    private final Response.Listener<String> mListener;

    public CustomStringRequest(int method, String url, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        // Keeps these responses out of Volley's cache.
        setShouldCache(false);
        mListener=listener;
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Only the custom response carries a stream; a plain NetworkResponse body is already
            // buffered in data.
            if (response instanceof CustomNetworkResponse) {
               parsed = getResponseString((CustomNetworkResponse)response);

            } else {
                parsed = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
            }
        } catch (Exception e) {
            // A stream that fails while being read is an error; any other failure in the decoding
            // above falls back to the platform default charset, and then to an empty string.
            if (e instanceof IOException && !(e instanceof UnsupportedEncodingException)) {
                return Response.error(new ParseError(e));
            }
            try {
                parsed = new String(response.data);
            } catch (Exception e1) {
                parsed ="";
            }
        }
        // Apart from a failed stream, every path returns success, possibly with an empty body.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
    public static String getResponseString(CustomNetworkResponse response) throws IOException {
        if (response == null) {
            throw new IllegalArgumentException("HTTP response may not be null");
        }
        InputStream instream =  response.inputStream;
        // A response built without a stream gives an empty body rather than an error.
        if (instream == null) {
            return "";
        }
        String charset = HttpHeaderParser.parseCharset(response.headers);
        // An unknown charset name makes this constructor throw UnsupportedEncodingException, which
        // sends parseNetworkResponse to its default-charset fallback.
        Reader streamReader = new InputStreamReader(instream, charset);
        StringBuilder responseStrBuilder = new StringBuilder();
        try {

            int bufferSize = 1024;
            char[] buffer = new char[bufferSize];
            int lengthRead;

            // read returns -1 only at end of stream, so a 2500-char body takes three reads of
            // 1024, 1024 and 452 chars.
            while ((lengthRead = streamReader.read(buffer)) != -1) {
                responseStrBuilder.append(buffer, 0, lengthRead);
            }
        } catch(EOFException e ){
        } finally {
            try {
                // Closing the reader also closes the response's underlying stream.
                streamReader.close();
            }
            catch (Exception e) {
                e.getMessage();
            }
        }
         return  responseStrBuilder.toString();
    }
}
