/*
 * An interceptor reads the request from Chain and passes a possibly changed request on through
 * proceed, which returns the response.
 */
package http;

import java.io.IOException;

import okhttp3.Connection;
import okhttp3.Request;
import okhttp3.Response;

public interface Interceptor {

  Response intercept(Chain chain) throws IOException;

  interface Chain {

    Call call();

    Request request();

    Connection connection();

    Response proceed(Request request) throws IOException;

  }

}
