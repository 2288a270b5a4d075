/*
 * Checks the handheld's own settings, facts, actions and notices on the wired serial port.
 * FarEnd.wired() connects the shared controller only when no earlier test left it connected.
 * Requests are >pmsp frames ending in CR LF, each read with one reply. Notices arrive unrequested
 * and reach the notices queue through the listeners each test sets.
 */
package device.sdk.rfid;

import androidx.annotation.NonNull;

import device.sdk.rfid.data.enums.value.TriggerEvent;
import device.sdk.rfid.data.listener.OnBatteryStatusChangedListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 15 to 20 and 22 on a PM84's handheld (MCU) over the wired line. */
@RunWith(RobolectricTestRunner.class)
public class HandheldJobsTest {

    /**
     * The reply that setters and actions here count as success (1); the E01 variant gives -1.
     */
    private static final String DONE = "<pmsprE00";
    /**
     * JUnit makes a new instance for each test, so no notice from another test is left in this
     * queue.
     */
    private final BlockingQueue<Object> notices = new LinkedBlockingQueue<>();
    private RFIDController rfid;

    @Before
    public void connect() throws Exception {
        rfid = FarEnd.wired();
    }

    @Test
    public void handheldSettingsGetAndSet() throws Exception {
        // The getter returns the text after the <pmspv prefix: <pmspv2 gives "2".
        assertEquals("2", FarEnd.exchange(">pmspgbuz\r\n", rfid::getBuzzerVolume, "<pmspv2"));
        assertTrue(FarEnd.exchange(">pmspgkmd\r\n", rfid::isContinuousMode, "<pmspvc"));
        assertEquals(1, (int) FarEnd.exchange(">pmspsvib1\r\n", () -> rfid.setEnableVibrate(true), DONE));
        // Any reply other than DONE, here <pmsprE01, makes the setter return -1.
        assertEquals(-1, (int) FarEnd.exchange(">pmspsbuz1\r\n", () -> rfid.setBuzzerVolume("1"), "<pmsprE01"));
    }

    @Test
    public void handheldFactsAreParsed() throws Exception {
        // Raw values are formatted. For example, 87 becomes "87 %", charge code 2 becomes
        // "Charging", 3700 becomes "3.700 V" (divided by 1000) and 253 becomes "25.3 °C" (divided
        // by 10).
        assertEquals("87 %", FarEnd.exchange(">pmspgbtl\r\n", rfid::getBatteryLevel, "<pmspv87"));
        assertEquals("Charging", FarEnd.exchange(">pmspgchg\r\n", rfid::getChargeStatus, "<pmspv2"));
        assertEquals("3.700 V", FarEnd.exchange(">pmspgbtv\r\n", rfid::getBatteryVoltage, "<pmspv3700"));
        assertEquals("25.3 °C", FarEnd.exchange(">pmspgbtt\r\n", rfid::getBatteryTemperature, "<pmspv253"));
        assertEquals("00:11:22:33:44:55",
                FarEnd.exchange(">pmspgBTm\r\n", rfid::getMacAddress, "<pmspv00:11:22:33:44:55"));
    }

    @Test
    public void factoryResetRestoresTheModuleDefaults() throws Exception {
        // After the handheld reset is answered with DONE, four module frames follow in order, each
        // ending in a bare CR. Each needs its own answer; with all four answered the result is 1.
        assertEquals(1, (int) FarEnd.exchange(">pmspamfd\r\n>ISB 0\r>ISQ 0\r>ISs 1\r>ISL 285\r",
                rfid::resetConfigurations, DONE, "<ISBV", "<ISQV", "<ISsV", "<ISLV"));
        // When the first module frame is answered with <I0fA instead of <ISBV, the RFID-only reset
        // sends nothing further and returns -1.
        assertEquals(-1, (int) FarEnd.exchange(">pmsparfd\r\n>ISB 0\r",
                rfid::resetConfigurationsOnlyRFID, DONE, "<I0fA"));
        // A failed handheld reply means no module frames are sent, and the result is -1.
        assertEquals(-1, (int) FarEnd.exchange(">pmspamfd\r\n", rfid::resetConfigurations, "<pmsprE01"));
    }

    @Test
    public void handheldActionsSendTheirFrames() throws Exception {
        assertEquals(1, (int) FarEnd.exchange(">pmspabep\r\n", rfid::launchedBeep, DONE));
        assertEquals(1, (int) FarEnd.exchange(">pmspsrfu1\r\n", () -> rfid.intoRFUMode("1"), DONE));
        // rebootMCU returns nothing and gets no reply, so only its frame is checked.
        FarEnd.exchange(">pmspamrb\r\n", () -> { rfid.rebootMCU(); return null; }, "");
    }

    @Test
    public void batteryNoticesReachTheListener() throws Exception {
        rfid.setOnBatteryStatusChangedListener(new OnBatteryStatusChangedListener() {
            @Override
            public void onLevelChanged(@NonNull String level) { notices.add(level); }

            @Override
            public void onChargeStatusChanged(@NonNull String chargeStatus) { notices.add(chargeStatus); }

            @Override
            public void onVoltageChanged(@NonNull String voltage) { notices.add(voltage); }

            @Override
            public void onTemperatureChanged(@NonNull String temperature) { notices.add(temperature); }

            @Override
            public void onBatteryNotificationChanged(@NonNull String readLine) { notices.add(readLine); }
        });
        // One battery notice feeds every callback, in this order: level, charge status, voltage
        // and temperature, formatted as in the getters, then the raw text after the prefix.
        FarEnd.say(FarEnd.wire(), "<pmspnbtib80,c2,v3700,t253");
        for (String notice : List.of("80 %", "Charging", "3.700 V", "25.3 °C", "b80,c2,v3700,t253"))
            assertEquals(notice, notices.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void triggerNoticesReachTheListener() throws Exception {
        rfid.setOnTriggerEventChangedListener(notices::add);
        // All four lines are written at once, so the SDK must split them at CR LF. Codes 1, 0, 2
        // and 3 map to the events listed below, in that order.
        FarEnd.say(FarEnd.wire(), "$t=1", "$t=0", "$t=2", "$t=3");
        for (TriggerEvent event : List.of(TriggerEvent.RFID_PRESS, TriggerEvent.RFID_RELEASE,
                TriggerEvent.SCANNER_RELEASE, TriggerEvent.SCANNER_PRESS))
            assertEquals(event, notices.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void sdkVersionIsTheBuildsVersion() {
        // No exchange is needed, because the version comes from the build configuration and not
        // from the reader.
        assertEquals(BuildConfig.VERSION_NAME, rfid.getVersionOfSDK());
    }
}
