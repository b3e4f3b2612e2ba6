/*
 * Bridges two connections: each message on the source protocol is sent to the target, and the
 * target's reply is written back to the source. Setting a protocol installs listeners that copy
 * its connection state and the message counts into the shared RelayServiceInfoModel. start first
 * opens a local listening server when the source is a socket or web socket, and connects both
 * protocols only once that server reports it has started. Otherwise it connects at once. For plain
 * sockets the port can also be advertised through network service discovery, and stop undoes both.
 */
package com.gartaria.android.device.relay;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.gartaria.android.communication.client.impl.protocol.ComProtocol;
import com.gartaria.android.communication.client.impl.protocol.ConnectionState;
import com.gartaria.android.communication.protocol.socket.SocketConnectionHandler;
import com.gartaria.android.communication.protocol.socket.SocketProtocol;
import com.gartaria.android.communication.protocol.websocket.WebSocketProtocol;
import com.gartaria.android.core.filter.Filter;
import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.socket.DefaultSocketServer;
import com.gartaria.android.device.socket.IServerCallback;
import com.gartaria.android.device.socket.WebSocketServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

import org.java_websocket.WebSocket;

public class RelayEngine  {

  private static final String TAG = "RelayEngine";
  /**
   * In milliseconds, so 20 seconds. It is applied when each protocol is set, so a later change
   * affects only protocols set afterwards.
   */
  public static int DEFAULT_SEND_TIMEOUT = 20000;

  /**
   * Updated from listener threads and the connect thread, and watched by observers of the model.
   */
  public final RelayServiceInfoModel mRelayInfo;
  private ComProtocol mSourceProtocol;
  private ComProtocol mTargetProtocol;
  private IRelayCallback mCallback;

  private DefaultSocketServer mSocketServer;
  private WebSocketServer mWebSocketServer;
  private NsdManager.RegistrationListener registrationListener;
  private NsdManager nsdManager;

  /**
   * With this constructor both protocols must be set before start, because start, afterStart and
   * stop use them without null checks.
   */
  public RelayEngine(RelayServiceInfoModel info) {
    mRelayInfo = info;
  }

  public RelayEngine(RelayServiceInfoModel info, ComProtocol source, ComProtocol target) {
    this(info, source, target, null);
  }

  /**
   * A null nsdManager turns off service discovery registration.
   */
  public RelayEngine(RelayServiceInfoModel info, ComProtocol source, ComProtocol target,
                     NsdManager nsdManager) {
    this(info);
    setSourceProtocol(source);
    setTargetProtocol(target);
    this.nsdManager = nsdManager;
  }


  /**
   * The argument must not be null. Listeners go only on the new protocol, so any protocol set
   * earlier keeps its own listeners.
   */
  public void setSourceProtocol(ComProtocol protocol) {
    mSourceProtocol = protocol;
    mSourceProtocol.getConfiguration().sendTimeoutMillis = DEFAULT_SEND_TIMEOUT;
    mSourceProtocol.addOnMessageListener(new ComProtocol.IOnEvent<byte[]>() {
      @Override
      public void onEvent(byte[] commandEventData) {
        // A null event is dropped before any counter is touched.
        if(commandEventData == null) {
          Log.e(TAG, "Received null event...");
          return;
        }
        try {
          // The received count goes up before the send. If the send throws, the received count
          // ends up higher than the sent count.
          mRelayInfo.incrementCommandReceivedByRelayCount();
          if(mCallback != null) mCallback.onCommandReceivedFromSource(null);
          Log.d(TAG, "Source received message: 0x" + Helper.ByteArrayToHexString(commandEventData));
          // A blocking round trip with the target, using the send timeout set in
          // setTargetProtocol. The reply goes back to the source unchanged.
          byte[] response = mTargetProtocol.send(commandEventData);
          if(mCallback != null) mCallback.onCommandSentToTarget(null);
          mRelayInfo.incrementCommandSentToTargetCount();
          Log.d(TAG, "Sending response to source: 0x" + Helper.ByteArrayToHexString(response));
          mSourceProtocol.write(response);
        }catch (Exception ex) {
          Log.e(TAG, "Source cannot transfer data to target due to error: " + ex.getMessage(), ex);
        }
      }
    });
    mSourceProtocol.addOnConnectionStatusChangeListener(new ComProtocol.OnConnectionStatusChangeListener() {
      @Override
      public void onConnectionStatusChange(ConnectionState newState, ConnectionState oldState) {
        // The state is stored in the model before notifying, so observers read the new value.
        mRelayInfo.sourceInfo.state = newState;
        mRelayInfo.notifyObservers();
      }
    });
    mRelayInfo.setSourceProtocol(mSourceProtocol);
  }

  public void setTargetProtocol(ComProtocol protocol) {
    mTargetProtocol = protocol;
    mTargetProtocol.getConfiguration().sendTimeoutMillis = DEFAULT_SEND_TIMEOUT;
    // Only connection state is watched on the target. Its replies come back through send, not
    // through a message listener.
    mTargetProtocol.addOnConnectionStatusChangeListener(new ComProtocol.OnConnectionStatusChangeListener() {
      @Override
      public void onConnectionStatusChange(ConnectionState newState, ConnectionState oldState) {
        mRelayInfo.targetInfo.state = newState;
        mRelayInfo.notifyObservers();
      }
    });
    mRelayInfo.setTargetProtocol(mTargetProtocol);
  }

  /**
   * The kind of source decides whether a local server must come up before connecting.
   */
  public void start() throws Exception {
    Log.d(TAG, "Starting relay...");
    if(mSourceProtocol instanceof SocketProtocol) {
      // The relay listens on the source's own port. For example, a source address with port 8080
      // makes the server listen on 8080.
      int port = ((SocketProtocol) mSourceProtocol).getAddress().getPort();
      startSocketServer(port);
    } else if(mSourceProtocol instanceof WebSocketProtocol) {
      startWebSocketServer((WebSocketProtocol) mSourceProtocol);
    } else {
      // Other protocol kinds connect straight away, with no server.
      afterStart();
    }
  }

  private void startWebSocketServer(WebSocketProtocol source) throws Exception {
    Log.d(TAG, "Starting socket relay server");

    // An existing server is reused. Its onStop clears the field so the next start builds a new
    // one.
    if(mWebSocketServer == null) {
      mWebSocketServer = WebSocketServer.create(source.getMeta().getHost(), source.getMeta().getPort());
      // accept fast reconnects
      mWebSocketServer.setReuseAddr(true);
      mWebSocketServer.setCallbacks(new IServerCallback() {

        @Override
        public void onStart() {
          Log.i(TAG, "web socket server started");
          // Connecting waits until the server reports it has started.
          afterStart();
        }

        @Override
        public void onStop() {
          Log.i(TAG, "Server stop");
          mRelayInfo.setState(RelayServiceInfoModel.State.STOPPED);
          mWebSocketServer = null;
        }

        @Override
        public void onError(WebSocket conn, Exception err) {
          Log.e(TAG, "Server error", err);
          String errorMsg = "Cannot start web socket server: " + err.getMessage();
          // The error is only recorded in the model. This handler neither stops the server nor
          // changes the relay state.
          mRelayInfo.setLastError(new RelayServiceException(RelayErrorCode.WEB_SOCKET_SERVER_ERROR, err, errorMsg));
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
          // Passes the frame to broadcast with a filter that matches only the sending connection.
          mWebSocketServer.broadcast(message.array(), (WebSocket handler) -> (handler.equals(conn)));
        }

        }
      );
    }

    if(mWebSocketServer != null) {
      mWebSocketServer.startAsync();
    }
  }

  private void startSocketServer(final int port) throws IOException {
    Log.d(TAG, "Starting mSocket relay server");
    // A new server is built when none exists or the last one reports FINISHED. Otherwise the
    // existing server is run again.
    if(mSocketServer == null || mSocketServer.getStatus() == AsyncTask.Status.FINISHED) {
      mSocketServer = new DefaultSocketServer();
      mSocketServer.setPort(port)
              .setEventListener(new DefaultSocketServer.OnEventListener() {
                @Override
                public void onStart() {
                  // Registration needs a discovery manager and API 16 or later. The hostname is
                  // left null, so no host is set.
                  if (RelayEngine.this.nsdManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    registerTcpService(RelayEngine.this.nsdManager, port, null);
                  }
                  afterStart();
                }

                @Override
                public void onStop() {
                  Log.i(TAG, "Server is now stop");
                  mRelayInfo.setState(RelayServiceInfoModel.State.STOPPED);
                  unregisterTcpServiceIfRequired();
                }

                @Override
                public void onError(Throwable t) {
                  Log.e(TAG, "Exception after server start", t);
                  String errorMsg = "Cannot start mSocket server";
                  // A bind failure means the port is taken, so the message names the configured
                  // port.
                  if(t instanceof BindException) {
                    errorMsg = "Cannot start server on port " + mSocketServer.getPort()
                            + ". It is already used by someone else. You should configure another port.";
                  }
                  // Registration is withdrawn on error just as on stop, so the port is not left
                  // advertised.
                  unregisterTcpServiceIfRequired();
                  mRelayInfo.setLastError(new RelayServiceException(RelayErrorCode.SOCKET_SERVER_ERROR, t, errorMsg));
                }
              })
              .setSocketListener(new SocketConnectionHandler.Event() {

                public void onMessage(SocketConnectionHandler socket, byte[] message) {
                  // The same rule as the web socket path applies: the filter matches only the
                  // connection the message came from.
                  mSocketServer.broadcast(message, new Filter<SocketConnectionHandler>() {
                    @Override
                    public boolean isFiltered(SocketConnectionHandler element) {
                      return element.equals(socket);
                    }
                  });
                }
              });
    }

    if(mSocketServer != null) {
      mSocketServer.runAsync();
    }
  }

  /**
   * This uses the same conditions as registration, so unregistering is tried only where
   * registering could have happened.
   */
  private void unregisterTcpServiceIfRequired() {
    if (this.nsdManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      unregisterTcpService(this.nsdManager);
    }
  }

  private synchronized void unregisterTcpService(NsdManager nsdManager) {
    // Null after unregistering, so repeated calls, such as stop() and the server's onStop on its
    // own thread, are no-ops.
    if (registrationListener != null) {
      nsdManager.unregisterService(registrationListener);
      registrationListener = null;
    }
  }

  /**
   * The hostname is optional. If it can't be resolved, the error is logged and registration goes
   * on without a host.
   */
  private void registerTcpService(NsdManager nsdManager, int port, String hostname) {
    NsdServiceInfo serviceInfo = new NsdServiceInfo();
    serviceInfo.setServiceName("Tap manager relay");
    serviceInfo.setServiceType("_tapm2m._tcp");
    serviceInfo.setPort(port);
    if(hostname != null) {
      try {
        serviceInfo.setHost(InetAddress.getByName(hostname));
      } catch (UnknownHostException e) {
        Log.w(TAG, e.getMessage(), e);
      }
    }
    // The listener is created once and kept, because unregisterService needs the same instance
    // that was registered.
    if (registrationListener == null) {
      initializeRegistrationListener();
    }
    nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener);
  }

  /**
   * Runs on a new thread so the server's start callback is not held up by connecting. The state is
   * set to RUNNING first. The source connects before the target, and any failure records an
   * UNKNOWN error and stops the relay.
   */
  private void afterStart() {
    new Thread(() -> {
        try {
          Log.d(TAG, "Connecting communication protocols..");
          mRelayInfo.setState(RelayServiceInfoModel.State.RUNNING);
          mSourceProtocol.connect();
          mTargetProtocol.connect();
          Log.d(TAG, "Relay is now started!");
        } catch (Exception ex) {
            Log.e(TAG, "Exception after server start", ex);
            mRelayInfo.setLastError(new RelayServiceException(RelayErrorCode.UNKNOWN, ex));
            stopIgnoreError();
        }
    }).start();
  }

  /**
   * This never throws. Failures during stop are logged and stored in the model as an UNKNOWN
   * error.
   */
  public void stopIgnoreError() {
    try {
      stop();
    } catch (Throwable t) {
      Log.w(TAG,"Cannot stop server properly", t );
      mRelayInfo.setLastError(new RelayServiceException(RelayErrorCode.UNKNOWN, t));
    }
  }

  /**
   * Only the source protocol is disconnected here. The socket server's own onStop later sets
   * STOPPED and unregisters again, and both repeats have no effect.
   */
  public void stop() throws Exception {
      mSourceProtocol.disconnect();
      mRelayInfo.setState(RelayServiceInfoModel.State.STOPPED);
      if(mSocketServer != null) {
        mSocketServer.stopAsync();
      }
      if(mWebSocketServer != null) {
        mWebSocketServer.stop();
      }
      unregisterTcpServiceIfRequired();
  }

  public void setCallback(IRelayCallback callback) {
    this.mCallback = callback;
  }

  public RelayServiceInfoModel getInfo() {
    return mRelayInfo;
  }

  /**
   * Same as start. It blocks only until a server is launched or connecting begins.
   */
  public void runAsync() throws Exception {
    start();
  }

  public ComProtocol getTargetProtocol() {
    return mTargetProtocol;
  }

  /**
   * The listener is created lazily the first time a service is registered.
   */
  private void initializeRegistrationListener() {
    registrationListener = new NsdManager.RegistrationListener() {

      private String serviceName;

      @Override
      public void onServiceRegistered(NsdServiceInfo serviceInfo) {
        // Save the service name. Android may have changed it in order to
        // resolve a conflict, so update the name you initially requested
        // with the name Android actually used.
        serviceName = serviceInfo.getServiceName();
      }

      @Override
      public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        // A failed registration is only logged. The relay keeps running without being advertised.
        Log.e(TAG, "onRegistrationFailed with code " + errorCode);
      }

      @Override
      public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
        // Service has been unregistered. This only happens when you call
        // NsdManager.unregisterService() and pass in this listener.
        Log.d(TAG, "onServiceUnregistered " + serviceInfo);
      }

      @Override
      public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        Log.e(TAG, "onUnregistrationFailed with code " + errorCode);
      }
    };
  }
}
