/*
 * A generic callback handed the cached value, typed like ResponseListener's response.
 */
package apps.qinqinxiong.com.qqxopera.utils;

/**
 * Receives the cached copy of a QqxHttpRequest result.
 */
public interface SuccessListener<T> {
    void onSuccess(T response);
}
