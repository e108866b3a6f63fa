package com.mitenex.photobank;

import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;

import java.util.ArrayList;

/** A check mark drawn as one bent stroke: down to the bottom, then up to the right. */
final class CheckMark {
	static Gesture gesture(float wobble) {
		ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
		long time = 0;
		for (int i = 0; i <= 10; i++, time += 10) {
			points.add(new GesturePoint(40 + 6 * i, 120 + 6 * i + i * i / 5f + wobble, time));
		}
		for (int i = 1; i <= 20; i++, time += 10) {
			points.add(new GesturePoint(100 + 7 * i + wobble, 200 - 8 * i + i * i / 10f, time));
		}
		Gesture gesture = new Gesture();
		gesture.addStroke(new GestureStroke(points));
		return gesture;
	}
}
