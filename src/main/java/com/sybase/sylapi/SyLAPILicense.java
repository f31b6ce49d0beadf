/*
 * Carries the result of a checkout or borrow as public fields, plus a private checkout context,
 * and formats it. statusToString decodes the status bit field into a hex code followed by flag
 * names. toString joins the context and most fields into one comma-separated line and uses
 * statusToString for the status column. getPropValue joins version, quantity, filter, duplicate
 * group and sign with colons.
 */
package com.sybase.sylapi;

import java.util.Date;

/**
 * An instance of this class will be returned from calls to
 * checkout().
 */

public class SyLAPILicense implements SyLAPIConstants
{
	private long   coCtx = 0; // checkout context to associate for checkin
        public String   featureName = "";
        public String   version = "";
        public String   vendorString = "";
        public String   notice = "";
        public String   serialNumber = "";
        public String   issuer = "";
        public String   issued = "";
        public Date     licenseExpireDate = null;
        public Date     graceExpireDate = null;
        public int      totalLicenses = 0;
        public String   sign = "0";
        public int      totalInUse = -1;
        public int      maxOverdraft = 0;
        public int      curOverdraft = 0;
        public String   filter = "";
        public int      flags = 0;
        public int      quantity = 0;
        public String   duplicateGroup = null;
        public String   licenseStatus = "";
        /**
         * Holds SYLAPI_LF_* bits from SyLAPIConstants, which statusToString turns into names.
         */
        public int      status = 0; // bitfield of properties
        public int      licenseType = -1;
        public Date     borrowStart = null;
        public Date     borrowEnd = null;
        public int      borrowBid = -1;
	private static String PSEP = ":";

	/**
	 * Example: version "1.0", quantity 2, filter "", duplicateGroup null and sign "0" give
	 * "1.0:2::null:0". An empty filter leaves two adjacent colons, and a null group prints as
	 * null.
	 */
	String getPropValue() {
		return version+PSEP+quantity+PSEP+filter+PSEP+duplicateGroup+PSEP+sign;
	}

        public String statusToString()
        {
            if(status == 0)
                return "0"; // no status means "OK"
            String sep = ""; // no SEP for first one
	    StringBuffer sb = new StringBuffer("0x");
            sb.append(Integer.toHexString(status).toUpperCase());
            sb.append("(");
            // Grace names are concatenated without a separator and share one "-GRACED" suffix.
            // Example: status 0x3000 (install plus runtime) gives "0x3000(INSTALLRUNTIME-GRACED)".
            if((status & SYLAPI_LF_GRACED) > 0) {
                if((status & SYLAPI_LF_INSTALLGRACED) == SYLAPI_LF_INSTALLGRACED)
                    sb.append("INSTALL");
                if((status & SYLAPI_LF_RUNTIMEGRACED) == SYLAPI_LF_RUNTIMEGRACED)
                    sb.append("RUNTIME");
                if((status & SYLAPI_LF_SUPPORTGRACED) == SYLAPI_LF_SUPPORTGRACED)
                    sb.append("SUPPORTTIME");
                sb.append("-GRACED"); 
                // After the first name, sep becomes "|", so later names are separated. Example:
                // 0x11000 gives "0x11000(INSTALL-GRACED|EXPIRABLE)".
                sep = "|";
            }
            if((status & SYLAPI_LF_NOGRACEEXPIRY) == SYLAPI_LF_NOGRACEEXPIRY) {
                sb.append(sep); sb.append("EGO"); sep = "|";
            }
            if((status & SYLAPI_LF_EXPIRABLE) == SYLAPI_LF_EXPIRABLE) {
                sb.append(sep); sb.append("EXPIRABLE"); sep = "|";
            }
            if((status & SYLAPI_LF_OVERDRAFTED) == SYLAPI_LF_OVERDRAFTED) {
                sb.append(sep); sb.append("OVERDRAFTED"); sep = "|";
            }
            if((status & SYLAPI_LF_BORROWED) == SYLAPI_LF_BORROWED) {
                sb.append(sep); sb.append("BORROWED"); sep = "|";
            }
            // Bits with no name here appear only in the hex part. Example: status 0x1 yields
            // "0x1()".
            sb.append(")");
            return sb.toString();
        }

        public String toString()
        {
	    StringBuffer sb = new StringBuffer("");
	    // The line always has 19 columns, in the fixed order written below. borrowStart,
	    // borrowBid, licenseType and flags are not included.
	    sb.append(coCtx);                   sb.append(",");
	    sb.append(featureName);             sb.append(",");
	    sb.append(version);                 sb.append(",");
	    sb.append(quantity);                sb.append(",");
	    sb.append(duplicateGroup);          sb.append(",");
	    sb.append(statusToString());        sb.append(",");  // eg. "0"
	    sb.append(filter);                  sb.append(",");
	    sb.append(vendorString);            sb.append(","); 
	    sb.append(notice);                  sb.append(",");
	    sb.append(serialNumber);            sb.append(",");
	    sb.append(issuer);                  sb.append(",");
	    sb.append(issued);                  sb.append(",");
	    sb.append(licenseStatus);           sb.append(",");
	    // Dates are written with Date.toString in the default time zone. A null date is written as
	    // the literal null, so the column count stays fixed.
	    if(licenseExpireDate == null) {
		    sb.append("null");      sb.append(",");
	    } else {
		    sb.append(licenseExpireDate.toString());    sb.append(",");
	    }
	    if(graceExpireDate == null) {
		    sb.append("null");       sb.append(",");
	    } else {
		    sb.append(graceExpireDate.toString());       sb.append(",");
	    }
	    if(borrowEnd == null) {
		    sb.append("null");      sb.append(",");
	    } else {
		    sb.append(borrowEnd.toString());    sb.append(",");
	    }
	    sb.append(totalLicenses);           sb.append(",");
	    sb.append(maxOverdraft);            sb.append(",");
	    sb.append(curOverdraft);            // NOTE: last field so no "," after it
            return sb.toString();
        }

}
