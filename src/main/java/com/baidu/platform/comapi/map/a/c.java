/*
 * Map view that registers four named native layers ("map", "its", "mappoi", "itsevent") and then
 * adds a compass, a logo overlay and a layer of type f. Its Projection converts between GeoPoint
 * and screen pixels by sending coordinates to the native object returned by a_4.b() and parsing
 * the JSON string it returns. Registering layers throws a RuntimeException when a layer id comes
 * back as 0. The compass position is kept in posX/posY and sent to the compass overlay as a JSON
 * dataset.
 */
package com.baidu.platform.comapi.map.a;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.AttributeSet;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class c extends com.baidu.platform.comapi.map.base.a {

	static class MapProjection implements Projection {

		/**
		 * Controller whose b() supplies the native map object used for every conversion and whose
		 * c() supplies the divisor for meter-to-pixel scaling.
		 */
		private com.baidu.platform.comapi.map.base.e mapController = null;

		public MapProjection(com.baidu.platform.comapi.map.base.e controller) {
			mapController = controller;
		}

		/**
		 * convert a geo to a screen pixel
		 * 
		 * @param out
		 *            if is null,a new Point will be created and returned;
		 *            otherwise,out will be as this result.
		 * 
		 * @return Point.
		 */
		public Point toPixels(GeoPoint in, Point out) {
			// A null GeoPoint yields null even when a reusable out point was passed in.
			if (in == null)
				out = null;
			else {
				if (out == null)
					out = new Point(0, 0);

				com.baidu.platform.comjni.map.basemap.a basemap = mapController
						.b();

				// If the native object is missing, the string is null, or the JSON lacks
				// "scrx"/"scry", out keeps its prior coordinates, which are (0,0) when it was
				// created here.
				if (basemap != null) {
					String geoPiont = basemap.b(in.getLongitudeE6(),
							in.getLatitudeE6());
					if (geoPiont != null) {
						try {
							JSONObject geoPiontObj = new JSONObject(geoPiont);
							out.x = geoPiontObj.getInt("scrx");
							out.y = geoPiontObj.getInt("scry");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

			}

			return out;
		}

		/**
		 * convert screen pixel to a geo
		 */
		public GeoPoint fromPixels(int x, int y) {

			// The native call returns JSON with "geox"/"geoy" in E6 units; a null string or a
			// parse failure makes this method return null rather than a zero point.
			String geoPiont = mapController.b().a(x, y);
			GeoPoint GetGeoPiont = new GeoPoint(0, 0);
			if (geoPiont != null) {
				try {
					JSONObject geoPiontObj = new JSONObject(geoPiont);
					GetGeoPiont.setLongitudeE6(geoPiontObj.getInt("geox"));
					GetGeoPiont.setLatitudeE6(geoPiontObj.getInt("geoy"));
					return GetGeoPiont;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		/**
		 * convert a distance in meters to pixels
		 */
		public float metersToEquatorPixels(float meters) {
			// Pixels are meters divided by the controller's c() value; for example, 100 meters
			// with c() = 2.5 gives 40 pixels.
			float Pixels = (float) (meters / mapController.c());
			return Pixels;

		}
	};

	MapProjection projection;

	public c(Context context) {
		this(context, null);
	}

	/**
	 * a(new d(this)) runs the override below, so all layers, the compass, the logo and the POI
	 * layer are set up before the projection is built and the DEFAULT mode is applied.
	 */
	public c(Context context, AttributeSet attrs) {
		super(context, attrs);
		a(new d(this));
		projection = new MapProjection(a_4);
		a_4.a(com.baidu.platform.comapi.map.base.e.a.DEFAULT);
	}

	@Override
	public void a(com.baidu.platform.comapi.map.base.h.a nodeCreator) {
		super.a(nodeCreator);
		// basemap
		if (a_4.a("map") == 0)
			throw new RuntimeException("add base map layer failed");
		// its
		if (a_4.a("its") == 0)
			throw new RuntimeException("add its layer failed");
		// poi
		if (a_4.a("mappoi") == 0)
			throw new RuntimeException("add poimark layer failed");
		// The layer order here is map, its, mappoi, itsevent; a zero id from any of them stops
		// setup with a RuntimeException before the compass and overlays are added.
		if (a_4.a("itsevent") == 0)
			throw new RuntimeException("add itsevent layer failed");
		initCompass();
		addLogo();
		addPoiOverlay();
	}

	int compassLayerId;
	b compassOverlay;
	int posX;
	int posY;

	private void initCompass() {
		com.baidu.platform.comjni.map.basemap.a basemap = a_4.b();
		// An id of 0 means the compass layer was not created; compassOverlay then stays null, and
		// the b(posX, posY) call below only stores the position.
		int id = basemap.a(0, 0, "compass");
		if (id != 0) {
			compassLayerId = id;
			basemap.b(id, true);
			basemap.a(id, true);
			compassOverlay = new b(20);
			compassOverlay.a(id, b());
			b_3.a(compassOverlay);
		}
		
		// The offsets scale with c.E; for example, with E = 1.5, posX = 54 and posY = 60.
		posX = (int) (36.0F * (com.baidu.platform.comapi.d.c.E));
		posY = (int) (40.0F * (com.baidu.platform.comapi.d.c.E));
		b(posX, posY);
	}

	p logoOverlay;

	private void addLogo() {
		try {
			AssetManager am = d.getAssets();
			InputStream is = null;
			// The asset file is chosen by a threshold of 180 on c.q(); any exception while opening
			// or decoding is printed and no logo is added.
			if (com.baidu.platform.comapi.d.c.q() >= 180) {
				is = am.open("logo_h.png");
			} else {
				is = am.open("logo_l.png");
			}

			if (is != null) {
				Bitmap b = BitmapFactory.decodeStream(is);
				is.close();
				o logoIt = new o();
				logoIt.b(b);
				logoOverlay = new p(this);
				getOverlays().add(logoOverlay);
				logoOverlay.a(logoIt);

				com.baidu.platform.comjni.map.basemap.a basemap = a_4
						.b();
				basemap.b(logoOverlay.mLayerID);

				// The bitmap is recycled only after o.b() and p.a() have been given it and the
				// layer id has been passed to the native object.
				b.recycle();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public f m;

	private void addPoiOverlay() {
		m = new f(this);
		getOverlays().add(m);

		// Copies the new overlay's layer id into the controller's a_4 field, so the overlay must
		// already be in getOverlays() when this runs.
		a_4.a_4 = m.mLayerID;
	}

	/**
	 * set compass position by setting its start position
	 */
	public void b(int x, int y) {
		posX = x;
		posY = y;
		// For b(54, 60) this builds {"dataset":[{"x":54,"y":60,"hidetime":1000}]}; posX/posY are
		// stored even when no compass overlay exists.
		String json = String.format(
				"{\"dataset\":[{\"x\":%d,\"y\":%d,\"hidetime\":1000}]}", posX,
				posY);

		if (compassOverlay != null) {
			compassOverlay.a(json);
			compassOverlay.c();
		}
	}

	@Override
	public Projection i() {
		return projection;
	}

}
