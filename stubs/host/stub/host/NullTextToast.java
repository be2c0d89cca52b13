/*
 * Part of the device stand-in: Android's Toast.makeText takes a null text (the app's base screens
 * make their toast that way and set the text afterwards); Robolectric's own shadow does not.
 * robolectric.properties installs this one in its place.
 */
package stub.host;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class NullTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }
}
