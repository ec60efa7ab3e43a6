/*
 * Reads a whitespace-separated configuration file line by line and fills a Modbus process image
 * with the registers it declares, recording the device's connection settings along the way. Each
 * line is handled by the keyword it carries. AI, AO, AIINT, AOINT, DI and DO create entries at the
 * given one-based address. device records the IP address, unit address, poll rate, quoted unit
 * name and port. A standalone quote, option or start_group skips the rest of the line. All reading
 * happens in the constructor, so the getters hold their final values once it returns.
 */
package seldatra;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import net.wimpi.modbus.procimg.DigitalIn;
import net.wimpi.modbus.procimg.DigitalOut;
import net.wimpi.modbus.procimg.InputRegister;
import net.wimpi.modbus.procimg.ProcessImageImplementation;
import net.wimpi.modbus.procimg.Register;
import net.wimpi.modbus.procimg.SimpleDigitalIn;
import net.wimpi.modbus.procimg.SimpleDigitalOut;
import net.wimpi.modbus.procimg.SimpleInputRegister;
import net.wimpi.modbus.procimg.SimpleRegister;

public class ConfigurationFileReader {
	private String myIpAddress = null;
	private String pollRate = null;
	/**
	 * 502 is the standard Modbus TCP port, and it is kept when no device line supplies one.
	 */
	private int portNumber = 502;
	private String unitAddress = null;
	private String unitName = null;

	public ConfigurationFileReader (ProcessImageImplementation pi, File file) {
		System.out.println ("ConfigurationFileReader "+file.getName ());
		readConfigurationFile (pi, file);
	}

	private void discardTokens (StringTokenizer st) {
		while (st.hasMoreTokens ()) {
			st.nextToken ();
		}
	}

	/**
	 * Returns -1 when the line has no more tokens. A token that is not an integer throws
	 * NumberFormatException, which nothing here catches, so it escapes the constructor.
	 */
	private int getAddress (StringTokenizer st) {
		int retval = -1;
		if (st.hasMoreTokens ()) {
			String addressString = st.nextToken ();
			retval = (Integer.parseInt (addressString));
		}
		return retval;
	}

	private void getIpAddress (StringTokenizer st) {
		if (st.hasMoreTokens ()) {
			String token = st.nextToken ();
			myIpAddress = token;
		}
		System.out.println ("ConfigurationFileReader.getIpAddress: "+myIpAddress);
	}

	public String getMyIpAddress () {
		return myIpAddress;
	}

	public String getMyUnitName () {
		return unitName;
	}

	private void getPollRate (StringTokenizer st) {
		if (st.hasMoreTokens ()) {
			String token = st.nextToken ();
			pollRate = token;
		}
		System.out.println ("ConfigurationFileReader.getPollRate: "+pollRate);
	}

	private void getPort (StringTokenizer st) {
		if (st.hasMoreTokens ()) {
			String token = st.nextToken ();
			System.out.println ("ConfigurationFileReader.getPort:" +token);
			// After getUnitName the delimiter is still the double quote, so this token is the
			// remaining text, for example " 502", and must be trimmed before parsing.
			portNumber = Integer.parseInt (token.trim ());
		}
	}

	public int getPortNumber () {
		return portNumber;
	}

	private void getUnitAddress (StringTokenizer st) {
		if (st.hasMoreTokens ()) {
			String token = st.nextToken ();
			unitAddress = token;
		}
		System.out.println ("ConfigurationFileReader.getUnitAddress: "+unitAddress);
	}

	private void getUnitName (StringTokenizer st) {
		if (st.hasMoreTokens ()) {
			// Switching the delimiter to the double quote makes this call return the text before
			// the opening quote, normally the single space after the poll rate, and that text is
			// thrown away. The quote stays the delimiter for every later call on this tokenizer.
			st.nextToken ("\"");		// throw out opening quote
		}
		if (st.hasMoreTokens ()) {
			String token = st.nextToken ("\"");
			unitName = token;
		}
		System.out.println ("ConfigurationFileReader.getUnitName: "+unitName);
	}

	private void processAI (ProcessImageImplementation pi, StringTokenizer st) {
		System.out.println ("ConfigurationFileReader.processAI");
		int address = getAddress (st);
		// An analog input takes two consecutive input registers, so address 5 creates entries at
		// indices 4 and 5.
		if (address != -1) {
			InputRegister reg = new SimpleInputRegister ();
			pi.setInputRegister (address-1, reg);
			reg = new SimpleInputRegister ();
			pi.setInputRegister (address-1+1, reg);
		}
		discardTokens (st);
	}

	private void processAIINT (ProcessImageImplementation pi, StringTokenizer st) {
		System.out.println ("ConfigurationFileReader.processAIINT");
		// AIINT lines are handled exactly as AOINT lines: they create one holding register, not an
		// input register.
		processAOINT (pi, st);
	}

	private void processAO (ProcessImageImplementation pi, StringTokenizer st) {
		System.out.println ("ConfigurationFileReader.processAO");
		int address = getAddress (st);
		if (address != -1) {
			Register reg = new SimpleRegister ();
			pi.setRegister (address-1, reg);
			reg = new SimpleRegister ();
			pi.setRegister (address-1+1, reg);
		}
		discardTokens (st);
	}

	private void processAOINT (ProcessImageImplementation pi, StringTokenizer st) {
		System.out.println ("ConfigurationFileReader.processAOINT");
		int address = getAddress (st);
		if (address != -1) {
			Register reg = new SimpleRegister ();
			pi.setRegister (address-1, reg);
		}
		discardTokens (st);
	}

	private void processDevice (ProcessImageImplementation pi, StringTokenizer st) {
		if (st.hasMoreTokens ()) {
			String token = st.nextToken ();
			// When device is the last token on the line, this check is skipped, and the readers
			// below find no tokens and leave their fields unchanged.
			if (!token.equals ("tcp")){
				System.err.println ("ConfigurationFileReader: processDevice: next token should be 'tcp', was "+token);
				discardTokens (st);
				return;
			}
		}
		getIpAddress (st);
		getUnitAddress (st);
		getPollRate (st);
		getUnitName (st);
		getPort (st);
		discardTokens (st);
	}

	private void processDI (ProcessImageImplementation pi, StringTokenizer st) {
		System.out.println ("ConfigurationFileReader.processDI");
		int address = getAddress (st);
		if (address != -1) {
			// Digital inputs are created in the set state.
			DigitalIn reg = new SimpleDigitalIn (true);
			pi.setDigitalIn (address-1, reg);
		}
		discardTokens (st);
	}

	private void processDO (ProcessImageImplementation pi, StringTokenizer st) {
		System.out.println ("ConfigurationFileReader.processDO");
		int address = getAddress (st);
		if (address != -1) {
			DigitalOut reg = new SimpleDigitalOut ();
			pi.setDigitalOut (address-1, reg);
		}
		discardTokens (st);
	}

	private void processLine (ProcessImageImplementation pi, String inputLine) {
		System.out.println ("ConfigurationFileReader.processLine:"+inputLine);
		// Tokens are split on whitespace, so the quote is recognised as a comment marker only when
		// it stands alone as a token.
		StringTokenizer st = new StringTokenizer (inputLine);
		//	we are looking for some items on a given input line
		//		the rest must be thrown out
		while (st.hasMoreTokens ()) {
			// Every handler consumes the rest of the line, so the loop ends after a recognised
			// keyword. An unrecognised token is printed and the next token is tried.
			String token = st.nextToken ();
			if (token.equals ("'")) {
				return;
			}
			else if (token.equals ("device")) {
				processDevice (pi, st);
			}
			else if (token.equals ("option")) {
				return;
			}
			else if (token.equals ("start_group")) {
				return;
			}
			//	now do the various types of I/O registers
			else if (token.equals ("AI")) {
				processAI (pi, st);
			}
			else if (token.equals ("AO")) {
				processAO (pi, st);
			}
			else if (token.equals ("AIINT")) {
				processAIINT (pi, st);
			}
			else if (token.equals ("AOINT")) {
				processAOINT (pi, st);
			}
			else if (token.equals ("DI")) {
				processDI (pi, st);
			}
			else if (token.equals ("DO")) {
				processDO (pi, st);
			}
			else {
				System.out.println ("token:"+token);
			}
		}
	}

	private void readConfigurationFile (ProcessImageImplementation pi, File file) {
		String inputLine;
		// try-with-resources closes the reader both on a normal end and when an exception is
		// thrown.
		try (BufferedReader br = new BufferedReader (new FileReader (file))) {
			inputLine = br.readLine ();
			while (inputLine != null) {
				processLine (pi, inputLine);
				inputLine = br.readLine ();
			}
		}
		catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace ();
			// A missing file ends the process with status 1, and any other read error below ends
			// it with status 2.
			System.exit (1);
		}
		catch (IOException ioe) {
			ioe.printStackTrace ();
			System.exit (2);
		}
	}

}
