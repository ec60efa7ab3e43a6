/*
 * Presents an AI, AO, DO and DI panel with a name label for each channel, bound to an
 * ExtrCtrlASim's register arrays. Edits in the AI fields and clicks on the DI buttons write into
 * the simulator's input registers. setData, called from the simulator thread, copies the AO values
 * and DO states back into the labels and buttons on the Swing event thread. Analog values travel
 * as float bits split over two 16-bit registers, upper half first. setSimulator must be called
 * before setPanel, since building the DI row reads the simulator's current DI states.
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

public class ExtrCtrlAFrame {
	private ExtrCtrlASim simulator;
	private JPanel thePanel;
	/**
	 * Index i names channel i of the matching register arrays. Each label array needs at least as
	 * many entries as its loop below (2, 4, 16 and 4), or building the panel throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String [] aoText = {
		"speedRefOut",
		"torqueOut",
	};
	private String [] aiText = {
		"speedOut",
		"masterSpeed",
		"ao2",
		"ao3",
	};
	private String [] diText = {
		"othDrvStp",
		"cst0Ilk",
		"powerOff",
		"drvFaultIn",
		"mtrOvrTmp",
		"coolBlwStp",
		"hiOilTmp",
		"loOilPrs",
		"bubBrk",
		"eStop",
		"fdThrSw",
		"cst1Ilk",
		"cst2Ilk",
		"cst3Ilk",
		"enbSlv",
		"stop",
	};
	private String [] doText = {
		"Forward",
		"Reverse",
		"Running",
		"Fault",
	};
	private JLabel [] aiLabels = new JLabel [4];
	private JTextField [] aiValues = new JTextField [4];
	private JLabel [] aoLabels = new JLabel [2];
	private JLabel [] aoValues = new JLabel [2];
	private JRadioButton [] diValues = new JRadioButton [16];
	private JRadioButton [] doValues = new JRadioButton [4];
	
	/**
	 * Finds which button fired by comparing identity against diValues, then copies that button's
	 * selection into the matching diReg entry.
	 */
	class DiActionListener implements ActionListener {
		public void actionPerformed (ActionEvent e) {
			int i;
			for (i=0; i<16; i++) {
				if ( e.getSource () == diValues [i] ) {
					setDi (i, diValues [i].isSelected ());
					System.out.println
					("setting "+i+"to"+diValues[i].isSelected ());
					break;
				}
			}
		}
	}
	
	class AiActionListener implements ActionListener {
		public void actionPerformed (ActionEvent e) {
			int i;
			for (i=0; i<4; i++) {
				if ( e.getSource () == aiValues[i] ) {
					System.out.println ("AI "+i);
					String text = aiValues[i].getText ();
					// Non-numeric input throws NumberFormatException here, so no register is
					// written for that edit.
					float val = Float.parseFloat (text);
					setAiData (i, val);
					break;
				}
			}
		}
	}
	
	private void makeAiPanel () {
		int i;
		JPanel panel = new JPanel ();
		for (i=0; i<4; i++) {
			aiLabels[i] = new JLabel (aiText[i]+":");
			aiValues[i] = new JTextField ("0.0", 10);
			aiValues[i].addActionListener (new AiActionListener ());
			panel.add (aiLabels[i]);
			panel.add (aiValues[i]);
		}
		thePanel.add (panel);
	}
	
	private void makeAoPanel () {
		int i;
		JPanel panel = new JPanel ();
		for (i=0; i<2; i++) {
			aoLabels[i] = new JLabel (aoText[i]+":");
			// JLabel reads the 10 as its horizontal alignment (SwingConstants.LEADING).
			aoValues[i] = new JLabel ("0.0", 10);
			panel.add (aoLabels[i]);
			panel.add (aoValues[i]);
		}
		thePanel.add (panel);
	}
	
	private void makeDiPanel () {
		final int NUMBEROFSUBPANELS = 4;
		int i;
		JPanel panel = new JPanel ();
		panel.setLayout (new BorderLayout ());
		JPanel subPanel = new JPanel ();
		// Four rows of four give one cell to each of the sixteen DI buttons.
		subPanel.setLayout (new GridLayout (NUMBEROFSUBPANELS,4));
		for (i=0; i<16; i++) {
			diValues[i] = new JRadioButton (diText[i]);
			boolean isSet = simulator.diReg[i].isSet ();
			diValues[i].setSelected (isSet);
			diValues[i].addActionListener (new DiActionListener ());
			subPanel.add (diValues[i]);
		}
		panel.add (subPanel, BorderLayout.CENTER);
		thePanel.add (panel);
	}
	
	private void makeDoPanel () {
		int i;
		JPanel panel = new JPanel ();
		for (i=0; i<4; i++) {
			// These buttons have no listener. They only show doReg, and setDoData overwrites any
			// click.
			doValues[i] = new JRadioButton (doText[i]);
			panel.add (doValues[i]);
		}
		thePanel.add (panel);
	}
	
	private void makeFrame () {
		System.out.println ("TestDrvLatFrame.makeFrame");
		// A single column, so the panels stack in the order AI, AO, DO, DI.
		thePanel.setLayout (new GridLayout (0, 1));
		makeAiPanel ();
		makeAoPanel ();
		makeDoPanel ();
		makeDiPanel ();
		thePanel.revalidate ();
	}
	
	private String makeFloat (int lo, int hi) {
		// Example: hi 0xC000 and lo 0x0000 give the bits 0xC0000000, shown as "-2.0".
		int intbits = (hi & 0xffff) << 16 | (lo & 0xffff);
		float floatVal = Float.intBitsToFloat (intbits);
		String retval = Float.toString (floatVal);
		return retval;
	}
	
	private void setAiData (int idx, float val) {
		int bits = Float.floatToIntBits (val);
		int lobits = bits & 0xffff;
		int hibits = (bits & 0xffff0000) >> 16;
		// The upper word goes into aiLo and the lower into aiHi. For 0.5f (0x3F000000), aiLo gets
		// 0x3F00 and aiHi gets 0.
		simulator.aiLo[idx].setValue (hibits);
		simulator.aiHi[idx].setValue (lobits);
	}
	
	
	private void setAoData () {
		int i;
		for (i=0; i<2; i++) {
			setAoDataI (i);
		}
	}
	
	private void setAoDataI (int idx) {
		// aoLo is read as the upper word, the same layout setAiData writes.
		int hibits = simulator.aoLo[idx].getValue ();
		int lobits = simulator.aoHi[idx].getValue ();
		aoValues[idx].setText (makeFloat (lobits, hibits));
	}
	
	public void setData () {
		// The caller is the simulator thread, so the updates are queued onto the Swing event
		// thread.
		SwingUtilities.invokeLater (() -> {
			setAoData ();
			setDoData ();
		});
	}
	
	private void setDi (int idx, boolean selected) {
		System.out.println ("setDi "+idx+" "+selected);
		simulator.diReg[idx].set (selected);
	}
	
	private void setDoData () {
		int i;
		for (i=0; i<4; i++) {
			// doReg entries are refreshed by the simulator's process before each call.
			boolean val = simulator.doReg[i].isSet ();
			doValues[i].setSelected (val);
		}
	}
	
	public void setPanel (JPanel panel) {
		System.out.println ("TestDrvLatFrame.setPanel");
		thePanel = panel;
		makeFrame ();
	}
	
	public void setSimulator (ExtrCtrlASim sim) {
		simulator = sim;
	}
}
