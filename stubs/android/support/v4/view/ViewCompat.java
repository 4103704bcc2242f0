package android.support.v4.view;

import android.graphics.Paint;
import android.view.View;

/**
 * Stand-in for the pre-androidx support library's ViewCompat, which the progress-bar library
 * (com.lsjwzh:materialloadingprogressbar) calls; the old support library clashes with androidx.
 * Only the two members that library calls, handed on to androidx and the platform.
 */
public class ViewCompat {

    public static void setElevation(View view, float elevation) {
        androidx.core.view.ViewCompat.setElevation(view, elevation);
    }

    public static void setLayerType(View view, int layerType, Paint paint) {
        view.setLayerType(layerType, paint);
    }
}
