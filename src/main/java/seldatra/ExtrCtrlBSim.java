package seldatra;

import javax.swing.JPanel;

/**
 * run the threads fo the extruder contrl B simulator
 */
public class ExtrCtrlBSim extends AiaododiSimulator {

  ExtrCtrlBFrame simFrame;

  public void run() {
    running = true;
    while (running) {
      // One simulation and display cycle runs about every second.
      pause(1000);
      process();
      simFrame.setData();
    }
  }

  public void setPanel(JPanel panel) {
    System.out.println("TestDrvLatSim.setPanel");
    simFrame = new ExtrCtrlBFrame();
    simFrame.setSimulator(this);
    process();
    // clear all digital inputs before the GUI is built
    for (int i = 0; i < NUMBEROFDIGITALINPUTS; i++) {
      diReg[i].set(false);
    }
    // The frame reads diReg while it builds, so the cleared inputs show as unselected.
    simFrame.setPanel(panel);
  }

}
