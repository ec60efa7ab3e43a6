/*
 * Simulates a Modbus process image (from the net.wimpi.modbus library) for four kinds of data.
 * These are holding registers, input registers, coils and discrete inputs. Each kind is stored as
 * two parallel Vectors: one of Integer addresses and one of the matching objects at the same
 * index. The constructor creates all the Vectors, then reads a configuration file that also
 * supplies the IP address, unit name and port. Entries are only appended, through the set methods.
 * A single lookup returns the first entry whose address matches. A range lookup counts the
 * matches, then fills an array of exactly that size in insertion order.
 */
package seldatra;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import net.wimpi.modbus.procimg.DigitalIn;
import net.wimpi.modbus.procimg.DigitalOut;
import net.wimpi.modbus.procimg.InputRegister;
import net.wimpi.modbus.procimg.ProcessImageImplementation;
import net.wimpi.modbus.procimg.Register;
import net.wimpi.modbus.procimg.SimpleDigitalIn;
import net.wimpi.modbus.procimg.SimpleDigitalOut;
import net.wimpi.modbus.procimg.SimpleInputRegister;
import net.wimpi.modbus.procimg.SimpleRegister;

public class SimulatedProcessImage implements ProcessImageImplementation {

  /**
   * These three fields are assigned only in readConfigurationFile, from the reader's getters, and
   * are only read after that.
   */
  private String myIpAddress;
  private int portNumber;
  private String unitName;

  /**
   * Holds Integer addresses for the registers Vector; index i here names the object at index i
   * there. Each set method appends to both members of its pair, so every pair stays the same
   * length, which the lookups rely on when they step two enumerations together.
   */
  private Vector registerProcessMap;
  private Vector registers;           // 4X values

  private Vector inputRegisterProcessMap;
  private Vector inputRegisters;       // 3X values

  private Vector digitalProcessMap;
  private Vector digitals;              // 0X values

  private Vector digitalInputProcessMap;
  private Vector digitalInputs;          // 1X values

  /** 
   * constructor with a configuration file
   */
  public SimulatedProcessImage(File file) {
    System.out.println("SimulatedProcessImage constructor with file " + file.getName());

    // All eight Vectors must exist before readConfigurationFile hands this image to the reader, so
    // any set call made while the file is read finds them in place.
    registerProcessMap = new Vector();
    registers = new Vector();

    inputRegisterProcessMap = new Vector();
    inputRegisters = new Vector();

    digitalProcessMap = new Vector();
    digitals = new Vector();

    digitalInputProcessMap = new Vector();
    digitalInputs = new Vector();

    readConfigurationFile(file);  
  }

  public void addDigitalIn(DigitalIn di) {
    System.out.println("addDigitalIn");
    System.exit(1);
  }

  public void addDigitalOut(DigitalOut digout) {
    System.out.println("addDigitalOut");
    System.exit(1);
  }

  public void addInputRegister(InputRegister reg) {
    System.out.println("addInputRegister");
    System.exit(1);
  }

  public void addRegister(Register reg) {
    System.out.println("addRegister");
    System.exit(1);
  }

  /**
   * Counts the addresses in the half-open range [ref, ref + count), and each duplicate address
   * counts again. For example, with addresses 5, 6, 9 and ref = 5, count = 3, the result is 2. If
   * ref + count overflows int, the upper bound turns negative and nothing matches.
   */
  private int findDigitalInsInRange(int ref, int count) {
    int retval  = 0;

    Enumeration addresses = digitalInputProcessMap.elements();

    while (addresses.hasMoreElements()) {
      Integer thisAddressInteger = (Integer) addresses.nextElement();
      int thisAddress = thisAddressInteger.intValue();
      if (thisAddress >= ref && thisAddress < (ref + count)) {
        retval++;
      }
    }

    return retval;
  }

  /**
   * Same count as findDigitalInsInRange, over the coil addresses.
   */
  private int findDigitalOutsInRange(int ref, int count) {
    int retval = 0;

    Enumeration addresses = digitalProcessMap.elements();

    while (addresses.hasMoreElements()) {
      Integer thisAddressInteger = (Integer) addresses.nextElement();
      int thisAddress = thisAddressInteger.intValue();
      if (thisAddress >= ref && thisAddress < (ref + count)) {
        retval++;
      }
    }

    return retval;
  }

  /**
   * Same count, over the input register addresses.
   */
  private int findInputRegistersInRange(int ref, int count) {
    int retval = 0;

    Enumeration addresses = inputRegisterProcessMap.elements();

    while (addresses.hasMoreElements()) {
      Integer thisAddressInteger = (Integer) addresses.nextElement();
      int thisAddress = thisAddressInteger.intValue();
      if (thisAddress >= ref && thisAddress < (ref + count)) {
        retval++;
      }
    }

    return retval;
  }

  /**
   * Same count, over the holding register addresses.
   */
  private int findRegistersInRange(int ref, int count) {
    int retval = 0;

    Enumeration addresses = registerProcessMap.elements();

    while (addresses.hasMoreElements()) {
      Integer thisAddressInteger = (Integer) addresses.nextElement();
      int thisAddress = thisAddressInteger.intValue();
      if (thisAddress >= ref && thisAddress < (ref + count)) {
        retval++;
      }
    }

    return retval;
  }

  /**
   * Returns DigitalIn at the given reference.
   *
   * @param ref reference.
   * @return DigitalIn value.
   */
  public DigitalIn getDigitalIn(int ref) {
    // Stays null when no entry has this address; if an address was added twice, the break makes
    // the first one win.
    DigitalIn retval = null;

    Enumeration addresses =  digitalInputProcessMap.elements();
    Enumeration regs = digitalInputs.elements();

    while (addresses.hasMoreElements()) {
      Integer thisIntegerAddress = (Integer) addresses.nextElement();
      // Advances the value enumeration in step with the address enumeration; this works only while
      // the two Vectors have equal length.
      DigitalIn reg = (DigitalIn) regs.nextElement();

      int address = thisIntegerAddress.intValue();

      if (address == ref) {
        retval = reg;
        break;
      }
    }

    return retval;
  }

  public int getDigitalInCount() {
    System.out.println("getDigitalInCount");
    System.exit(1);
    return 0;
  }

  /**
   * Returns the Range of DigitalIns starting at the
   * given reference.
   *
   * @param ref reference.
   * @param count the number of DigitalIns in the range.
   * @return array containing the DigitalIns.
   */
  public DigitalIn[] getDigitalInRange(int ref, int count) {
    // The range is built in two passes: first a count, so that the array can be sized exactly,
    // then a fill. If count is 0 or nothing matches, the result is an empty array, not null.
    DigitalIn[] retval = null;

    int numberOfRegisters = findDigitalInsInRange(ref, count);
    retval = getDigitalInsInRange(numberOfRegisters, ref, count);

    return retval;
  }

  /**
   * Fills the array in the order the entries were added, not in address order. For example, if 12
   * then 10 were set and the call is ref = 10, count = 3, the result holds the entry for 12 first
   * and the entry for 10 second.
   */
  private DigitalIn[] getDigitalInsInRange(int numberOfRegisters, int ref, int count) {
    DigitalIn[] retval = new DigitalIn[numberOfRegisters];

    Enumeration addresses = digitalInputProcessMap.elements();
    Enumeration registerEnumeration =  digitalInputs.elements();

    int idx = 0;
    while (addresses.hasMoreElements()) {
      Integer thisAddressInteger = (Integer) addresses.nextElement();
      DigitalIn thisRegister = (DigitalIn) registerEnumeration.nextElement();

      int thisAddress = thisAddressInteger.intValue();

      if (thisAddress >= ref && thisAddress < (ref + count)) {
        retval[idx] = thisRegister;
        idx++;
      }
    }

    // If this pass finds a different number of matches than the first pass, null is returned
    // rather than a partly filled array.
    if (idx != numberOfRegisters) {
      System.err.println("SimulatedProcessImage.getDigitalInsInRange: bad number of registers, is " +
        idx +
      " should be " +
      numberOfRegisters);
      retval = null;
    }

    return retval;
  }

  /**
   * Returns DigitalOut at the given reference.
   *
   * @param ref reference.
   * @return DigitalOut value.
   */
  public DigitalOut getDigitalOut(int ref) {
    // Same first-match lookup as getDigitalIn, over the coil map and its values.
    DigitalOut retval = null;

    Enumeration addresses =  digitalProcessMap.elements();
    Enumeration registerEnumeration = digitals.elements();

    while (addresses.hasMoreElements()) {
      Integer thisAddressInteger = (Integer) addresses.nextElement();
      DigitalOut thisRegister = (DigitalOut) registerEnumeration.nextElement();

      int thisAddress = thisAddressInteger.intValue();

      if (thisAddress == ref) {
        retval = thisRegister;
        break;
      }
    }

    return retval;
  }

  public int getDigitalOutCount() {
    System.out.println("getDigitalOutCount");
    System.exit(1);
    return 0;
  }

  /**
   * Returns the Range of DigitalOuts starting at the
   * given reference.
   *
   * @param ref reference.
   * @param count the number of DigitalOuts in the range.
   * @return array containing the DigitalOuts.
   */
  public DigitalOut[] getDigitalOutRange(int ref, int count) {
    System.out.println("getDigitalOutRange " + ref +
        " " + count);
    DigitalOut[] retval = null;

    int numberOfRegisters = findDigitalOutsInRange(ref, count);
    retval = getDigitalOutsInRange(numberOfRegisters, ref, count);

    return retval;
  }

  /**
   * Same scan and check as for digital inputs, over the coil map and values.
   */
  private DigitalOut[] getDigitalOutsInRange(int numberOfRegisters, int ref, int count) {
    DigitalOut[] retval = new DigitalOut[numberOfRegisters];

    Enumeration addresses = digitalProcessMap.elements();
    Enumeration registerEnumeration =  digitals.elements();

    int idx = 0;
    while (addresses.hasMoreElements()) {
      Integer thisAddressInteger = (Integer) addresses.nextElement();
      DigitalOut thisRegister = (DigitalOut) registerEnumeration.nextElement();

      int thisAddress = thisAddressInteger.intValue();

      if (thisAddress >= ref && thisAddress < (ref + count)) {
        retval[idx] = thisRegister;
        idx++;
      }
    }

    if (idx != numberOfRegisters) {
      System.err.println("SimulatedProcessImage.getDigitalOutsInRange: bad number of registers, is " +
        idx +
      " should be " +
      numberOfRegisters);
      retval = null;
    }

    return retval;
  }

  /**
   * Returns InputRegister at the given reference.
   *
   * @param ref reference.
   * @return InputRegister value.
   */
  public InputRegister getInputRegister(int ref) {
    // Same first-match lookup, over the input register pair.
    InputRegister retval = null;

    Enumeration addresses =  inputRegisterProcessMap.elements();
    Enumeration regs = inputRegisters.elements();

    while (addresses.hasMoreElements()) {
      Integer thisIntegerAddress = (Integer) addresses.nextElement();
      InputRegister reg = (InputRegister) regs.nextElement();

      int address = thisIntegerAddress.intValue();

      if (address == ref) {
        retval = reg;
        break;
      }
    }

    return retval;
  }

  public int getInputRegisterCount() {
    System.out.println("getInputRegisterCount");
    System.exit(1);
    return 0;
  }

  /**
   * Returns the Range of InputRegister starting at the
   * given reference.
   *
   * @param ref reference.
   * @param count the number of InputRegisters in the range.
   * @return array containing the InputRegisters.
   */
  public InputRegister[] getInputRegisterRange(int ref, int count) {
    InputRegister[] retval = null;

    int numberOfRegisters = findInputRegistersInRange(ref, count);
    retval = getInputRegistersInRange(numberOfRegisters, ref, count);

    return retval;
  }

  private InputRegister[] getInputRegistersInRange(int numberOfRegisters, int ref, int count) {
    InputRegister[] retval = new InputRegister[numberOfRegisters];

    Enumeration addresses = inputRegisterProcessMap.elements();
    Enumeration registerEnumeration =  inputRegisters.elements();

    int idx = 0;
    while (addresses.hasMoreElements()) {
      Integer thisAddressInteger = (Integer) addresses.nextElement();
      InputRegister thisRegister = (InputRegister) registerEnumeration.nextElement();

      int thisAddress = thisAddressInteger.intValue();

      if (thisAddress >= ref && thisAddress < (ref + count)) {
        retval[idx] = thisRegister;
        idx++;
      }
    }

    if (idx != numberOfRegisters) {
      System.err.println("SimulatedProcessImage.getInputRegistersInRange: bad number of registers, is " +
        idx +
      " should be " +
      numberOfRegisters);
      retval = null;
    }

    return retval;
  }

  /**
   * Return ip address for this process image.
   *
   * @return String representing ip-address.
   */
  public String getIpAddress() {
    return myIpAddress;
  }

  /**
   * Returns port number for this process image.
   *
   * @return port number representing port.
   */
  public int getPortNumber() {
    return portNumber;
  }

  /**
   * Returns Register at the given reference.
   *
   * @param ref reference.
   * @return Register value.
   */
  public Register getRegister(int ref) {
    // Same first-match lookup, over the holding register pair.
    Register retval = null;

    Enumeration addresses =  registerProcessMap.elements();
    Enumeration registerEnumeration = registers.elements();

    while (addresses.hasMoreElements()) {
      Integer thisAddressInteger = (Integer) addresses.nextElement();
      Register thisRegister = (Register) registerEnumeration.nextElement();

      int thisAddress = thisAddressInteger.intValue();

      if (thisAddress == ref) {
        retval = thisRegister;
        break;
      }
    }

    return retval;
  }

  public int getRegisterCount() {
    System.out.println("getRegisterCount");
    System.exit(1);
    return 0;
  }

  /**
   * Same two-pass fill and tally check as the other range helpers, over the holding register pair.
   */
  private Register[] getRegistersInRange(int numberOfRegisters, int ref, int count) {
    Register[] retval = new Register[numberOfRegisters];

    Enumeration addresses = registerProcessMap.elements();
    Enumeration registerEnumeration =  registers.elements();

    int idx = 0;
    while (addresses.hasMoreElements()) {
      Integer thisAddressInteger = (Integer) addresses.nextElement();
      Register thisRegister = (Register) registerEnumeration.nextElement();

      int thisAddress = thisAddressInteger.intValue();

      if (thisAddress >= ref && thisAddress < (ref + count)) {
        retval[idx] = thisRegister;
        idx++;
      }
    }

    if (idx != numberOfRegisters) {
      System.err.println("SimulatedProcessImage.getRegistersInRange: bad number of registers, is " +
        idx +
      " should be " +
      numberOfRegisters);
      retval = null;
    }

    return retval;
  }

  /**
   * Returns the Range of Register starting at the
   * given reference.
   *
   * @param ref reference.
   * @param count the number of Registers in the range.
   * @return array containing the Registers.
   */
  public Register[] getRegisterRange(final int ref, final int count) {
    Register[] retval = null;

    int numberOfRegisters = findRegistersInRange(ref, count);
    retval = getRegistersInRange(numberOfRegisters, ref, count);

    return retval;
  }

  /**
   * Return name for this process image.
   *
   * @return String representing name.
   */
  public String getUnitName() {
    return unitName;
  }

  /**
   * The reader is given this image and the file; afterwards its getters supply the address, unit
   * name and port.
   */
  private void readConfigurationFile(File file) {
    ConfigurationFileReader cfr = new ConfigurationFileReader(this, file);

    myIpAddress = cfr.getMyIpAddress();
    unitName = cfr.getMyUnitName();
    portNumber = cfr.getPortNumber();
  }

  public void removeDigitalIn(DigitalIn di) {
    System.exit(1);
  }

  public void removeDigitalOut(DigitalOut digout) {
    System.exit(1);
  }

  public void removeInputRegister(InputRegister reg) {
    System.exit(1);
  }

  public void removeRegister(Register reg) {
    System.exit(1);
  }

  /**
   * Appends the address and a new input set to true at the same index, keeping the pair in step.
   * The di argument itself is not kept. A repeated ref adds a second entry, which range lookups
   * return but single lookups never reach.
   */
  public void setDigitalIn(int ref, DigitalIn di) {
    digitalInputProcessMap.add(new Integer(ref));
    digitalInputs.add(new SimpleDigitalIn(true));
  }

  /**
   * Same append as setDigitalIn, with a new coil that starts false; the digout argument is not
   * kept.
   */
  public void setDigitalOut(int ref, DigitalOut digout) {
    digitalProcessMap.add(new Integer(ref));
    digitals.add(new SimpleDigitalOut(false));
  }

  /**
   * Appends an input register that starts at 0; the reg argument is not kept.
   */
  public void setInputRegister(int ref, InputRegister reg) {
    inputRegisterProcessMap.add(new Integer(ref));
    inputRegisters.add(new SimpleInputRegister(0));
  }

  /**
   * Appends a holding register that starts at 0; the reg argument is not kept.
   */
  public void setRegister(int ref, Register reg) {
    registerProcessMap.add(new Integer(ref));
    registers.add(new SimpleRegister(0));
  }
}
