/*
 * Fluent list of status entries that ControlButton reads directly, in insertion order, through the
 * package-visible items list. Each add method appends one entry and returns the builder for
 * chaining, and the has methods let a caller check the contents before showing them.
 */
package com.mitenex.photobank.components;

import java.util.ArrayList;

public class MessageBuilder {

	/**
	 * Raw list of MessageItem in the order added.
	 */
	ArrayList items = new ArrayList();
	
	public MessageBuilder() {}
	
	public MessageBuilder addInfo(String text) {
		items.add(new MessageItem(this, MessageType.INFO, text, null));
		return this;
	}
	
	public MessageBuilder addButton(String text, Integer id) {
		items.add(new MessageItem(this, MessageType.BUTTON, text, id));
		return this;
	}
	
	/**
	 * A button with no action: no listener is registered for id 0.
	 */
	public MessageBuilder addButton(String text) {
		return addButton(text, 0);
	}
	
	public boolean hasProgress() {
		boolean result = false;
		for(MessageItem item : (ArrayList<MessageItem>) items) {
			if(item.type == MessageType.PROGRESS) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	public MessageBuilder addWarning(String text) {
		items.add(new MessageItem(this, MessageType.WARN, text, null));
		return this;
	}
	
	public MessageBuilder addError(String text) {
		items.add(new MessageItem(this, MessageType.ERROR, text, null));
		return this;
	}
	
	public MessageBuilder addProgress(String text) {
		items.add(new MessageItem(this, MessageType.PROGRESS, text, null));
		return this;
	}
	
	/**
	 * Matches ignoring case, and only against info, warning and error texts; button and progress
	 * texts never count.
	 */
	public boolean hasMessage(String msg) {
		boolean result = false;
		for(MessageItem item : (ArrayList<MessageItem>) items) {
			if(item.type == MessageType.INFO 
					|| item.type == MessageType.WARN 
					|| item.type == MessageType.ERROR) {
				if(item.text.equalsIgnoreCase(msg)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
}
