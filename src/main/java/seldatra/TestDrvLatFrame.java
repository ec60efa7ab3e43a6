/*
 * Builds a Swing panel for a TestDrvLatSim and links it to the simulator's registers in both
 * directions. Typing a number into one of the four analog input fields writes that float's bits
 * into the simulator's aiLo and aiHi pair. Clicking one of the sixteen digital input buttons sets
 * the matching diReg entry. setData refreshes the two analog output labels and the four digital
 * output buttons from the simulator. setSimulator must come before setPanel, because building the
 * panel reads simulator.diReg.
 */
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

public class TestDrvLatFrame {
  private TestDrvLatSim simulator;
  private JPanel thePanel;

  /**
   * Each label array is indexed like the component array it names; for example, diText[i] is the
   * caption of diValues[i], which drives simulator.diReg[i].
   */
  private String aiText[] = {
    "MasterSpeed",
    "ao1", "ao2", "ao3" };
  private String diText[] = {
    "othDrvStp", "powerOff", "mtrOvrTmp", "loOilPrs",
    "coldZone", "cldStrtByp", "start", "stop",
    "jogForward", "jogReverse", "enbSlv", "digIn11",
    "digIn12", "digIn13", "digIn14", "digIn15" };
  private String doText[] = {
      "drvRunFwd", "jogOut",
      "startAlarm", "coolBlwRun" };

  private JLabel aiLabels[] = new JLabel[4];
  private JTextField aiValues[] = new JTextField[4];

  private JLabel aoLabels[] = new JLabel[2];
  private JLabel aoValues[] = new JLabel[2];

  private JRadioButton diValues[] = new JRadioButton[16];

  private JRadioButton doValues[] = new JRadioButton[4];

  /**
   * One listener instance is created per field, and each one finds its index by comparing the
   * event source with aiValues. If the text is not a number, parseFloat throws
   * NumberFormatException and nothing is written.
   */
  class AiActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      for (int i = 0; i < 4; i++) {
        if (e.getSource() == aiValues[i]) {
          System.out.println("AI " + i);
          String text = aiValues[i].getText();
          float val = Float.parseFloat(text);
          setAiData(i, val);
          break;
        }
      }
    }
  }

  class DiActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      for (int i = 0; i < 16; i++) {
        if (e.getSource() == diValues[i]) {
          setDi(i, diValues[i].isSelected());
          System.out.println("setting " + i + "to" + diValues[i].isSelected());
          break;
        }
      }
    }
  }

  /**
   * Every field starts with the text 0.0, but it reaches the simulator only when the user presses
   * Enter in it.
   */
  private void makeAiPanel() {
    JPanel panel = new JPanel();
    for (int i = 0; i < 4; i++) {
      aiLabels[i] = new JLabel(aiText[i]+":");
      aiValues[i] = new JTextField("0.0", 10);
      aiValues[i].addActionListener(new AiActionListener());
      panel.add(aiLabels[i]);
      panel.add(aiValues[i]);
    }
    thePanel.add(panel);
  }

  private void makeAoPanel() {
    JPanel panel = new JPanel();
    for (int i = 0; i < 2; i++) {
      aoLabels[i] =
          new JLabel("AO " + Integer.toString(i) + ": ");
      aoValues[i] = new JLabel("0.0", 10);
      panel.add(aoLabels[i]);
      panel.add(aoValues[i]);
    }
    thePanel.add(panel);
  }

  /**
   * Sixteen buttons are laid out in a 4 by 4 grid. Each button starts with the state of its diReg
   * entry, which TestDrvLatSim.setPanel clears before this runs.
   */
  private void makeDiPanel() {
    int numberOfSubPanels = 4;
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());

    JPanel subPanel = new JPanel();
    subPanel.setLayout(new GridLayout(numberOfSubPanels, 4));

    for (int i = 0; i < 16; i++) {
      diValues[i] = new JRadioButton(diText[i]);
      boolean isSet = simulator.diReg[i].isSet();
      diValues[i].setSelected(isSet);
      diValues[i].addActionListener(new DiActionListener());
      subPanel.add(diValues[i]);
    }

    panel.add(subPanel, BorderLayout.CENTER);

    thePanel.add(panel);
  }

  private void makeDoPanel(){
    JPanel panel = new JPanel();

    for (int i = 0; i < 4; i++) {
      doValues[i] = new JRadioButton(doText[i]);
      panel.add(doValues[i]);
    }

    thePanel.add(panel);
  }

  private void makeFrame() {
    System.out.println("TestDrvLatFrame.makeFrame");

    // Zero rows with one column stacks the sub-panels vertically in the order they are added:
    // analog inputs, analog outputs, digital outputs, then digital inputs.
    thePanel.setLayout(new GridLayout(0,1));

    makeAiPanel();
    makeAoPanel();
    makeDoPanel();
    makeDiPanel();

    thePanel.revalidate();
  }

  /**
   * Joins two 16-bit words into IEEE 754 float bits and formats the result. For example, lo =
   * 0x0000 and hi = 0x3F80 give bits 0x3F800000, which prints as 1.0.
   */
  private String makeFloat(int lo, int hi) {
    int lobits = 0x0000FFFF & lo;
    int hibits = (0x0000FFFF & hi) << 16;
    int intbits = lobits | hibits;
    float floatVal = Float.intBitsToFloat(intbits);
    String retval = Float.toString(floatVal);
    return retval;
  }

  /**
   * Splits a float into 16-bit halves. For example, 1.0 gives bits 0x3F800000, so lobits is 0 and
   * hibits is 0x3F80. For a negative value such as -1.0, the arithmetic shift sign-extends, so
   * hibits is 0xFFFFBF80, with the word in its low 16 bits.
   */
  private void setAiData(int idx, float val) {
    int bits = Float.floatToIntBits(val);
    int lobits = bits & 0x0000FFFF;
    int hibits = (bits & 0xFFFF0000) >> 16;

    // word order is swapped: the high word goes into aiLo, the low word into aiHi
    simulator.aiLo[idx].setValue(hibits);
    simulator.aiHi[idx].setValue(lobits);
  }

  private void setAoData() {
    for (int i = 0; i < 2; i++) {
      setAoDataI(i);
    }
  }

  private void setAoDataI(int idx) {
    int hibits = simulator.aoLo[idx].getValue();
    int lobits = simulator.aoHi[idx].getValue();
    // aoLo holds the high word, in the word order that setAiData writes.
    aoValues[idx].setText(makeFloat(lobits, hibits));
  }

  /**
   * Called once a second from the simulator thread; the display is updated on the Swing event
   * thread.
   */
  public void setData() {
    SwingUtilities.invokeLater(() -> {
      setAoData();
      setDoData();
    });
  }

  /**
   * Called from DiActionListener on the Swing event thread, so diReg is written from that thread
   * while the simulator thread reads it.
   */
  private void setDi(int idx, boolean selected) {
    System.out.println("setDi " + idx + " " + selected);
    simulator.diReg[idx].set(selected);
  }

  private void setDoData() {
    for (int i = 0; i < 4; i++) {
      boolean val = simulator.doReg[i].isSet();
      doValues[i].setSelected(val);
    }
  }

  public void setPanel(JPanel panel) {
    System.out.println("TestDrvLatFrame.setPanel");
    thePanel = panel;
    makeFrame();
  }

  public void setSimulator(TestDrvLatSim sim) {
    simulator = sim;
  }
}
