package seldatra;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JApplet;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;

import net.wimpi.modbus.ModbusCoupler;
import net.wimpi.modbus.net.ModbusTCPListener;

/**
 * The main class of the program. It needs to know
 * 1. the IP address of this simulated slave
 * 2. the class name of the simulator
 * 3. the port on which the modbus tcp connection should operate, and
 * 4. any other parameters needed for the specific slave.
 *
 * The ipAddress, portNumber and simulator class name are read from the
 * configuration file.
 *
 */
public class SeldaTra {
  
   private String          titleString = "SeldaTra $Id: SeldaTra.java,v 1.1 2008/07/25 14:44:44 devuser Exp $";
   private int             aFrameWidth = 800;
   private int             aFrameHeight = 640;
   private JFrame          frame;
   private JPanel          panel;
   private JApplet         applet;
   private ModbusTCPListener  listener;
   private String          myIpAddress;
   private int             portNumber;
   private String          unitName;
   private SimulatedProcessImage processImage;

   /**
    * Initialize the simulator simulation
    *
    * @param fileName the name of the model file to use. If this is a null string, then ask the user for the file
    */
   public SeldaTra(String fileName) {
      File file;
      // A null fileName makes the program ask the user to choose a configuration file.
      if (fileName == null) {
         file = getConfigurationFile();
      } else {
         file = new File(fileName);
      }
      // The file is null when the chooser is cancelled. Then nothing is built or started.
      if (file != null) {
         makeFrame();
         // This must run before the listener is made, because it supplies the address, port and
         // simulator class name.
         makeProcessImage(file);
         makeModbusListener(myIpAddress);
         startListener();
         startSimulator();
      }
   }

   /**
    * Bring up a file chooser dialog and return the configuration file
    * selected by the user. This is done if no fileName was passed to
    * the program at start-up
    *
    */
   private File getConfigurationFile() {
      File file = null;
      JFileChooser chooser = new JFileChooser();
      int returnedValue = chooser.showOpenDialog(null);
      if (returnedValue == JFileChooser.APPROVE_OPTION) {
         file = chooser.getSelectedFile();
      }
      return file;
   }

   /**
    * Make the top-level frame, holding an applet with the panel
    * that the simulator fills in later.
    */
   private void makeFrame() {
      panel = new JPanel();
      applet = new JApplet();
      applet.add(panel);
      frame = new JFrame(titleString);
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.getContentPane().add(applet);
      frame.pack();
      // Setting the size after pack fixes the window at 800 by 640.
      frame.setSize(aFrameWidth,aFrameHeight);
      frame.setVisible(true);
      
   }

   /**
    * Make a ModbusTCPListener as the simulator's modbus ServerSocket
    *
    * @param myIpAddress  the ip address of this simulated slave
    */
   private void makeModbusListener(String myIpAddress) {
      // The coupler must hold the process image before the listener starts serving requests.
      ModbusCoupler.getReference().setProcessImage(processImage);
      ModbusCoupler.getReference().setMaster(false);
      ModbusCoupler.getReference().setUnitID(1);
      InetAddress myAddress = null;
      try {
          myAddress = InetAddress.getByName(myIpAddress);
      }
      catch (UnknownHostException uhe) {
          uhe.printStackTrace();
          // An address that cannot be resolved ends the program, since no listener can be bound.
          System.exit(1);
      }
      listener = new ModbusTCPListener(1,myAddress);
      listener.setPort(portNumber);
      
   }
  
   /**
    * Read the process image from the configuration file and pick up the
    * ip address, simulator class name and port number from it
    */ 

   private void makeProcessImage(File file) {
    processImage  = new SimulatedProcessImage(file);
    myIpAddress = processImage.getIpAddress();
      unitName    = processImage.getUnitName();
      portNumber  = processImage.getPortNumber();
   }
  
   /**
    * Start the modbusListener thread
    */
   private void startListener() {
      listener.start();
   }

   /**
    * Use the simulator class name from the process image to
    * instantiate and start the simulator
    */
   private void startSimulator() {
      System.out.println("SeldaTra: startSimulator");
      SimulatorThread simulator = null;
      try {
         // unitName must be the full name of a class that has a no-argument constructor. A class
         // that is not a SimulatorThread fails the cast with an uncaught ClassCastException.
         Class c = Class.forName(unitName);
         simulator = (SimulatorThread) c.newInstance();
         simulator.setProcessImage(processImage);
         // The panel is set before the thread starts, so the simulator's frame is built before its
         // first cycle.
         simulator.setPanel(panel);
         applet.init();
         applet.start();
         simulator.start();
      } catch (ClassNotFoundException cnfe) {
         cnfe.printStackTrace();
      } catch (InstantiationException ie) {
         ie.printStackTrace();
      } catch (IllegalAccessException iae) {
         iae.printStackTrace();
      }

   }
  
   /**
    * The main function of SeldaTra
    * 
    * @param args command line arguments
    */
    public static void main(String args[]) {
       String fileName = null;
       System.out.println("Modbus simulator");
       // Only the first argument is used, and any others are ignored.
       if (args.length >= 1) {
          fileName = args[0];
       }
       new SeldaTra(fileName);
    }
}
