package com.youku.kubus;

@Keep
public class Event {
    public final long id;
    public long channel;
    public String type;
    public String message;
    public Object data;
    public Object target;
    private volatile boolean consumed;

    public Event() {
        this("kubus://general");
    }

    public Event(String type) {
        this(type, null);
    }

    public Event(String type, String message) {
        this.id = IdGenerator.nextId();
        this.type = type;
        this.message = message;
    }


    /**
     * Once set, consumed is never cleared here; because it is volatile, isConsumed sees the change
     * from other threads without locking.
     */
    protected void consume() {
        // ensure that consume always checks consumed flag first
        if (!consumed) {
            synchronized (this) {
                // ensure we never consume consumed
                if (!consumed) {
                    consumed = true;
                }
            }
        }
    }

    public boolean isConsumed() {
        return consumed;
    }
}
