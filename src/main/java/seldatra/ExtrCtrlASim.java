/*
 * Uses the inherited register addresses and arrays but shows them in an ExtrCtrlAFrame. Both run
 * and setPanel are overridden because this class's simFrame hides the inherited one.
 */
package seldatra;

import javax.swing.JPanel;

public class ExtrCtrlASim extends AiaododiSimulator {
	
	/**
	 * The inherited simFrame stays null here, so the inherited run could not be used.
	 */
	ExtrCtrlAFrame simFrame;
	
	public void run () {
		running = true;
		while (running) {
			pause (1000);
			process ();
			simFrame.setData ();
		}
	}
	
	public void setPanel (JPanel panel) {
		System.out.println ("TestDrvLatSim.setPanel");
		simFrame = new ExtrCtrlAFrame ();
		simFrame.setSimulator (this);
		process ();
		int i;
		for (i=0; i<NUMBEROFDIGITALINPUTS; i++) {
			diReg[i].set (false);
		}
		simFrame.setPanel (panel);
	}
}
