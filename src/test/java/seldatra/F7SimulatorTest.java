package seldatra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.JLabel;

import net.wimpi.modbus.msg.ReadMultipleRegistersRequest;
import net.wimpi.modbus.msg.ReadMultipleRegistersResponse;
import net.wimpi.modbus.msg.WriteSingleRegisterRequest;
import net.wimpi.modbus.procimg.SimpleRegister;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program started on config/F7.cfg, driven by a Modbus master on its port.
 */
public class F7SimulatorTest {
  /**
   * Must match the port given in config/F7.cfg.
   */
  private static final int PORT = 5020;

  @BeforeClass
  public static void startSeldaTra() {
    new SeldaTra("config/F7.cfg");
  }

  /**
   * Writes the command word and speed, waits a little over one cycle, and reads status and output
   * speed.
   */
  private static int[] drive(int command, int speed) throws Exception {
    TestSupport.send(PORT, new WriteSingleRegisterRequest(0, new SimpleRegister(command)));
    TestSupport.send(PORT, new WriteSingleRegisterRequest(1, new SimpleRegister(speed)));
    Thread.sleep(1500);
    ReadMultipleRegistersResponse response =
        TestSupport.send(PORT, new ReadMultipleRegistersRequest(8191, 2));
    return new int[] {response.getRegisterValue(0), response.getRegisterValue(1)};
  }

  @Test
  public void opensTheWindow() {
    JFrame frame = TestSupport.window();
    assertEquals(800, frame.getWidth());
    assertEquals(640, frame.getHeight());
  }

  @Test
  public void statusAndOutputSpeedFollowCommandAndSpeed() throws Exception {
    // The labels are "Input Speed:", its value, "Output Speed:" and its value.
    JLabel speedOut = TestSupport.find(TestSupport.window(), JLabel.class).get(3);
    // Attached before any driving, so that every change made during the test is counted.
    AtomicInteger changesOffEventThread = TestSupport.changesOffEventThread(speedOut);
    // The simulator keeps its state between calls, so these steps depend on running in this order.
    // Command 0 gives 0 and 0 whatever the speed.
    assertArrayEquals(new int[] {1073, 1500}, drive(1, 1500));
    assertArrayEquals(new int[] {1077, 1200}, drive(2, 1200));
    assertArrayEquals(new int[] {1073, 900}, drive(3, 900));
    assertArrayEquals(new int[] {1026, 0}, drive(1, 0));
    assertArrayEquals(new int[] {0, 0}, drive(0, 1500));
    assertEquals(0, changesOffEventThread.get());
  }
}
