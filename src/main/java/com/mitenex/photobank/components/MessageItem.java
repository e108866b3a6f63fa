/*
 * One builder entry: its kind, its text and, for buttons, the id used to find a listener.
 */
package com.mitenex.photobank.components;

class MessageItem {
	
	final MessageBuilder owner;
	
	MessageType type = null;
	String text = null;
	Integer buttonId = null;
	
	MessageItem(MessageBuilder builder, MessageType type, String text, Integer buttonId) {
		this.owner = builder;
		this.type = type;
		this.text = text;
		this.buttonId = buttonId;
	}

}
