package es.drarafen.utils;

import com.google.common.base.MoreObjects;

/**
 * Message sent to a Listener. The type selects the subscribers; command and object are the
 * payload; sender may be null.
 */
public class Event{

	private Object object;
	private String command;
	private String type;
	private Object sender;

	/** Constructor
	 * @param type type of event
	 * @param command command of event
	 * @param object object of event
	 */
	public Event(String type, String command, Object object){
		this.object = object;
		this.type = type;
		this.command = command;
	}
	
	/** Constructor
	 * @param type type of event
	 * @param command command of event
	 * @param object object of event
	 * @param sender sender of the event
	 */
	public Event(String type, String command, Object object, Object sender){
		this.object = object;
		this.type = type;
		this.command = command;
		this.sender = sender;
	}
	
	/** @return command of event */
	public String getCommand(){
		return this.command;
	}
	
	/** @return object of event */
	public Object getObject(){
		return this.object;
	}
	
	/** @return event type */
	public String getEventType(){
		return type;
	}
	
	/** @return sender of the event */
	public Object getSender(){
		return sender;
	}

	@Override
	public String toString() {
		// Only the payload's class name is printed, so its own toString is never called.
		return MoreObjects.toStringHelper(getClass())
				.add("type", type)
				.add("command", command)
				.add("object", object == null ? "null" : object.getClass().getName())
				.toString();
	}
}
