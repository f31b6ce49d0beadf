/*
 * Checks the text forms of SyLAPIFeature, SyLAPILicense and SyLAPIBorrowed by setting their fields
 * directly and comparing toString or statusToString with exact expected strings. One helper fills
 * the feature fields every case shares, and another builds dates in local time, so each test
 * varies only the fields whose rendering it checks.
 */
package com.sybase.sylapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/**
 * How features, licenses and borrowed licenses render as text.
 */
class SyLAPIRenderTest implements SyLAPIConstants
{
    /**
     * The feature text puts its comment, SERVER, VENDOR and USE_SERVER lines on separate lines
     * joined with the platform separator, so expected strings must use the same one.
     */
    private static final String NL = System.lineSeparator();

    /**
     * Builds a date in the default time zone, and the month argument counts from zero as in
     * GregorianCalendar.
     */
    private static Date local(int y, int m, int d, int h, int min)
    {
        return new GregorianCalendar(y, m, d, h, min).getTime();
    }

    /**
     * The caller chooses server, port and status bits, and the optional fields left unset here are
     * missing from the rendered line.
     */
    private static SyLAPIFeature feature(String server, int port, int bitFields)
    {
        SyLAPIFeature f = new SyLAPIFeature();
        f.server = server; f.port = port; f.bitFields = bitFields;
        f.type = "INCREMENT"; f.name = "ASE_CORE"; f.version = "2012.0630";
        f.licenseQuantity = 4; f.vendorString = "PE=EE;LT=SR";
        f.issuer = "CO=Sybase"; f.issued = "01-jan-2025"; f.notice = "Sybase";
        f.serialNumber = "123"; f.sign = "AB";
        return f;
    }

    @Test
    void featureRendersLicenseFileLine()
    {
        // NOTVALID adds the leading comment line, CAPACITY and TS_OK add bare keywords, and the
        // space in the host id makes it render quoted.
        SyLAPIFeature f = feature("lic1", 27000, SYLAPI_LF_NOTVALID | SYLAPI_LF_CAPACITY | SYLAPI_LF_TS_OK);
        f.expiry = local(2025, 2, 1, 0, 30);
        f.hostid = "ID1 ID2";
        f.platforms = "linux";
        // The three duplicate-group bits render together as DUP_GROUP=UHV in that order.
        f.dupGroup = SYLAPI_LF_DUP_USER | SYLAPI_LF_DUP_HOST | SYLAPI_LF_DUP_VENDOR;
        f.overdraft = 2; f.borrow = 7;
        assertEquals("# The following license is not valid" + NL
                + "SERVER lic1 ANY 27000" + NL + "VENDOR SYBASE" + NL + "USE_SERVER" + NL
                + "INCREMENT ASE_CORE SYBASE 2012.0630 28-feb-2025 4 VENDOR_STRING=PE=EE;LT=SR"
                + " HOSTID=\"ID1 ID2\" OVERDRAFT=2 CAPACITY PLATFORMS=linux DUP_GROUP=UHV"
                + " ISSUER=\"CO=Sybase\" ISSUED=01-jan-2025 BORROW=7 NOTICE=\"Sybase\" SN=123"
                + " TS_OK SIGN2=\"AB\"", f.toString());

        // Port -1 drops the port from the SERVER line, UNSERVED writes the count as uncounted, and
        // with no expiry the date field reads permanent.
        f = feature("lic1", -1, SYLAPI_LF_UNSERVED | SYLAPI_LF_WRONGPLATFORM);
        f.hostid = "abc";
        f.platforms = "linux solaris";
        f.dupGroup = SYLAPI_LF_DUP_DISP;
        assertEquals("# The following license is not for this platform" + NL
                + "SERVER lic1 ANY" + NL + "VENDOR SYBASE" + NL + "USE_SERVER" + NL
                + "INCREMENT ASE_CORE SYBASE 2012.0630 permanent uncounted VENDOR_STRING=PE=EE;LT=SR"
                + " HOSTID=abc PLATFORMS=\"linux solaris\" DUP_GROUP=D ISSUER=\"CO=Sybase\""
                + " ISSUED=01-jan-2025 NOTICE=\"Sybase\" SN=123 SIGN2=\"AB\"", f.toString());

        // With no server and no bits set, only the INCREMENT line is produced, without comment or
        // server lines.
        assertEquals("INCREMENT ASE_CORE SYBASE 2012.0630 permanent 4 VENDOR_STRING=PE=EE;LT=SR"
                + " ISSUER=\"CO=Sybase\" ISSUED=01-jan-2025 NOTICE=\"Sybase\" SN=123 SIGN2=\"AB\"",
                feature(null, 27000, 0).toString());
    }

    @Test
    void licenseStatusNamesItsBits()
    {
        SyLAPILicense l = new SyLAPILicense();
        // Status 0 renders as plain 0, with no hex prefix or name list.
        assertEquals("0", l.statusToString());
        // Set bits render as their OR in hex followed by their names joined by |. The install and
        // runtime grace bits together share one combined name.
        l.status = SYLAPI_LF_INSTALLGRACED | SYLAPI_LF_RUNTIMEGRACED | SYLAPI_LF_EXPIRABLE | SYLAPI_LF_BORROWED;
        assertEquals("0x53000(INSTALLRUNTIME-GRACED|EXPIRABLE|BORROWED)", l.statusToString());
        l.status = SYLAPI_LF_SUPPORTGRACED | SYLAPI_LF_OVERDRAFTED;
        assertEquals("0x24000(SUPPORTTIME-GRACED|OVERDRAFTED)", l.statusToString());
        l.status = SYLAPI_LF_NOGRACEEXPIRY | SYLAPI_LF_OVERDRAFTED;
        assertEquals("0x28000(EGO|OVERDRAFTED)", l.statusToString());
    }

    @Test
    void licenseWritesNullForUnsetDates()
    {
        SyLAPILicense l = new SyLAPILicense();
        l.featureName = "ASE_CORE"; l.version = "16.0"; l.quantity = 2;
        l.status = SYLAPI_LF_EXPIRABLE;
        // Fields are comma-separated: unset text fields come out empty, while unset dates are
        // written as null.
        assertEquals("0,ASE_CORE,16.0,2,null,0x10000(EXPIRABLE),,,,,,,,null,null,null,0,0,0", l.toString());
    }

    @Test
    void borrowedRendersItsPeriod()
    {
        SyLAPIBorrowed b = new SyLAPIBorrowed();
        // A fresh entry shows an empty name, id -1 and null for both ends of its period.
        assertEquals(" (-1) null -> null", b.toString());
        b.name = "ASE_CORE"; b.ID = 3;
        // Month 0 is January. Times render as day-month-year then zero-padded hours and minutes,
        // as in 13:07 and 09:00.
        b.start = local(2024, 0, 5, 13, 7);
        b.end = local(2024, 0, 12, 9, 0);
        assertEquals("ASE_CORE (3) 05-jan-2024:13:07 -> 12-jan-2024:09:00", b.toString());
    }
}
