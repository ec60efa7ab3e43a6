/*
 * Starts the program with no configuration path, waits for its file chooser, approves
 * config/Aiaododi.cfg in it, and then checks over Modbus TCP that the chosen file's points are
 * served. The class setup runs first, so both tests find a window and a listener already started
 * from that file. The first test enters an AI value and clicks a DI button in the window and reads
 * both back, then writes holding registers and coils and reads them back. The second test shows
 * that a rejected write leaves the listener answering.
 */
package seldatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.wimpi.modbus.ModbusException;
import net.wimpi.modbus.msg.ReadCoilsRequest;
import net.wimpi.modbus.msg.ReadCoilsResponse;
import net.wimpi.modbus.msg.ReadInputDiscretesRequest;
import net.wimpi.modbus.msg.ReadInputDiscretesResponse;
import net.wimpi.modbus.msg.ReadInputRegistersRequest;
import net.wimpi.modbus.msg.ReadInputRegistersResponse;
import net.wimpi.modbus.msg.ReadMultipleRegistersRequest;
import net.wimpi.modbus.msg.ReadMultipleRegistersResponse;
import net.wimpi.modbus.msg.WriteCoilRequest;
import net.wimpi.modbus.msg.WriteMultipleCoilsRequest;
import net.wimpi.modbus.msg.WriteMultipleRegistersRequest;
import net.wimpi.modbus.msg.WriteSingleRegisterRequest;
import net.wimpi.modbus.procimg.Register;
import net.wimpi.modbus.procimg.SimpleRegister;
import net.wimpi.modbus.util.BitVector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program started with no argument: config/Aiaododi.cfg is chosen in its file dialog, then a
 * Modbus master and the window work on the points that file declares.
 */
public class ChosenFileTest {
  /**
   * Port the master connects to; the listener started from config/Aiaododi.cfg is expected to be
   * on it.
   */
  private static final int PORT = 5021;

  @BeforeClass
  public static void chooseTheConfigurationFile() throws Exception {
    // The constructor runs on its own thread, so that this thread stays free to find and approve
    // the file dialog it shows.
    Thread start = new Thread(new Runnable() {
      public void run() {
        new SeldaTra(null);
      }
    });
    start.start();
    JFileChooser chooser = null;
    // Polls every 100 ms, at most 100 times (about ten seconds), for a showing window that
    // contains a JFileChooser, and stops as soon as one is found.
    for (int tries = 0; chooser == null && tries < 100; tries++) {
      Thread.sleep(100);
      for (Window window : Window.getWindows()) {
        if (window.isShowing() && !TestSupport.find(window, JFileChooser.class).isEmpty()) {
          chooser = TestSupport.find(window, JFileChooser.class).get(0);
        }
      }
    }
    final JFileChooser shown = chooser;
    // Selecting and approving run on the Swing event thread, and invokeAndWait returns only after
    // both are done.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        shown.setSelectedFile(new File("config/Aiaododi.cfg").getAbsoluteFile());
        shown.approveSelection();
      }
    });
    // Waits up to ten seconds for the constructor to return after the approval.
    start.join(10000);
  }

  @Test
  public void servesTheChosenFilesPoints() throws Exception {
    JFrame frame = TestSupport.window();
    JTextField ai0 = TestSupport.find(frame, JTextField.class).get(0);
    // Entering 2.5 and firing the field's action stores two input registers from ref 0: 0x4020,
    // then 0. These are the upper and lower halves of the IEEE 754 single-precision pattern
    // 0x40200000.
    ai0.setText("2.5");
    ai0.postActionEvent();
    ReadInputRegistersResponse inputs = TestSupport.send(PORT, new ReadInputRegistersRequest(0, 8));
    assertEquals(8, inputs.getWordCount());
    assertEquals(0x4020, inputs.getRegisterValue(0));
    assertEquals(0, inputs.getRegisterValue(1));

    // The four DO buttons come before the sixteen DI buttons.
    List<JRadioButton> buttons = TestSupport.find(frame, JRadioButton.class);
    // Index 4 + 5 is DI 5, the sixth DI button; reading 16 discretes from ref 704 shows its bit as
    // the sixth character of the first byte.
    buttons.get(4 + 5).doClick();
    ReadInputDiscretesResponse discretes =
        TestSupport.send(PORT, new ReadInputDiscretesRequest(704, 16));
    assertEquals("00000100 00000000 ", discretes.getDiscretes().toString());

    // Register 9 is never written, so the read of refs 8 to 11 returns 0 between the single write
    // at 8 and the two-word write at 10 and 11.
    TestSupport.send(PORT, new WriteSingleRegisterRequest(8, new SimpleRegister(0x3F80)));
    TestSupport.send(PORT, new WriteMultipleRegistersRequest(10,
        new Register[] {new SimpleRegister(0x4000), new SimpleRegister(7)}));
    ReadMultipleRegistersResponse holding =
        TestSupport.send(PORT, new ReadMultipleRegistersRequest(8, 4));
    assertEquals(0x3F80, holding.getRegisterValue(0));
    assertEquals(0, holding.getRegisterValue(1));
    assertEquals(0x4000, holding.getRegisterValue(2));
    assertEquals(7, holding.getRegisterValue(3));

    // Four coils read from ref 8 are padded out to one byte, so only coil 8 shows as set in
    // 10000000.
    TestSupport.send(PORT, new WriteCoilRequest(8, true));
    ReadCoilsResponse coils = TestSupport.send(PORT, new ReadCoilsRequest(8, 4));
    assertEquals("10000000 ", coils.getCoils().toString());
    // The vector is 0101 for coils 8 to 11, so the multiple write also clears coil 8, which was
    // set just before.
    BitVector written = new BitVector(4);
    written.setBit(1, true);
    written.setBit(3, true);
    TestSupport.send(PORT, new WriteMultipleCoilsRequest(8, written));
    coils = TestSupport.send(PORT, new ReadCoilsRequest(8, 4));
    assertEquals("01010000 ", coils.getCoils().toString());
  }

  @Test
  public void aWriteToAnUndeclaredRefLeavesTheSimulatorServing() throws Exception {
    try {
      // Ref 100 is not a declared register, so the request must end in a ModbusException rather
      // than a response.
      TestSupport.send(PORT, new WriteSingleRegisterRequest(100, new SimpleRegister(5)));
      fail("a write to ref 100 was answered");
    } catch (ModbusException expected) {
    }
    // A two-word answer afterwards shows the listener still serves requests.
    ReadMultipleRegistersResponse holding =
        TestSupport.send(PORT, new ReadMultipleRegistersRequest(8, 2));
    assertEquals(2, holding.getWordCount());
  }
}
