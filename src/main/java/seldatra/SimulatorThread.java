package seldatra;

import javax.swing.JPanel;

public abstract class SimulatorThread extends Thread {
  public SimulatedProcessImage processImage;
  public JPanel panel;
  /**
   * Set by run and read in its loop; it is volatile, so clearing it from another thread ends the
   * loop within about one pause.
   */
  public volatile boolean running = false;

  public SimulatorThread() {
    System.out.println("SimulatorThread constructor");
  }

  public static void pause(final long milliseconds) {
    try {
      // An interrupt is printed and then ignored, so the caller's loop goes on.
      Thread.sleep(milliseconds);
    } catch (InterruptedException ie) {
      ie.printStackTrace();
    }
  }

  /**
   * Default loop only idles once a second; subclasses override it to do work on each pass.
   */
  public void run() {
    running = true;
    while (running) {
      pause(1000);
    }
  }

  public void setPanel(JPanel panel) {
    this.panel = panel;
  }

  public void setProcessImage(SimulatedProcessImage pi) {
    processImage = pi;
  }
}
