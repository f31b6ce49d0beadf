/*
 * Shared integer and string constants: policy IDs, checkout flag bits, license status bits,
 * duplicate-group bits, result and grace codes, message severities and property names. Classes
 * that implement this interface use them without qualification.
 */
package com.sybase.sylapi;

/*
 * Various constants for SyLAPI API
 */
public interface SyLAPIConstants
{

    public static final int SERVER_POLICY_ID   =		0x1;
    public static final int TOOL_POLICY_ID	    =		0x2;
    public static final int TESTING_POLICY_ID	=		0x3;

    /**
     * Checkout flags take the top six bits, so they can be ORed together. FLAG_NO_GRACE is the
     * sign bit, so it reads as a negative int.
     */
    public static final int FLAG_NO_GRACE		= 0x80000000;
    public static final int FLAG_NO_MESSAGE		= 0x40000000;
    public static final int FLAG_CHECKOUT		= 0x20000000;
    public static final int FLAG_CHECKIN		= 0x10000000;
    public static final int FLAG_CORE_LICENSE	= 0x08000000;
    public static final int FLAG_DETERMINED_QTY	= 0x04000000;

    /**
     * Status bits decoded by SyLAPILicense.statusToString. SYLAPI_LF_GRACED is the union of the
     * three grace bits, 0x7000, and is used to test whether any grace bit is set.
     */
    public static final int SYLAPI_LF_INSTALLGRACED	=	0x1000;
    public static final int SYLAPI_LF_RUNTIMEGRACED	=	0x2000;
    public static final int SYLAPI_LF_SUPPORTGRACED	=	0x4000;
    public static final int SYLAPI_LF_GRACED			=	(SYLAPI_LF_INSTALLGRACED | SYLAPI_LF_RUNTIMEGRACED | SYLAPI_LF_SUPPORTGRACED);
    public static final int SYLAPI_LF_NOGRACEEXPIRY	=	0x8000;	
    public static final int SYLAPI_LF_EXPIRABLE		=	0x10000;	
    public static final int SYLAPI_LF_OVERDRAFTED	=	0x20000;	
    public static final int SYLAPI_LF_BORROWED		=	0x40000;

    /**
     * Bits tested against SyLAPIFeature.bitFields. Some values repeat elsewhere:
     * SYLAPI_LF_CAPACITY equals SYLAPI_LF_DUP_USER (0x01), and SYLAPI_LF_WRONGPLATFORM equals
     * FLAG_NO_GRACE. A bit's meaning therefore depends on which field it is tested against.
     */
    public static final int SYLAPI_LF_CAPACITY		=	0x01;
    public static final int SYLAPI_LF_TS_OK			=	0x80;
    public static final int SYLAPI_LF_UNSERVED			=	0x2000000;
    public static final int SYLAPI_LF_NOTVALID			=	0x4000000;
    public static final int SYLAPI_LF_WRONGPLATFORM	=	0x80000000;

    /**
     * Bits of SyLAPIFeature.dupGroup, which getDupGroup turns into the letters U, H, D and V.
     */
    public static final int SYLAPI_LF_DUP_USER	=	0x01;
    public static final int SYLAPI_LF_DUP_HOST	=	0x02;
    public static final int SYLAPI_LF_DUP_DISP	=	0x04;
    public static final int SYLAPI_LF_DUP_VENDOR	=	0x08;

    public static final int SUCCESS		=	0;
    public static final int EXPIRED_GRACE       =   2;
    public static final int EXPIRED_LICENSE		=	1;
    public static final int SERVER_FAILED		=	3;
    public static final int NO_INSTALL_DATE		=	4;

    /**
     * NO_GRACE shares the value 0 with SUCCESS, so a code is only meaningful against the set it
     * came from.
     */
    public static final int NO_GRACE         	=   0;
    public static final int INSTALL_GRACE		=	1;
    public static final int STARTUP_GRACE		=	2;
    public static final int LICENSE_GRACE		=	3;

    public static final String PERMANENT	    = "permanent";
    public static final String UNCOUNTED	    = "uncounted";
    /**
     * SyLAPIFeature.toString formats expiry dates with DATEFMT under Locale.US.
     */
    public static final String DATEFMT	    = "dd-MMM-yyyy";
    public static final String TEST_DATEFMT	    = "dd-MMM-yyyy hh:mm:ss";

    /**
     * Severities rise in steps of 20 from debug (20) to error (100). MSG_SUCCESS, at 1000, sits
     * above all of them.
     */
    public static final int MSG_DBG			=	20;
    public static final int MSG_LOG			=	40;
    public static final int MSG_INFO			=	60;
    public static final int MSG_WARNING		=	80;
    public static final int MSG_ERROR		=	100;

    public static final int MSG_SUCCESS		=	1000;

    // Email notification properties
    public static final String INSTALLDATE    = "install.date";
    public static final String EMAILRECIP	    = "email.recipients";
    public static final String EMAILSENDER	 = "email.sender";
    public static final String EMAILHOST	    = "email.smtp.host";
    public static final String EMAILPORT	    = "email.smtp.port";
    public static final String EMAILSEV	    = "email.severity";


    // Flags for getReport
    //
    public static final int NORMAL_LICNESE    = 1;
    public static final int BORROW_LICNESE    = 2;

    public static final String SYLAPI_NONE_STR = "NONE";
    public static final String SYLAPI_ERROR_STR = "ERROR";
    public static final String SYLAPI_WARNING_STR = "WARNING";
    public static final String SYLAPI_INFO_STR = "INFORMATIONAL";
    public static final String SYLAPI_LOG_STR = "LOG";
    public static final String SYLAPI_DBG_STR = "DEBUG";

}
