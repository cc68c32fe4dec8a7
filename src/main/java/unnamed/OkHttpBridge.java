/*
 * Abstract bridge that exposes okhttp connection, header and TLS operations to code outside
 * okhttp. Callers reach these operations only through the static instance field.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;

import javax.annotation.Nullable;
import javax.net.ssl.SSLSocket;

import okhttp3.Address;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.Route;

/** A bridge from okhttp's internal classes. */
public abstract class OkHttpBridge {
  /**
   * A mutable static shared by every caller. It stays null until assigned, and a call through it
   * before then throws NullPointerException.
   */
  public static OkHttpBridge instance;

  public abstract int getResponseCode(Response.Builder responseBuilder);

  public abstract void addHeader(Headers.Builder builder, String line);

  public abstract void addHeaderLenient(Headers.Builder builder, String name, String value);

  /**
   * Both pool methods take the pool together with the connection, so each call acts on the pool it
   * is given and not on any stored state.
   */
  public abstract boolean connectionBecameIdle(ConnectionPool pool, Connection connection);

  public abstract Socket deduplicate(ConnectionPool pool, Address address, StreamAllocation streamAllocation);

  public abstract void put(ConnectionPool pool, Connection connection);

  public abstract RouteDatabase routeDatabase(ConnectionPool pool);

  public abstract boolean equalsNonHost(Address a, Address b);

  public abstract Connection get(ConnectionPool pool, Address address,
                                 StreamAllocation streamAllocation, Route route);

  public abstract void apply(ConnectionSpec tlsConfiguration, SSLSocket sslSocket,
                             boolean isFallback);

  /**
   * The exception argument and the return value are both nullable, so callers must allow for a
   * null result.
   */
  public abstract @Nullable
  IOException timeoutExit(Call call, @Nullable IOException e);
}
