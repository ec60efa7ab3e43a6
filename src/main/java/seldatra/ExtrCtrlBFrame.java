package seldatra;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * GUI for the Extruder Control B PLC simulator
 *
 */
public class ExtrCtrlBFrame {

  /**
   * Set through setSimulator before setPanel, because building the input panel reads this
   * simulator's input registers.
   */
  private ExtrCtrlBSim     simulator;    // the simulator functions
  private JPanel           thePanel;     // the panel on the top-level GUI

  // GUI elements
  private String aoText[] = { "ao0","ao1" };
  private String aiText[] = { "ai0","ai1","ao2","ao3" };
  private String diText[] = { "start","jogFwd","jogRev","cldStrtByp",
                              "coldZone","hiPrsShtDwn","hiAmpShtDwn","di7",
                              "di8","di9","di10","di11","di12","di13","di14",
                              "di15" };
  private String doText[] = { "do0","coolBlwRun","strtAlm","jog" };
  /**
   * Array sizes must match the label arrays above, because the build loops index both by the same
   * position.
   */
  private JLabel      aiLabels[] = new JLabel[4];
  private JTextField  aiValues[] = new JTextField[4];
  private JLabel      aoLabels[] = new JLabel[2];
  private JLabel      aoValues[] = new JLabel[2];
  private JRadioButton diValues[] = new JRadioButton[16];
  private JRadioButton doValues[] = new JRadioButton[4];

  /**
   * Listen to the AI fields
   */
  class AiActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // The field is found by identity against aiValues, so its index i is the same as its
      // position in aiText.
      for (int i=0;i<4;i++) {
        if (e.getSource() == aiValues[i]) {
          System.out.println("AI "+i);
          String text = aiValues[i].getText();
          // A non-numeric entry makes parseFloat throw NumberFormatException, which leaves the
          // handler before any register is written.
          float val = Float.parseFloat(text);
          setAiData(i,val);
          break;
        }
      }
    }
  }

  /**
   * Listen to the DI fields
   */
  class DiActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // The button's index i is the input register index, so diText order must follow register
      // order.
      for (int i = 0; i < 16; i++) {
        if (e.getSource() == diValues[i]) {
          setDi(i,diValues[i].isSelected());
          System.out.println("setting "+i+"to"+diValues[i].isSelected());
          break;
        }
      }
    }
  }

  /**
   * Make the panel of analog input fields widget
   */
  private void makeAiPanel() {
    JPanel panel = new JPanel();
    for (int i=0;i<4;i++) {
      aiLabels[i] = new JLabel(aiText[i]+":");
      aiValues[i] = new JTextField("0.0",10);
      aiValues[i].addActionListener(new AiActionListener());
      panel.add(aiLabels[i]);
      panel.add(aiValues[i]);
    }
    thePanel.add(panel);
  }

  /**
   * Make the analog output panel of display text widgets
   */
  private void makeAoPanel() {
    JPanel panel = new JPanel();
    for (int i=0;i<2;i++) {
      aoLabels[i] = new JLabel(aoText[i]+":");
      aoValues[i] = new JLabel("0.0",10);
      panel.add(aoLabels[i]);
      panel.add(aoValues[i]);
    }
    thePanel.add(panel);
  }

  /**
   * Make the digital input panel of radio buttons
   */
  private void makeDiPanel() {
    final int numberOfSubPanels = 4;
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    JPanel subPanel = new JPanel();
    // Four rows of four buttons hold the 16 inputs.
    subPanel.setLayout(new GridLayout(numberOfSubPanels,4));
    for (int i = 0; i < 16; i++) {
      diValues[i] = new JRadioButton(diText[i]);
      // Each button starts in the simulator's current state, so the simulator must already be set.
      boolean isSet = simulator.diReg[i].isSet();
      diValues[i].setSelected(isSet);
      diValues[i].addActionListener(new DiActionListener());
      subPanel.add(diValues[i]);
    }
    panel.add(subPanel,BorderLayout.CENTER);
    thePanel.add(panel);
  }

  /**
   * Make the digital outputs panel of radio buttons
   */
  private void makeDoPanel() {
    JPanel panel = new JPanel();
    for (int i = 0; i < 4; i++) {
      doValues[i] = new JRadioButton(doText[i]);
      panel.add(doValues[i]);
    }
    thePanel.add(panel);
  }

  /**
   * Make all of the panels
   */
  private void makeFrame() {
    System.out.println("TestDrvLatFrame.makeFrame");
    // Zero rows with one column stacks every added panel vertically in the order of the make calls
    // below.
    thePanel.setLayout(new GridLayout(0,1));
    makeAiPanel();
    makeAoPanel();
    makeDoPanel();
    makeDiPanel();
    // The panel may already be on screen, so the new children need a layout pass.
    thePanel.revalidate();
  }

  /**
   * Render a float as a string from a pair of modbus registers
   *
   * @param lo     the low-order register
   * @param hi     the hi-order register
   */
  private String makeFloat(int lo, int hi) {
    // The high register fills the top 16 bits. For example, hi 0x3F80 and lo 0x0000 give bits
    // 0x3F800000, which is 1.0.
    int intbits = ((hi & 0xffff) << 16) | (lo & 0xffff);
    float floatVal = Float.intBitsToFloat(intbits);
    String retval = Float.toString(floatVal);
    return retval;
  }

  /**
   * Set the values of the analog input registers from a
   * float. The PLC uses two 16-bit registers to represent
   * the analog value.
   */
  private void setAiData(int idx, float val) {
    // The float's raw IEEE bits are split into 16-bit halves. For example, 1.0f gives 0x3F800000,
    // so the low half is 0x0000 and the high half is 0x3F80.
    int bits = Float.floatToIntBits(val);
    int lobits = bits & 0xffff;
    int hibits = (bits & 0xffff0000) >> 16;
    simulator.aiLo[idx].setValue(hibits);
    simulator.aiHi[idx].setValue(lobits);
  }

  /**
   * Set the analog output data into the text fields
   */
  private void setAoData() {
    for (int i = 0; i < 2; i++) {
      setAoDataI(i);
    }
  }

  /**
   * Copy the analog output data into the text field.
   *
   * @param idx   the index of the register
   */
  private void setAoDataI(int idx) {
    int hibits = simulator.aoLo[idx].getValue();
    int lobits = simulator.aoHi[idx].getValue();
    aoValues[idx].setText(makeFloat(lobits,hibits));
  }

  /**
   * Move the data from the simulator into the GUI radio buttions and text
   * fields
   */
  public void setData() {
    // Only outputs are refreshed, so the user's edits to the input fields and buttons are not
    // overwritten each cycle. The simulator thread calls this, so the GUI is changed on the Swing
    // event thread.
    SwingUtilities.invokeLater(() -> {
      setAoData();
      setDoData();
    });
  }

  /**
   * Set the boolean state of a digital inpiut register
   *
   * @param idx        the index of the register
   * @param selected   the new state
   */
  private void setDi(int idx,boolean selected) {
    System.out.println("setDi "+idx+" "+selected);
    simulator.diReg[idx].set(selected);
    return;
  }

  /**
   * Set the boolean state of a digital output
   */
  private void setDoData() {
    for (int i = 0; i < 4; i++) {
      boolean val = simulator.doReg[i].isSet();
      doValues[i].setSelected(val);
    }
  }

  /**
   * Pass in the panel used by the top-level GUI
   */
  public void setPanel(JPanel panel) {
    thePanel = panel;
    makeFrame();
  }

  /**
   * Set the simulator object
   */
  public void setSimulator(ExtrCtrlBSim simulator) {
    this.simulator = simulator;

  }

}
