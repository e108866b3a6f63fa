/*
 * Holds two mutable long values together with the MainActivity they belong to.
 */
package com.mitenex.photobank;

class LongPair {
    long first, second;
	final MainActivity activity;
    public LongPair(MainActivity activity, long first, long second) {
		this.activity = activity;
        this.first = first;
        this.second = second;
    }
}
