// Stand-in for RapidDecoder (not served): opens an asset given as file:///android_asset/<name> and
// hands the decoding on to Android's BitmapRegionDecoder.
package rapid.decoder;

import android.content.Context;

import java.io.IOException;

public class BitmapDecoder {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    public static BitmapLoader from(Context context, String uri) throws IOException {
        // Only asset URIs open here, while RapidDecoder also takes other URI schemes.
        if (!uri.startsWith(ASSET_PREFIX)) {
            throw new IOException("Not an asset: " + uri);
        }
        return new BitmapLoader(context.getAssets().open(uri.substring(ASSET_PREFIX.length())));
    }
}
