/*
 * Writes small configuration files into a temporary folder and checks the SimulatedProcessImage
 * built from each one: which refs it declares, what it takes from the device line, and what its
 * range reads return.
 */
package seldatra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import net.wimpi.modbus.procimg.DigitalOut;
import net.wimpi.modbus.procimg.Register;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SimulatedProcessImage built from configuration files that the tests write.
 */
public class ConfigurationFileTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Each argument becomes one line of a fresh file, which the folder rule deletes after the test.
   */
  private SimulatedProcessImage imageOf(String... lines) throws Exception {
    File file = folder.newFile();
    Files.write(file.toPath(), Arrays.asList(lines));
    return new SimulatedProcessImage(file);
  }

  @Test
  public void eachLineMakesItsPointsAtTheZeroBasedRef() throws Exception {
    // Lines starting with ' or option declare nothing. AI n and AO n each give two registers, at
    // the zero-based refs n-1 and n. AOINT 10 gives only ref 9. DI 7 and DO 8 each give one point,
    // at refs 6 and 7.
    SimulatedProcessImage image = imageOf(
        "' AI 50",
        "option AO 60",
        "device tcp 127.0.0.1 1 1000 \"seldatra.Some Simulator\" 6000",
        "AI 3",
        "AO 5",
        "AOINT 10",
        "DI 7",
        "DO 8");
    assertNull(image.getInputRegister(49));
    assertNull(image.getRegister(59));
    assertNull(image.getInputRegister(1));
    assertNotNull(image.getInputRegister(2));
    assertNotNull(image.getInputRegister(3));
    assertNull(image.getInputRegister(4));
    assertNotNull(image.getRegister(4));
    assertNotNull(image.getRegister(5));
    assertNotNull(image.getRegister(9));
    assertNull(image.getRegister(10));
    assertNotNull(image.getDigitalIn(6));
    assertNull(image.getDigitalOut(6));
    assertNotNull(image.getDigitalOut(7));
    // The quoted unit name keeps its space, and the number after it is the port.
    assertEquals("127.0.0.1", image.getIpAddress());
    assertEquals("seldatra.Some Simulator", image.getUnitName());
    assertEquals(6000, image.getPortNumber());
  }

  @Test
  public void aDeviceLineWithoutPortOrWithAnotherKeywordKeepsTheDefaults() throws Exception {
    // Without a trailing port the port stays 502; with udp in place of tcp the whole line is
    // ignored.
    SimulatedProcessImage image = imageOf("device tcp 127.0.0.1 1 1000 \"seldatra.F7Simulator\"");
    assertEquals("seldatra.F7Simulator", image.getUnitName());
    assertEquals(502, image.getPortNumber());

    image = imageOf("device udp 127.0.0.1 1 1000 \"seldatra.F7Simulator\" 6000");
    assertNull(image.getIpAddress());
    assertNull(image.getUnitName());
    assertEquals(502, image.getPortNumber());
  }

  @Test
  public void aRangeReadReturnsOnlyTheDeclaredRefsInRange() throws Exception {
    SimulatedProcessImage image = imageOf("AO 5", "AOINT 10", "DO 8", "DO 9", "DO 10");
    // Refs 5 to 8 hold only ref 5 of AO 5: its ref 4 falls before the range and the ref 9 of AOINT
    // 10 after it. DO 8 sits at ref 7, so the one-point read from 8 returns the point of DO 9.
    assertArrayEquals(new Register[] {image.getRegister(5)}, image.getRegisterRange(5, 4));
    assertArrayEquals(new DigitalOut[] {image.getDigitalOut(8)}, image.getDigitalOutRange(8, 1));
  }
}
