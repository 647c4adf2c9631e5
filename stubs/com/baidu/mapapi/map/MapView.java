// Stand-in for the Baidu map SDK's MapView (no map renderer can be had): a plain placeholder
// showing the markers as red dots around the centre, and the centre's coordinates.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class MapView extends FrameLayout {

    /** Pixels per degree, about one metre a pixel. */
    private static final double SCALE = 100000;

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xffdde8d6);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing runs in the background, so there is nothing to resume. */
    public void onResume() {
    }

    /** Nothing runs in the background, so there is nothing to pause. */
    public void onPause() {
    }

    /** Forgets the markers. */
    public void onDestroy() {
        map.markers.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        LatLng center = map.center != null ? map.center : map.markers.isEmpty() ? null : map.markers.get(0);
        if (center == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.RED);
        for (LatLng marker : map.markers) {
            float x = (float) (getWidth() / 2f + (marker.longitude - center.longitude) * SCALE);
            float y = (float) (getHeight() / 2f - (marker.latitude - center.latitude) * SCALE);
            canvas.drawCircle(x, y, 8 * density, paint);
        }
        paint.setColor(0xff555555);
        canvas.drawText(String.format(Locale.US, "%.6f, %.6f %s", center.latitude, center.longitude, SDKInitializer.getCoordType()), 8 * density, getHeight() - 8 * density, paint);
    }
}
