/*
 * Holds an id, a mode string and opaque parameters; both shorter constructors default mode to
 * "sync", and the single-argument one also leaves params null.
 */
package com.youku.kubus;

@Keep
public class Request {
    public long id;
    public String mode;
    public Object params;

    Request(long id) {
        this(id, null);
    }

    public Request(long id, Object params) {
        this.id = id;
        this.mode = "sync";
        this.params = params;
    }

    public Request(long id,Object params, String mode) {
        this.id = id;
        this.mode = mode;
        this.params = params;
    }
}
