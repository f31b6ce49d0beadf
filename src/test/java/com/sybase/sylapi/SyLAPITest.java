/*
 * Exercises SyLAPI through its public calls. Each test gets a session opened by init, with this
 * class as listener and a property file in a fresh temporary directory, and the session is closed
 * afterwards. The listener records each displayed message as policy:severity:text, so tests can
 * assert which errors were reported. Tests cover versions, host facts, properties that survive
 * into a second session, the install date, refused checkout, checkin and borrow, heartbeats, empty
 * reports, email notification prerequisites, and calls made before init or after close.
 */
package com.sybase.sylapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SyLAPI as a caller uses it, with the native stand-in.
 */
class SyLAPITest implements SyLAPIConstants, SyLAPIListener
{
    /**
     * JUnit supplies a new empty directory for each test, so stored properties and the install
     * date never carry over between tests.
     */
    @TempDir
    Path dir;
    /**
     * Messages delivered through displayMsg, in arrival order, checked by the refusal tests.
     */
    private final List<String> msgs = new ArrayList<>();
    private SyLAPI lapi;

    public void displayMsg(int policyid, int severity, String msg)
    {
        msgs.add(policyid + ":" + severity + ":" + msg);
    }

    public void expiryHandler(String featureName, String version, String expiryDate, String message, int status)
    {
    }

    /**
     * Opens a session on the same property file, used both for the per-test session and to read
     * stored values back from a second session.
     */
    private SyLAPI start() throws SyLAPIException
    {
        SyLAPI l = SyLAPI.getSyLAPI();
        l.init(TOOL_POLICY_ID, "ASE", null, "27000@lic1", this, null,
               dir.resolve("sylapi.props").toString(), null, null);
        return l;
    }

    @BeforeEach
    void init() throws SyLAPIException
    {
        lapi = start();
    }

    @AfterEach
    void close() throws SyLAPIException
    {
        // A test that closes the session itself sets lapi to null so this step skips the second
        // close.
        if (lapi != null)
            lapi.close();
    }

    @Test
    void mainPrintsVersionAndCopyright()
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Output is captured with autoflush, and the finally block restores the original stream
        // even if main throws.
        System.setOut(new PrintStream(buf, true));
        try {
            SyLAPI.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        SyLAPIVersion v = SyLAPIVersion.getInstance();
        String nl = System.lineSeparator();
        assertEquals(v.getVersionString() + nl + nl + v.getCopyright() + nl, buf.toString());
    }

    @Test
    void versions()
    {
        assertEquals(SyLAPIVersion.getInstance().getVersionString(), lapi.getVersion());
        assertFalse(lapi.getDLLVersion().isEmpty());
    }

    @Test
    void hostFacts() throws SyLAPIException
    {
        // The host id must be exactly eight lowercase hex digits.
        assertTrue(lapi.getHostId().matches("[0-9a-f]{8}"), lapi.getHostId());
        assertTrue(lapi.getLogicalCPUs() >= lapi.getPhysicalCPUs());
        assertTrue(lapi.getPhysicalCPUs() >= 1);
        assertTrue(lapi.getCPUChips() >= 1);
        assertTrue(lapi.getCPUSockets() >= 1);
    }

    @Test
    void propertiesRoundTripAndLast() throws SyLAPIException
    {
        lapi.storeProperty("color", "blue", false);
        lapi.storeProperty("secret", "p@ss=1", true);
        assertEquals("blue", lapi.retrieveProperty("color", false));
        assertEquals("p@ss=1", lapi.retrieveProperty("secret", true));
        // A value stored with the flag set must not read back as the plain text when the flag is
        // cleared.
        assertNotEquals("p@ss=1", lapi.retrieveProperty("secret", false));
        assertNull(lapi.retrieveProperty("missing", false));

        // A second session on the same file sees both values, so they must have been written to
        // the file.
        SyLAPI other = start();
        assertEquals("blue", other.retrieveProperty("color", false));
        assertEquals("p@ss=1", other.retrieveProperty("secret", true));
        other.close();
    }

    @Test
    void installDate() throws SyLAPIException
    {
        // A fresh directory holds no install date, so reading it throws.
        assertThrows(SyLAPIException.class, () -> lapi.getInstallDate());
        Date d = new Date(1700000000123L);
        lapi.setInstallDate(d);
        // The stored date loses its milliseconds: 1700000000123 ms reads back as 1700000000000.
        assertEquals(new Date(1700000000000L), lapi.getInstallDate());
    }

    @Test
    void checkoutIsRefused() throws SyLAPIException
    {
        // The error text names both the feature and the license source, and the same text goes
        // once to the listener at MSG_ERROR under the tool policy.
        SyLAPIException e = assertThrows(SyLAPIException.class,
                () -> lapi.checkout("ASE_CORE", "16.0", null, null, 1, 0));
        assertTrue(e.getMessage().contains("ASE_CORE") && e.getMessage().contains("27000@lic1"), e.getMessage());
        assertEquals(List.of(TOOL_POLICY_ID + ":" + MSG_ERROR + ":" + e.getMessage()), msgs);

        msgs.clear();
        // With FLAG_NO_MESSAGE the checkout still throws but sends nothing to the listener.
        assertThrows(SyLAPIException.class, () -> lapi.checkout("ASE_CORE", "16.0", null, null, 1, FLAG_NO_MESSAGE));
        assertTrue(msgs.isEmpty());

        // config switches the license source used by later checkouts, and an empty source is
        // rejected.
        lapi.config("28000@lic2");
        e = assertThrows(SyLAPIException.class, () -> lapi.checkout("ASE_CORE", null, null, null, 1, 0));
        assertTrue(e.getMessage().contains("28000@lic2"), e.getMessage());
        assertThrows(SyLAPIException.class, () -> lapi.config(""));
    }

    @Test
    void checkinAndBorrowAreRefused()
    {
        assertThrows(SyLAPIException.class, () -> lapi.checkin(new SyLAPILicense()));
        SyLAPIException e = assertThrows(SyLAPIException.class,
                () -> lapi.borrow(3600, "ASE_CORE", "16.0", null, null, 1, 0));
        assertTrue(e.getMessage().contains("ASE_CORE"), e.getMessage());
        // After the refused checkin and borrow, exactly one message has reached the listener.
        assertEquals(1, msgs.size());
        assertThrows(SyLAPIException.class, () -> lapi.borrowReturn("ASE_CORE"));
    }

    @Test
    void heartbeats() throws SyLAPIException
    {
        // No heartbeat can be sent, yet an interval is set until auto heartbeats are turned off,
        // which makes it 0.
        assertThrows(SyLAPIException.class, () -> lapi.doHeartbeat());
        assertTrue(lapi.getHeartbeatInterval() > 0);
        lapi.enableAutoHeartbeats(false);
        assertEquals(0, lapi.getHeartbeatInterval());
    }

    @Test
    void reportsAreEmpty() throws SyLAPIException
    {
        // Each report and list comes back empty in this setup rather than throwing.
        assertTrue(lapi.getReport().isEmpty());
        assertTrue(lapi.getBorrowed().isEmpty());
        assertTrue(lapi.getFeatureNames().isEmpty());
        assertTrue(lapi.getFeatureDetails().isEmpty());
        assertTrue(lapi.getFeatureAvailability().isEmpty());
    }

    @Test
    void emailNotificationNeedsRecipientsAndHost() throws SyLAPIException
    {
        // Turning notification off needs no settings, but turning it on throws until both the
        // recipient and host properties are stored.
        lapi.enableEmailNotification(false);
        lapi.storeProperty(EMAILRECIP, "ops@example.com", false);
        assertThrows(SyLAPIException.class, () -> lapi.enableEmailNotification(true));
        lapi.storeProperty(EMAILHOST, "localhost", false);
        lapi.enableEmailNotification(true);
    }

    @Test
    void callsOutsideInitThrow() throws SyLAPIException
    {
        SyLAPI l = SyLAPI.getSyLAPI();
        // init rejects policy id 4 and an empty product, and other calls throw on an instance that
        // was never initialized.
        assertThrows(SyLAPIException.class, () -> l.init(4, "ASE", null, "src", null, null, null, null, null));
        assertThrows(SyLAPIException.class, () -> l.init(SERVER_POLICY_ID, "", null, "src", null, null, null, null, null));
        assertThrows(SyLAPIException.class, () -> l.storeProperty("a", "b", false));
        // After close, calls fail with a not initialized message.
        lapi.close();
        SyLAPIException e = assertThrows(SyLAPIException.class, () -> lapi.getReport());
        assertTrue(e.getMessage().contains("not initialized"));
        lapi = null;
    }

    @Test
    void licenseAttributes()
    {
        SyLAPILicense l = new SyLAPILicense();
        l.vendorString = "PE=EE;LT=SR";
        l.issuer = "CO=Sybase;V=1;FLAG";
        // Attributes come from KEY=value pairs split on semicolons in the vendor string and
        // issuer. A missing key gives null, and a key without = gives an empty string.
        assertEquals("SR", lapi.getLicenseAttr(l, "LT"));
        assertEquals("Sybase", lapi.getLicenseAttr(l, "CO"));
        assertNull(lapi.getLicenseAttr(l, "XX"));
        assertEquals("", lapi.getLicenseAttr(l, "FLAG"));
    }
}
