package video.resources.clock.comm;

import android.net.Uri;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UrlSigner {

  private final byte[] key;

  private static String keyString = "YOUR_PRIVATE_KEY";
  private static String urlString = "YOUR_URL_TO_SIGN";

  /**
   * Converts URL-safe base64 ('-' and '_') back to the standard alphabet before decoding.
   */
  public UrlSigner(String keyString) throws IOException {
    // Convert the key from 'web safe' base 64 to binary
    keyString = keyString.replace('-', '+');
    keyString = keyString.replace('_', '/');
    // The decoded key belongs to this signer alone.
    key = Base64.decode(keyString, Base64.NO_WRAP);
  }

  public String signRequest(String baseUrl, String clientId)
      throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException, URISyntaxException {
    // The client parameter is added before signing so it is covered by the signature; baseUrl must
    // already contain a query.
    baseUrl = baseUrl + "&client=" + clientId;
    SecretKeySpec sha1Key = new SecretKeySpec(key, "HmacSHA1");
    Mac mac = Mac.getInstance("HmacSHA1");
    mac.init(sha1Key);

    Uri url = Uri.parse(baseUrl);

    // Request to sign
    String request = url.getEncodedPath() + "?" + url.getEncodedQuery();

    // Get the signature bytes and 'web safe' base 64 encode them
    byte[] rawSignature = mac.doFinal(request.getBytes());
    String signature = Base64.encodeToString(rawSignature, Base64.NO_WRAP);
    signature = signature.replace('+', '-');
    signature = signature.replace('/', '_');

    // Build the signed URL
    String signedUrl = url.getScheme() + "://" + url.getHost() + request + "&signature=" + signature;
    return signedUrl;
  }
}
