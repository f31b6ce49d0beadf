/*
 * Holds one licensed feature as public fields and renders it in toString as license-file text. The
 * text has an optional warning comment line, optional SERVER, VENDOR and USE_SERVER lines, then
 * one feature line of space-separated tokens. getDupGroup supplies the DUP_GROUP token from the
 * dupGroup bit mask. bitFields chooses the warning line, uncounted versus quantity, and the
 * CAPACITY and TS_OK tokens.
 */
package com.sybase.sylapi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Describes a licensed feature; toString() renders it as a
 * license file line.
 */

public class SyLAPIFeature implements SyLAPIConstants
{
    public String   server = null;
    public int      port = -1;
    public String   type = null;
    public String   name = null;
    public String   version = null;
    public int   licenseQuantity = 0;
    public int   availableLicenses = 0;
    public int   totalLicenses = 0;
    public Date     expiry = null;
    public String   vendorString = null;
    public String   issuer = null;
    public String   notice = null;
    public String   serialNumber = null;
    public String   platforms = null;
    public String   hostid = null;
    public String   issued = null;
    public int      totalInUse = -1;
    public int      overdraft = 0;
    public int      dupGroup = 0;
    public int      borrow = 0;
    public int      bitFields = 0;
    public String   sign = null;

    /**
     * Example: dupGroup 0x03 gives "DUP_GROUP=UH", and 0x0C gives "DUP_GROUP=DV". Letters always
     * come in the order U, H, D, V. A value of 0 returns null, which makes toString omit the
     * token.
     */
    public String getDupGroup()
    {
	String dupe = "DUP_GROUP=";
	if(dupGroup == 0)
		return null;
	if( (dupGroup & SYLAPI_LF_DUP_USER) == SYLAPI_LF_DUP_USER)
		dupe += "U";
	if( (dupGroup & SYLAPI_LF_DUP_HOST) == SYLAPI_LF_DUP_HOST)
		dupe += "H";
	if( (dupGroup & SYLAPI_LF_DUP_DISP) == SYLAPI_LF_DUP_DISP)
		dupe += "D";
	if( (dupGroup & SYLAPI_LF_DUP_VENDOR) == SYLAPI_LF_DUP_VENDOR)
		dupe += "V";
	return dupe;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("");

        SimpleDateFormat format = new SimpleDateFormat(DATEFMT, Locale.US);
	String _newline = System.getProperty("line.separator");
	// The not-valid bit is tested first, so when both bits are set only the not-valid comment is
	// written.
	if((bitFields & SYLAPI_LF_NOTVALID) == SYLAPI_LF_NOTVALID)
		sb.append("# The following license is not valid" + _newline);
	else if((bitFields & SYLAPI_LF_WRONGPLATFORM) == SYLAPI_LF_WRONGPLATFORM)
		sb.append("# The following license is not for this platform" + _newline);

	if(server != null) {
		sb.append("SERVER " +server+ " ANY");
		// A port of -1 means no port follows the host on the SERVER line.
		if(port != -1)
			sb.append(" " +port);
		sb.append(_newline);
		sb.append("VENDOR SYBASE"+_newline);
		sb.append("USE_SERVER" +_newline);
	}
        // String concatenation renders a null type, name or version as the word null.
        sb.append(type+ " " +name+ " SYBASE " + version);

	if(expiry == null)
		sb.append(" " +PERMANENT);
	else {
		// The printed date is one hour before the stored expiry. For example, an expiry at 00:00
		// local time prints as the previous day.
		Date licExpiry = new Date(expiry.getTime() - 3600000L); // one hour off ExpiryDate
		sb.append(" " + format.format(licExpiry).toLowerCase());
	}
	// Unserved licenses print "uncounted" where the license quantity would otherwise go.
	if((bitFields & SYLAPI_LF_UNSERVED) == SYLAPI_LF_UNSERVED)
		sb.append(" " +UNCOUNTED);
	else
        	sb.append(" " +licenseQuantity);
        sb.append(" " +"VENDOR_STRING="+vendorString);
	if(hostid != null) {
        	sb.append(" " +"HOSTID=");
		// Only values that contain a space are wrapped in double quotes. PLATFORMS follows the
		// same rule, and an empty platforms string is left out entirely.
		if(hostid.indexOf(' ') == -1)
	        	sb.append(hostid);
		else
	        	sb.append("\""+hostid+"\"");
	}
        if(overdraft != 0) sb.append(" " +"OVERDRAFT="+overdraft);
        if((bitFields & SYLAPI_LF_CAPACITY) == SYLAPI_LF_CAPACITY)
            sb.append(" CAPACITY");
        if(platforms != null && platforms.length() != 0) {
            sb.append(" PLATFORMS=");
	    if(platforms.indexOf(' ') == -1)
            	sb.append(platforms);
	    else
            	sb.append("\""+platforms+"\"");
	}
	String dupe = getDupGroup();
	if(dupe != null)
            sb.append(" " +dupe);
        // ISSUER, NOTICE and SIGN2 are always quoted, while ISSUED and SN are written bare. A null
        // in any of them prints as null.
        sb.append(" " +"ISSUER=\""+issuer+"\"");
        sb.append(" " +"ISSUED="+issued);
        if(borrow != 0) sb.append(" " +"BORROW="+borrow);
        sb.append(" " +"NOTICE=\""+notice+"\"");
        sb.append(" " +"SN=" +serialNumber);
        if((bitFields & SYLAPI_LF_TS_OK) == SYLAPI_LF_TS_OK)
            sb.append(" TS_OK");
        sb.append(" " +"SIGN2=\"" +sign+ "\"");
        return sb.toString();
    }

}
