/*
 * Runs the test simulator: setPanel runs process() once, clears every digital input and builds the
 * frame. After that, each pass of run() waits a second, runs process() and pushes the outputs to
 * the frame. setPanel must precede run(), because run() uses simFrame.
 */
package seldatra;

import javax.swing.JPanel;

public class TestDrvLatSim extends AiaododiSimulator {
  TestDrvLatFrame        simFrame;

  public TestDrvLatSim() {
    System.out.println("TestDrvLatSim constructor");
  }

  public void run() {
    running = true;
    while (running) {
      pause(1000);
      process();
      simFrame.setData();
    }
  }

  public void setPanel(JPanel panel) {
    System.out.println("TestDrvLatSim.setPanel");
    simFrame = new TestDrvLatFrame();
    simFrame.setSimulator(this);

    process();

    for (int i = 0; i < NUMBEROFDIGITALINPUTS; i++) {
      diReg[i].set(false);
    }

    simFrame.setPanel(panel);
  }
}
