/*
 * Runnable that, if a.h() is true, passes a.g_3 to g.a and then calls its a(), logging through i
 * either the failure with a.f() or the object's class name.
 */
package com.google.ads;

import com.google.ads.e.g;
import com.google.ads.e.i;

class bk implements Runnable {
	final bj a;

	bk(bj parent) {
		a = parent;
	}

	@Override
	public void run() {
		if (a.h()) {
			g.a(a.g_3);
			try {
				a.g_3.a();
			}
			catch (Throwable throwable) {
				// A throwable from a() is logged and ends run() here, so the success message below
				// is written only when a() completes.
				i.b(
						"Error while destroying adapter (" + a.f()
								+ "):", throwable);
				return;
			}
			i.a("Called destroy() for adapter with class: "
					+ a.g_3.getClass().getName());
		}
	}
}
