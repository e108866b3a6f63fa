/*
 * Entry kinds; ControlButton picks a view and icon from each.
 */
package com.mitenex.photobank.components;

enum MessageType {
	INFO,
	WARN,
	ERROR,
	PROGRESS,
	BUTTON
}
