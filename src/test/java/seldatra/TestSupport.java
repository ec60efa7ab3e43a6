package seldatra;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.net.ConnectException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import net.wimpi.modbus.io.ModbusTCPTransaction;
import net.wimpi.modbus.msg.ModbusRequest;
import net.wimpi.modbus.msg.ModbusResponse;
import net.wimpi.modbus.net.TCPMasterConnection;

/**
 * Test helpers: a jamod master on 127.0.0.1, a search of a window's components, and a watch on
 * the thread that changes a label.
 */
class TestSupport {

  /**
   * Sends one request on a connection of its own, waiting up to five seconds for the listener.
   */
  @SuppressWarnings("unchecked")
  static <T extends ModbusResponse> T send(int port, ModbusRequest request) throws Exception {
    // Each call uses its own connection, closed in finally even when the transaction throws.
    TCPMasterConnection connection = new TCPMasterConnection(InetAddress.getByName("127.0.0.1"));
    connection.setPort(port);
    // Only a refused connection is retried, 50 times at 100 ms, about five seconds, while the
    // listener starts; the 51st failure is rethrown. Other errors end the loop at once.
    for (int tries = 0; !connection.isConnected(); tries++) {
      try {
        connection.connect();
      } catch (ConnectException ce) {
        if (tries == 50) {
          throw ce;
        }
        Thread.sleep(100);
      }
    }
    try {
      ModbusTCPTransaction transaction = new ModbusTCPTransaction(connection);
      transaction.setRequest(request);
      transaction.execute();
      // The cast is unchecked, so naming the wrong response type fails later in the caller with a
      // ClassCastException.
      return (T) transaction.getResponse();
    } finally {
      connection.close();
    }
  }

  /**
   * The program's window.
   */
  static JFrame window() {
    // Returns the first showing JFrame, or null when none is showing; it assumes only one is open.
    for (Frame frame : Frame.getFrames()) {
      if (frame instanceof JFrame && frame.isShowing()) {
        return (JFrame) frame;
      }
    }
    return null;
  }

  /**
   * Counts the changes of the label's text that are made off the Swing event thread.
   */
  static AtomicInteger changesOffEventThread(JLabel label) {
    AtomicInteger changes = new AtomicInteger();
    // The listener runs on whichever thread calls setText, which is what lets it tell event-thread
    // changes from others.
    label.addPropertyChangeListener("text", event -> {
      if (!SwingUtilities.isEventDispatchThread()) {
        changes.incrementAndGet();
      }
    });
    return changes;
  }

  /**
   * The components of the given type under the container, in the order they were added.
   */
  static <T extends Component> List<T> find(Container container, Class<T> type) {
    List<T> found = new ArrayList<T>();
    // Depth first, each component before its children. Callers that pick components by index rely
    // on this order.
    for (Component component : container.getComponents()) {
      if (type.isInstance(component)) {
        found.add(type.cast(component));
      }
      if (component instanceof Container) {
        found.addAll(find((Container) component, type));
      }
    }
    return found;
  }
}
