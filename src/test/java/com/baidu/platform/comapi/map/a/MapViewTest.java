/*
 * Checks, under Robolectric, that the Projection from c converts a point to pixels and back
 * without loss and that its scale matches the meters rule. It also checks what posX and posY hold,
 * both after construction and after b(10, 20).
 */
package com.baidu.platform.comapi.map.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The map view class c, built on the renderer stand-in, answers its projection and places its compass and logo. */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

	@Test
	public void projectsBothWaysAndPlacesCompass() {
		c map = new c(RuntimeEnvironment.getApplication());
		Projection projection = map.i();

		// Coordinates are in millionths of a degree, so the round trip must give back the same
		// integers, not merely close ones.
		GeoPoint geo = new GeoPoint(39915000, 116404000);
		Point px = projection.toPixels(geo, null);
		GeoPoint back = projection.fromPixels(px.x, px.y);
		assertEquals(geo.getLatitudeE6(), back.getLatitudeE6());
		assertEquals(geo.getLongitudeE6(), back.getLongitudeE6());
		// A null point answers null even when an output Point is supplied.
		assertNull(projection.toPixels(null, new Point(1, 1)));
		// 100 m is about 898 units of 1e-6 degree at the equator: 90 pixels at 10 units a pixel
		assertEquals(89.8f, projection.metersToEquatorPixels(100f), 0.1f);

		float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
		// The expected offset is 36 density-independent pixels, truncated: at density 1.5 it is
		// 54, and at 1.0 it is 36.
		assertEquals((int) (36 * density), map.posX);
		map.b(10, 20);
		assertEquals(20, map.posY);
		assertTrue("the logo overlay is placed", map.getOverlays().contains(map.logoOverlay));
	}
}
