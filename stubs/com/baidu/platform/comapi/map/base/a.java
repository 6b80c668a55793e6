// Stand-in for the Baidu map engine's base map view (com.baidu.platform.comapi.map.base.a): a plain View holding the
// controller and overlays; it renders nothing. Its size puts the engine's screen centre in the middle.
package com.baidu.platform.comapi.map.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

public abstract class a extends View {
	public e a_4 = new e();
	public h b_3 = new h();
	protected Context d;
	private h.a nodeCreator;
	private final List<Object> overlays = new ArrayList<Object>();

	public a(Context context, AttributeSet attrs) {
		super(context, attrs);
		d = context;
	}

	public void a(h.a creator) {
		nodeCreator = creator;
	}

	public com.baidu.platform.comjni.map.basemap.a b() {
		return a_4.b();
	}

	public List<Object> getOverlays() {
		return overlays;
	}

	public abstract Projection i();

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		b().centerX = w / 2;
		b().centerY = h / 2;
	}
}
