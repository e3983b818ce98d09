/*
 * Event posted on the default EventBus by MediaManager after media is added or deleted.
 * Subscribers branch on getType; rid and message are stored but have no getter.
 */
package apps.qinqinxiong.com.qqxopera.modal;

public class EventMessage {
    private EventType type = EventType.E_NONE;
    private long rid;
    private String message;

    public EventMessage(EventType type, long rid, String message){
        this.type = type;
        this.rid = rid;
        this.message = message;
    }

    public EventMessage(EventType type, String message){
        this.type = type;
        this.rid = 0;
        this.message = message;
    }

    public EventType getType(){
        return this.type;
    }
}
