/*
 * Subclass of the library's saturation-brightness square whose only change is a public setHue; the
 * two-argument constructor is the one layout inflation calls.
 */
package yuku.ambilwarna;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The served AmbilWarnaSquare keeps setHue package-private; this makes it callable from the colour
 * picker.
 */
public class AmbilWarnaHueSquare extends AmbilWarnaSquare {
    public AmbilWarnaHueSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setHue(float hue) {
        super.setHue(hue);
    }
}
