/*
 * Lists ticket lifecycle events, each with a fixed event code from 1 to 3.
 */
package unnamed;

public enum TicketStatus {
	IN_PROGRESS(1),
	FINISHED(2),
	EXISTING_RESULT(3);
	private int eventCode = 0;
	private TicketStatus(int eventCode){
		this.eventCode = eventCode;
	}
	public int getEvent(){
		return eventCode;
	}
}
