package com.sybase.sylapi;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

 /**
  * SyLAPI is a Java wrapper / interface to the SyLAPI native library.
  * An instance can be obtained by calling SyLAPI.getSyLAPI().
  */


public class SyLAPI implements SyLAPIConstants
{

    /**
     * Vendor strings are split into attributes on ";", and each attribute is a "name=value" pair
     * split on "=" (see getLicenseAttrStr).
     */
    private static final String VSEP = ";";         /* val separator */
    private static final String NVSEP = "=";        /* nameval separator */
    /**
     * Every public call delegates to this one native wrapper; each SyLAPI instance owns its own.
     */
    private SyLAPINative    _native = null;

    // Report selection flags for nGetReport
    private static final int SYLAPI_R_LICENSE = 1;
    /**
     * Report flags are distinct powers of two, so they can be ORed together in one nGetReport
     * call.
     */
    private static final int SYLAPI_R_BORROW = 2;
    private static final int SYLAPI_R_FEATURE = 4;
    private static final int SYLAPI_R_FEAT_INFO = 8;
    private static final int SYLAPI_R_AVAILABILITY = 16;

    /**
    * Acquire an instance of the SyLAPI class, loading the native
    * library from the default library path.
    */
    public SyLAPI()
    {
        // The first SyLAPINative created in the process loads the native library from
        // java.library.path.
        _native = new SyLAPINative();
    }

    /**
     * Loads the native library from the given directory instead; it has no effect if an earlier
     * instance already loaded it.
     */
    public SyLAPI(String libraryPath) 
    {
        _native = new SyLAPINative(libraryPath);
    }

    /**
    * Acquire an instance of the SyLAPI class.
    *
    * @return an instance of class SyLAPI
    */
    public static SyLAPI getSyLAPI()
    {
        // Returns a new instance on every call; nothing is cached or shared.
        return new SyLAPI();
    }
    

    /**
    * Return the version of the SyLAPI.
    */
    public String getVersion()
    {
        
        return SyLAPIVersion.getInstance().getVersionString();
    }

    /**
    * Return the version of the SyLAPI native shared
    * dll.
    */
    public String getDLLVersion()
    {
        
        // Whitespace around the native string is trimmed; a null result is returned as null.
        String vers = _native.nVersion();
        if (vers != null)
            vers = vers.trim();
        return vers;
    }
    /**
    * Returns the host identifier of this system.
    */
    public String getHostId()
        throws SyLAPIException
    {
        String hostid = _native.nHostID();
        if(hostid != null)
            hostid = hostid.trim();
        return hostid;
    }

    /**
    * Initialize the LAPI instance. 
    * @param policyID - SERVER_POLICY_ID, TESTING_POLICY_ID or TOOL_POLICY_ID
    * @param productName - name of the product
    * @param licenseSrc - list of all possible license sources
    * @param lsnr - instance of class which implements SyLAPIListener
    * @param templatePropFile - name of license template file
    * @param propFile - name of the property file
    * @param loc - locale for messages; the default locale is used if null
    */
    public void init(int policyID, String productName, 
        String instance, String licenseSrc, SyLAPIListener lsnr, 
        String templatePropFile, String propFile, Locale loc, 
        String localizedMessageDirectory) throws SyLAPIException
    {
        if(loc == null)
            loc = Locale.getDefault();
        // Sent as language_country: Locale.US gives "en_US", and a locale without a country gives
        // "en_" with a trailing underscore.
        String unilibLang = loc.getLanguage() + "_" + loc.getCountry();
    
        _native.nInit(policyID, productName, instance, licenseSrc, lsnr, templatePropFile, 
                        propFile, unilibLang, localizedMessageDirectory);
    }

    /**
    * Set internal tracings on. This is useful for debugging purposes.
    *
    * @param tracing turn tracing on if boolean is set to true.
    */
    public void enableTracing(boolean tracing)
    {
	// Only true has an effect. It sets every trace bit (0xffffffff, which is -1 as an int); false
	// makes no call, so tracing stays as it was.
	if(tracing)
        	_native.nSetTracings(0xffffffff);
    }

    /**
     * Checkout a license
     *     @param featurename  - name of feature
     *    @param version      - version of feature
     *    @param filter       - vendor string for selecting license
     *    @param dupGroup     - duplicate grouping
     *    @param checkoutQty  - quantity to checkout
     *    @param flags        - control how and what licenses are checked out
     */
    public SyLAPILicense checkout(String featurename, String version, 
                        String filter, String dupGroup, int checkoutQty, int flags)
        throws SyLAPIException
    {
        return _native.nCheckout(featurename, version, filter, 
                                        dupGroup, checkoutQty, flags);
    }

    /**
    * Checkin a license.
    *
    * @param l - an instance of SyLAPILicense which was returned
    * from checkout()
    */
    public void checkin(SyLAPILicense l)
        throws SyLAPIException
    {
        _native.nCheckin(l);
    }

    /**
     * Enable / disable automatic heartbeats
     */
    public void enableAutoHeartbeats(boolean enabled) 
        throws SyLAPIException
    {
        _native.nEnableAutoHeartbeats(enabled);
    }

    /**
     * Get the heartbeat interval
     */
    public int getHeartbeatInterval() 
        throws SyLAPIException
    {
        return _native.nGetHeartbeatInterval();
    }
    /**
     * Get the number of CPUs (logical)
     *
     * @return a count of how many logical CPUs exist in the system
     */
    public int getLogicalCPUs() 
        throws SyLAPIException
    {
        return _native.nGetLogicalCPUs();
    }

    /**
     * Get the number of CPUs (physical)
     *
     * @return a count of how many physical CPUs exist in the system
     */
    public int getPhysicalCPUs() 
        throws SyLAPIException
    {
        return _native.nGetPhysicalCPUs();
    }

    /**
     * Get the number of CPU chips installed
     *
     * @return a count of how many CPU chips exist in the system
     */
    public int getCPUChips() 
        throws SyLAPIException
    {
        return _native.nGetCPUChips();
    }

    /**
     * Get the number of CPUs (physical sockets)
     *
     * @return a count of how many physical CPU sockets exist in the system
     */
    public int getCPUSockets() 
        throws SyLAPIException
    {
        return _native.nGetCPUSockets();
    }

    /**
     * sends a heartbeat to the license server
     */
    public void doHeartbeat()
        throws SyLAPIException
    {
        _native.nHeartbeat();
    }

    /**
     * tell LAPI to use a new license source
     */
    public void config(String newLicenseSource)
        throws SyLAPIException
    {
        _native.nConfig(newLicenseSource);
    }


    /**
    * Enable / disable email notification.
    *
    * @param notify - boolean, true to enable, false to disable
    */
    public void enableEmailNotification(boolean notify) 
        throws SyLAPIException
    {
        _native.nEnableEmailNotif(notify);
    }

    /**
    * Store a name-value property ( retrievable with 
    *    retrieveProperty() below)
    *
    * @param name -  key
    * @param val  -  value
    * @param enc - true will cause property to be encrypted
    */
    public void storeProperty(String name, String val, boolean enc) 
        throws SyLAPIException
    {
        _native.nStoreProp(name, val, enc);
    }

    public String retrieveProperty(String name, boolean dec) 
        throws SyLAPIException
    {
        // Trimmed like the other native strings; a null result is passed through as null.
        String val = _native.nRetrieveProp(name, dec);
	if(val != null)
		val = val.trim();
	return val;
    }

    /**
    * Set the install date for the application
    *
    * @param d Date of install; the current date is used if null
    *
    */
    public void setInstallDate(Date d)
        throws SyLAPIException
    {
        if(d == null)
            d = new Date();

        // The native side takes whole seconds since the epoch, so milliseconds are truncated:
        // 1,500 ms becomes 1 s.
        long date = d.getTime();
        date /= 1000;

        _native.nSetInstallDate(date);
    }

    /**
    * Get the install date for the application
    *
    * @return the date the application was originally installed
    *
    */
    public Date getInstallDate()
        throws SyLAPIException
    {
        // Seconds from the native side are scaled back to milliseconds, so a stored date comes
        // back with its sub-second part lost.
        long date = _native.nGetInstallDate();
        Date d = new Date();
        d.setTime(date * 1000);
        return d;
    }


    /**
    * Set the number of seconds before a checked out license
    * will be automatically checked back in.
    *
    * @param seconds  number of seconds to linger
    *
    */
    public void setLinger(int seconds)
        throws SyLAPIException
    {
        _native.nSetLinger(seconds);
    }

    /**
     * Borrow a license for a fixed period of time
     *
     *    @param seconds      - number of seconds to borrow the license
     *    @param featurename  - name of feature
     *    @param version      - version of feature
     *    @param filter       - vendor string for selecting license
     *    @param dupGroup     - duplicate grouping
     *    @param checkoutQty  - quantity to checkout
     *    @param flags        - control how and what licenses are checked out
     */
    public SyLAPILicense borrow(int seconds,
                                         String featurename, 
                                         String version, 
                                         String filter, 
                                         String dupGroup, 
                                         int checkoutQty, int flags)
        throws SyLAPIException
    {
        return _native.nBorrow(seconds, featurename, version,
                                        filter, dupGroup, checkoutQty, flags);
    }

    /**
    * Return a borrowed license.
    */
    public void borrowReturn(String featurename) 
        throws SyLAPIException
    {
        _native.nBorrowReturn(featurename);
    }

    /**
    * Returns a report of all licenses managed by the API.
    */

    public ArrayList getReport()
        throws SyLAPIException
    {
        return _native.nGetReport(SYLAPI_R_LICENSE);
    }

    public ArrayList getFeatureNames()
        throws SyLAPIException
    {
        return _native.nGetReport(SYLAPI_R_FEATURE);
    }
    public ArrayList getFeatureDetails()
        throws SyLAPIException
    {
        // 4 | 8 = 12: feature names plus per-feature details.
        return _native.nGetReport(SYLAPI_R_FEATURE | SYLAPI_R_FEAT_INFO);
    }
    public ArrayList getFeatureAvailability()
        throws SyLAPIException
    {
        // 4 | 8 | 16 = 28: feature details plus availability.
        return _native.nGetReport(SYLAPI_R_FEATURE | SYLAPI_R_FEAT_INFO | SYLAPI_R_AVAILABILITY);
    }

    /**
    * Returns a report of all licenses currently borrowed.
    */
    public ArrayList getBorrowed()
        throws SyLAPIException
    {
        return _native.nGetReport(SYLAPI_R_BORROW);
    }


    /**
    * Closes this instance of SyLAPI, freeing native resources.
    */
    public void close()
        throws SyLAPIException
    {
        _native.nFree();
    }

    public String getLicenseAttr(SyLAPILicense lic, String attrName)
    {
        
        // The issuer is appended after the vendor string, so both are searched as one list and a
        // name in the vendor string wins. For vendorString "A=1;B=2" and issuer "C=3", attribute
        // "C" gives "3". lic must be non-null, and a null field is joined as the text "null".
        return getLicenseAttrStr(lic.vendorString + VSEP + lic.issuer, attrName);
    }

    /*
     * Enable / disable a work-around for CR646450.
     */
    public void workaroundCR646450(boolean enable)
    {
	    _native.nWorkaroundCR646450(enable);
    }

    /**
     * Returns null when no attribute has the name, and "" when the name appears without "=".
     * StringTokenizer skips the empty pieces between consecutive ";". Each piece is trimmed as a
     * whole but not around "=", so "A = 1" has the name "A " and does not match "A".
     */
    private String getLicenseAttrStr(String vString, String attrName)
    {
        // separate vendorString into list of attr=value strings
        StringTokenizer st = new StringTokenizer(vString.trim(), VSEP);
        String s = "";
        boolean bFound = false;
        while(st.hasMoreTokens()) {
            s = st.nextToken().trim();
            if(attrName.equals(getNameFromNVPair(s))) {
                bFound = true;
                break;
            }
        }
        return bFound ? getValueFromNVPair(s) : null;
    }

    private String getNameFromNVPair(String nv)
    {
        // Splits at the first "=" only, so "K=a=b" has the name "K" and the value "a=b".
        int i = nv.indexOf(NVSEP);
        if (i < 0)
            return nv;  // no "=" sign, that is both n and n_v
        return nv.substring(0, i);
    }

    private String getValueFromNVPair(String nv)
    {
        int i = nv.indexOf(NVSEP);
        if (i < 0)
            return "";  // no "=" sign, no v
        return nv.substring(i + 1);
    }

    //----------------------------------------------------------------------
    // Prints version and copyright information
    //----------------------------------------------------------------------
    public static void main (String[] args)
    {
        // Prints through the singleton, the same source getVersion() uses.
        SyLAPIVersion vers = SyLAPIVersion.getInstance();
        System.out.println(vers.getVersionString());
        System.out.println();
        System.out.println(vers.getCopyright());
    }
    
}
