/*
 * Declares a cancellable request call that runs synchronously through execute or asynchronously
 * through enqueue; Factory creates calls.
 */
package http;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public interface Call extends java.lang.Cloneable {

  void cancel();

  Response execute() throws IOException;

  boolean isCanceled();

  Request request();

  void enqueue(Callback cb);

  interface Factory {

    Call newCall(Request request);

  }
}
