package seldatra;

import javax.swing.JPanel;

import net.wimpi.modbus.procimg.Register;

/** 
 * A simulator for the F7 drive
 */  
public class F7Simulator extends SimulatorThread {
    
    /******************************************************
     * The domain objects
     * The values are stored in (Modbus) Registers
     ******************************************************/
    public Register status;
    public Register command;
    public Register speed;
    public Register speedOut;
       
    private F7Frame simFrame;
    
    /**
     * Create a new F7Simulator. There is nothing in the 
     * constructor
     */
    public F7Simulator() {
        System.out.println("F7Simulator constructor");
    }
    
    /**
     * Read the command and speed registers from the process image and
     * set the status and output speed registers from them.
     */
     private void process() {
         final int     forward       = 1;
         final int     reverse       = 2;
         final int     forwardStatus = 1073;
         final int     reverseStatus = 1077;
         final int     speedOkStatus = 1026;
         boolean       forwardFlag, reverseFlag;
         int           tempSpeed;
         
         // Initialize objects
         status = processImage.getRegister(8191);
         command = processImage.getRegister(0);
         speed = processImage.getRegister(1);
         speedOut = processImage.getRegister(8192);
         // Assign values read from Registers to flags
         int commandValue = command.getValue();
         forwardFlag = (commandValue & forward) == forward;
         reverseFlag = (commandValue & reverse) == reverse;
         // Take action depending on input flag values
         tempSpeed = speed.getValue();
         int statusOut = 0;
         // Forward takes priority when both direction bits are set.
         if(forwardFlag && tempSpeed != 0) {
             // 1073 is 0x431, which sets bits 0, 4, 5 and 10. Those are Run, Speed Agree, Drive
             // Ready and Remote Mode.
             statusOut |= forwardStatus;
             speedOut.setValue(tempSpeed);
         } else if(reverseFlag && tempSpeed != 0) {
             // 1077 adds bit 2, Reverse Run, to the forward pattern.
             statusOut |= reverseStatus;
             speedOut.setValue(tempSpeed);
         } else if(tempSpeed == 0) {
             // 1026 sets bits 1 and 10, Zero Speed and Remote Mode, whatever the direction bits
             // are.
             statusOut |= speedOkStatus;
             speedOut.setValue(0);
         } else {
             // A nonzero speed with no direction bit gives zero status and zero output speed.
             statusOut = 0;
             speedOut.setValue(0);
         }
         status.setValue(statusOut);
     }
    
    /**
     * Continuously iterate and refresh while running is set. The loop 
     * will go through process(), which is where all of the work goes on.
     * setData() doesn't actually retrieve any data, but just refreshes it to the 
     * graphical display.
     */  
    public void run() {
        running = true;
        while (running) {
            pause(1000);
            process();
            simFrame.setData();
        }
    }
    
    /**
     * The frame must exist before run starts, because every cycle calls its setData.
     */
    public void setPanel(JPanel panel) {
        simFrame = new F7Frame();
        simFrame.setSimulator(this);
        simFrame.setPanel(panel);
    }
}
