package seldatra;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * The GUI front end for the F7 simulator
 */
public class F7Frame {

  private F7Simulator   simulator;   // the simulator object
  private JPanel        thePanel;    // the top level panel of the main frame

  // text fields for the whole component
  private JRadioButton    commandBits[];
  /**
   * Entry i labels bit i of the command word, starting from the lowest bit.
   */
  private String          commandBitText[] = {
    "Forward Run Input",
    "Reverse Run Input",
    "MFDI S3",
    "MFDI S4",
    "MFDI S5",
    "MFDI S6",
    "MFDI S7",
    "MFDI S8",
    "External Fault Input",
    "Fault Reset",
    "MFDI S9",
    "MFDI S10",
    "MFDI S11",
    "MFDI S12",
    "Fault Log Trace Clear Input",
    "External Base Block Input"
  };
  private JLabel          speedIn;
  private JRadioButton    statusBits[];
  /**
   * Entry i labels bit i of the status word, starting from the lowest bit.
   */
  private String          statusBitsText[] = {
    "Run",
    "Zero Speed",
    "Reverse Run",
    "Reset",
    "Speed Agree",
    "Drive Ready",
    "Minor Fault",
    "Major Fault",
    "OPE Fault",
    "Return from sudden stop",
    "Remote Mode",
    "MFO 1",
    "MFO 2",
    "MFO 3",
    "Motor 2 Selected",
    "Zero Servo Completed",
  };
  private JLabel          speedOut;

  /**
   * make a new F7Frame object
   */
  public F7Frame() {
    System.out.println("F7Frame");
  }

  /**
   * Create the command panel
   * The command word is a 16-bit integer acting
   * as a set of boolean commands. It is displayed
   * as 16 radio buttons
   */
  private void makeCommandPanel() {
    System.out.println("F7Frame.makeCommandPanel");
    JPanel commandPanel;
    commandPanel = new JPanel();
    // Four rows of four buttons hold the 16 command bits.
    commandPanel.setLayout(new GridLayout(4,4));
    commandBits = new JRadioButton[16];
    for (int i=0; i<16;i++) {
      commandBits[i] = new JRadioButton(commandBitText[i]);
      commandPanel.add(commandBits[i]);
    }
    thePanel.add(commandPanel);
  }

  /**
   * Make all the panels
   */
  private void makeFrame() {
    System.out.println("F7Frame.makeFrame");
    thePanel.setLayout(new GridLayout(0,1));
    makeCommandPanel();
    makeSpeedInPanel();
    makeStatusPanel();
    makeSpeedOutPanel();
    thePanel.revalidate();
  }

  /**
   * Create the speed display panel
   * The speed is a 16-bit integer, displayed as a JLabel
   */
  private void makeSpeedInPanel() {
    // a JLabel for the speed
    speedIn = new JLabel("     ");
    // make the speed panel
    JPanel speedPanel = new JPanel();
    // make a JLabel to identify the speed value.
    // add the speed identifier and the speed display to a panel
    speedPanel.add(new JLabel("Input Speed:"));
    speedPanel.add(speedIn);
    // add the panel to the thePanel.
    thePanel.add(speedPanel);
  }

  private void makeSpeedOutPanel() {
    // a JLabel for the speed
    speedOut = new JLabel("     ");
    // make the speed panel
    JPanel speedPanel = new JPanel();
    // make a JLabel to identify the speed value.
    // add the speed identifier and the speed display to a panel
    speedPanel.add(new JLabel("Output Speed:"));
    speedPanel.add(speedOut);
    // add the panel to the thePanel.
    thePanel.add(speedPanel);
  }

  /**
   * Create the status panel.
   * The status word is a 16-bit integer acting
   * as a set of boolean status indicators. It is displayed
   * as 16 radio buttons.
   */
  private void makeStatusPanel() {
    JPanel statusPanel;
    // make the status panel
    statusPanel = new JPanel();
    // With a nonzero row count GridLayout ignores the column count, so 16 buttons fill 4 rows of
    // 4.
    statusPanel.setLayout(new GridLayout(4,1));
    statusBits = new JRadioButton[16];
    for(int i =0; i<16; i++) {
      // make a status button
      statusBits[i] = new JRadioButton(statusBitsText[i]);
      // add the status button to the panel.
      statusPanel.add(statusBits[i]);
    }
    // add the panel to the top level pane.
    thePanel.add(statusPanel);
  }

  /**
   * Set the command bits from the simulator
   */
  private void setCommandBits() {
    int command = simulator.command.getValue();
    for (int i=0;i<16;i++) {
      // Bit 0 is tested each pass, and the shift below brings the next bit down, so button i
      // follows bit i.
      if ((command & 0x0001) != 0) {
        commandBits[i].setSelected(true);
      }
      else {
        commandBits[i].setSelected(false);
      }
      command = command>>1;
    }
  }

  /**
   * Read the data from the simulator and display it
   */
  public void setData() {
    // This reads registers that only exist after the simulator's process has run, so it is only
    // called after process in the run loop. That is the simulator thread, so the display is
    // changed on the Swing event thread.
    SwingUtilities.invokeLater(() -> {
      setCommandBits();
      setSpeedIn();
      setStatus();
      setSpeedOut();
    });
  }

  /**
   * Fill the panel provided
   *
   * @param panel the panel to be filled with the simulator GUI
   */
  public void setPanel(JPanel panel) {
    System.out.println("F7Frame.setPanel");
    thePanel = panel;
    // Call setSimulator before the first setData, because the setters read from the simulator.
    makeFrame();
  }

  /**
   * Set the simulation object for the GUI
   *
   * @param simulator  the simulator object
   */
  public void setSimulator(F7Simulator simulator) {
    this.simulator = simulator;
  }

  /**
   * Fill in the value of the input speed
   */
  private void setSpeedIn() {
    int speed;
    speed = simulator.speed.getValue();
    speedIn.setText(Integer.toString(speed));
  }

  /**
   * Fill in the value of the output speed
   */
  private void setSpeedOut(){
    int speed;
    speed = simulator.speedOut.getValue();
    speedOut.setText(Integer.toString(speed));
  }

  /**
   * Fill in the status buttons
   */
  private void setStatus() {
    int status = simulator.status.getValue();
    for (int i=0;i<16;i++) {
      // Only the low bit is tested after the shift, so button i shows status bit i.
      if ((status & 0x0001) == 1) {
        statusBits[i].setSelected(true);
      }
      else {
        statusBits[i].setSelected(false);
      }
      status = status >> 1;
    }

  }
}
