/*
 * A generic callback whose type parameter is the parsed response type.
 */
package apps.qinqinxiong.com.qqxopera.utils;

/**
 * Receives the network result of a QqxHttpRequest.
 */
public interface ResponseListener<T> {
    void onResponse(T response);
}
