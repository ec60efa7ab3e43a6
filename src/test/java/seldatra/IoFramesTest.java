/*
 * Runs one test per simulator class, each paired with its configuration file and the text of its
 * panel's first label. The test builds the process image from the file, loads the class by name as
 * an AiaododiSimulator, and gives it the image and a panel. It then drives the panel's text field
 * and a DI button into the image. Through the simulator's own thread it also carries an AO
 * register and a DO point from the image back into the panel.
 */
package seldatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.wimpi.modbus.procimg.SimpleDigitalOut;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Each I/O simulator with its shipped configuration file and its own window panel.
 */
@RunWith(Parameterized.class)
public class IoFramesTest {

  @Parameters(name = "{0}")
  public static Collection<Object[]> simulators() {
    // Each row holds the class name, the configuration file and the expected first label; the
    // class name also names the run.
    return Arrays.asList(new Object[][] {
      {"seldatra.AiaododiSimulator", "config/Aiaododi.cfg", "AI 0: "},
      {"seldatra.ExtrCtrlASim", "config/ExtrCtrlA.cfg", "speedOut:"},
      {"seldatra.ExtrCtrlBSim", "config/ExtrCtrlB.cfg", "ai0:"},
      {"seldatra.TestDrvLatSim", "config/TestDrvLat.cfg", "MasterSpeed:"},
    });
  }

  private final String className;
  private final String configurationFile;
  private final String firstAiLabel;

  public IoFramesTest(String className, String configurationFile, String firstAiLabel) {
    this.className = className;
    this.configurationFile = configurationFile;
    this.firstAiLabel = firstAiLabel;
  }

  @Test
  public void windowAndProcessImageFollowEachOther() throws Exception {
    SimulatedProcessImage processImage = new SimulatedProcessImage(new File(configurationFile));
    // Each class needs a no-argument constructor and must be an AiaododiSimulator, or the cast
    // fails.
    AiaododiSimulator simulator = (AiaododiSimulator) Class.forName(className).newInstance();
    simulator.setProcessImage(processImage);
    JPanel panel = new JPanel();
    simulator.setPanel(panel);

    List<JLabel> labels = TestSupport.find(panel, JLabel.class);
    assertEquals(firstAiLabel, labels.get(0).getText());

    final JTextField ai0 = TestSupport.find(panel, JTextField.class).get(0);
    // 2.5 lands in aiLo[0] as 0x4020 and in aiHi[0] as 0. Text that is not a number throws out of
    // postActionEvent, since the listener runs on the calling thread, and both words keep their
    // values.
    ai0.setText("2.5");
    ai0.postActionEvent();
    assertEquals(0x4020, simulator.aiLo[0].getValue());
    assertEquals(0, simulator.aiHi[0].getValue());
    ai0.setText("abc");
    assertThrows(NumberFormatException.class, ai0::postActionEvent);
    assertEquals(0x4020, simulator.aiLo[0].getValue());
    assertEquals(0, simulator.aiHi[0].getValue());

    // The four DO buttons come before the sixteen DI buttons.
    List<JRadioButton> buttons = TestSupport.find(panel, JRadioButton.class);
    buttons.get(4 + 5).doClick();
    assertTrue(simulator.diReg[5].isSet());

    // Refs 8 and 9 hold the upper and lower halves of the single-precision pattern of 1.0, which
    // the AO value label shows after the thread has run.
    processImage.getRegister(8).setValue(0x3F80);
    processImage.getRegister(9).setValue(0);
    ((SimpleDigitalOut) processImage.getDigitalOut(8)).set(true);
    // Four AI labels come first, then each AO label with its value.
    AtomicInteger changesOffEventThread = TestSupport.changesOffEventThread(labels.get(5));
    simulator.start();
    Thread.sleep(1500);
    // Clearing running and joining stops the loop. The empty invokeAndWait then lets every label
    // change that the thread queued on the event thread finish before the checks.
    simulator.running = false;
    simulator.join();
    SwingUtilities.invokeAndWait(() -> { });
    assertEquals("1.0", labels.get(5).getText());
    assertEquals(0, changesOffEventThread.get());
    assertTrue(buttons.get(0).isSelected());
  }
}
