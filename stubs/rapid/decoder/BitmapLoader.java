// Stand-in for RapidDecoder (not served): a decoder of one image that cuts a region and scales it,
// handing the decoding on to Android's BitmapRegionDecoder.
package rapid.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
    private final BitmapRegionDecoder decoder;
    private boolean mutable;
    private Rect region;
    private int width;
    private int height;

    BitmapLoader(InputStream in) throws IOException {
        try {
            decoder = BitmapRegionDecoder.newInstance(in, false);
        } finally {
            in.close();
        }
    }

    /** The image's width. */
    public int sourceWidth() {
        return decoder.getWidth();
    }

    /** Whether the decoded bitmap is to be mutable. */
    public BitmapLoader mutable(boolean mutable) {
        this.mutable = mutable;
        return this;
    }

    /** The region to decode. */
    public BitmapLoader region(int left, int top, int right, int bottom) {
        region = new Rect(left, top, right, bottom);
        return this;
    }

    /** The size to scale the result to. */
    public BitmapLoader scale(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** Decodes the region (the whole image when none is set) at the size set. */
    public Bitmap decode() {
        Rect rect = region != null ? region : new Rect(0, 0, decoder.getWidth(), decoder.getHeight());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = mutable;
        Bitmap bitmap = decoder.decodeRegion(rect, options);
        if (width > 0 && height > 0 && bitmap != null) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    /** Clears region and size for the next decode. */
    public BitmapLoader reset() {
        region = null;
        width = 0;
        height = 0;
        return this;
    }
}
