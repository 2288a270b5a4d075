/*
 * Stand-in for the handheld platform SDK's device control (device.sdk.Control), which no registry
 * serves: it holds the 3.3 V expansion power switch. The switch belongs to the handheld, so every
 * Control sees the same state; it starts off.
 */
package device.sdk;

public class Control {

    private static volatile boolean expansion3p3vPower;

    /** "1" when the 3.3 V expansion power is on, "0" when it is off. */
    public String getExpansion3p3vPower() {
        return expansion3p3vPower ? "1" : "0";
    }

    public void setExpansion3p3vPower(boolean on) {
        expansion3p3vPower = on;
    }
}
