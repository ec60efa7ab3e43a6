/*
 * Simulates an I/O device over a Modbus process image held by its SimulatorThread base. It looks
 * up the image's entries for four analog inputs, two analog outputs, four digital outputs and
 * sixteen digital inputs, and keeps them in public arrays that the frame reads and writes.
 * setPanel builds the frame, fetches the entries, clears all digital inputs and lays out the
 * controls. run then refetches the entries and refreshes the frame once a second. The image must
 * already hold entries of the matching Simple types at these addresses, as ConfigurationFileReader
 * creates from AI, AO, DO and DI lines, or the casts fail.
 */
package seldatra;

import javax.swing.JPanel;

import net.wimpi.modbus.procimg.SimpleDigitalIn;
import net.wimpi.modbus.procimg.SimpleDigitalOut;
import net.wimpi.modbus.procimg.SimpleInputRegister;
import net.wimpi.modbus.procimg.SimpleRegister;

public class AiaododiSimulator extends SimulatorThread {
	
	/**
	 * Addresses are one-based, and each analog channel spans two consecutive registers, so the
	 * inputs start at 1, 3, 5 and 7 and the outputs at 9 and 11.
	 */
	private final int ai0Address = 1;
	private final int ai1Address = 3;
	private final int ai2Address = 5;
	private final int ai3Address = 7;
	private final int ao0Address = 9;
	private final int ao1Address = 11;
	/**
	 * Digital outputs are read from the image's digital-output table through getDigitalOut, not
	 * from the registers used by the analog outputs at 9 to 12.
	 */
	private final int do0Address = 9;
	private final int do1Address = 10;
	private final int do2Address = 11;
	private final int do3Address = 12;
	/**
	 * The sixteen digital inputs occupy the contiguous addresses 705 to 720.
	 */
	private final int di0Address = 705;
	private final int di1Address = 706;
	private final int di2Address = 707;
	private final int di3Address = 708;
	private final int di4Address = 709;
	private final int di5Address = 710;
	private final int di6Address = 711;
	private final int di7Address = 712;
	private final int di8Address = 713;
	private final int di9Address = 714;
	private final int di10Address = 715;
	private final int di11Address = 716;
	private final int di12Address = 717;
	private final int di13Address = 718;
	private final int di14Address = 719;
	private final int di15Address = 720;
	
	AiaododiFrame simFrame;
	
	public static final int NUMBEROFANALOGINPUTS = 4;
	public SimpleInputRegister[] aiLo = 
		new SimpleInputRegister [NUMBEROFANALOGINPUTS];
	public SimpleInputRegister[] aiHi = 
		new SimpleInputRegister [NUMBEROFANALOGINPUTS];
	
	public static final int NUMBEROFANALOGOUTPUTS = 2;
	public SimpleRegister[] aoLo = 
		new SimpleRegister [NUMBEROFANALOGOUTPUTS];
	public SimpleRegister[] aoHi = 
		new SimpleRegister [NUMBEROFANALOGOUTPUTS];
	
	public static final int NUMBEROFDIGITALINPUTS = 16;
	public SimpleDigitalIn[] diReg = 
		new SimpleDigitalIn [NUMBEROFDIGITALINPUTS];
	
	public static final int NUMBEROFDIGITALOUTPUTS = 4;
	public SimpleDigitalOut[] doReg = 
		new SimpleDigitalOut [NUMBEROFDIGITALOUTPUTS];
	
	
	public AiaododiSimulator (){
		System.out.println ("AiaododiSimulator constructor");
	}
	
	private void accessAnalogIn (int index, int address) {
		// Subtracting 1 turns the one-based address into the image's zero-based index: address 3
		// gives index 2 for aiLo and index 3 for aiHi.
		aiLo [index] = (SimpleInputRegister) 
		processImage.getInputRegister (address-1);
		aiHi [index] = (SimpleInputRegister) 
		processImage.getInputRegister (address+1-1);
	}
	
	private void accessAnalogOut (int index, int address) {
		aoLo [index] = (SimpleRegister) 
		processImage.getRegister (address-1);
		aoHi [index] = (SimpleRegister) 
		processImage.getRegister (address+1-1);
	}
	
	private void accessDigitalIn (int index, int address){
		diReg [index] = (SimpleDigitalIn) processImage.getDigitalIn (address-1);
	}
	
	private void accessDigitalOut (int index, int address){
		doReg [index] = (SimpleDigitalOut) processImage.getDigitalOut (address-1);
	}
	
	/**
	 * References are fetched again on every call, so the arrays follow any entry that is later
	 * replaced in the image.
	 */
	void process () {
		accessAnalogIn (0, ai0Address);
		accessAnalogIn (1, ai1Address);
		accessAnalogIn (2, ai2Address);
		accessAnalogIn (3, ai3Address);
		accessAnalogOut (0, ao0Address);
		accessAnalogOut (1, ao1Address);
		accessDigitalOut (0, do0Address);
		accessDigitalOut (1, do1Address);
		accessDigitalOut (2, do2Address);
		accessDigitalOut (3, do3Address);
		accessDigitalIn (0, di0Address);
		accessDigitalIn (1, di1Address);
		accessDigitalIn (2, di2Address);
		accessDigitalIn (3, di3Address);
		accessDigitalIn (4, di4Address);
		accessDigitalIn (5, di5Address);
		accessDigitalIn (6, di6Address);
		accessDigitalIn (7, di7Address);
		accessDigitalIn (8, di8Address);
		accessDigitalIn (9, di9Address);
		accessDigitalIn (10, di10Address);
		accessDigitalIn (11, di11Address);
		accessDigitalIn (12, di12Address);
		accessDigitalIn (13, di13Address);
		accessDigitalIn (14, di14Address);
		accessDigitalIn (15, di15Address);
	}
	
	public void run () {
		running = true;
		while (running) {
			// The loop sleeps before each refresh, so the first update appears about a second
			// after the thread starts.
			pause (1000);
			process ();
			// simFrame is only created in setPanel, so setPanel must run before this thread is
			// started.
			simFrame.setData ();
		}
	}
	
	public void setPanel (JPanel panel) {
		System.out.println ("AiaododiSimulator.setPanel");
		simFrame = new AiaododiFrame ();
		simFrame.setSimulator (this);
		// process must fill diReg before the loop below clears it and before the frame reads it to
		// set the DI buttons.
		process ();
		int i;
		// The configuration reader creates digital inputs in the set state, so they are cleared
		// here and the device starts with every input off.
		for (i=0; i<NUMBEROFDIGITALINPUTS; i++) {
			diReg[i].set (false);
		}
		simFrame.setPanel (panel);
	}
}
