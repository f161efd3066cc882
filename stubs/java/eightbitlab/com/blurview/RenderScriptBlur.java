// Stand-in for the BlurView library's RenderScriptBlur (not served by any registry here): the blur
// algorithm handed to BlurView; it blurs nothing.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur {

    public RenderScriptBlur(Context context) {
    }
}
