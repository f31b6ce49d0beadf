/*
 * Prints the library's version strings, host id and CPU counts, then opens a SyLAPI session from
 * the five command-line arguments. With the session open it reads or records the install date,
 * tries one checkout and checkin of a feature, and prints the report and borrowed list before
 * closing. The class is also the listener passed to init, so library messages and expiry notices
 * reach its two callbacks and are printed.
 */
import com.sybase.sylapi.SyLAPI;
import com.sybase.sylapi.SyLAPIConstants;
import com.sybase.sylapi.SyLAPIException;
import com.sybase.sylapi.SyLAPILicense;
import com.sybase.sylapi.SyLAPIListener;

/**
 * A short caller of SyLAPI: host facts, the install date and a checkout.
 */
public class SyLAPIExample implements SyLAPIListener
{
    public void displayMsg(int policyid, int severity, String msg)
    {
        System.out.println("message (severity " + severity + "): " + msg);
    }

    public void expiryHandler(String featureName, String version, String expiryDate, String message, int status)
    {
        System.out.println("expiry: " + featureName + " " + version + " " + expiryDate + " " + message + " " + status);
    }

    public static void main(String[] args) throws SyLAPIException
    {
        // The arguments map in order to product, license source, property file, feature and
        // version, and any other count exits with status 1.
        if (args.length != 5) {
            System.out.println("usage: SyLAPIExample PRODUCT LICENSE_SOURCE PROPERTY_FILE FEATURE VERSION");
            System.exit(1);
        }
        SyLAPI lapi = SyLAPI.getSyLAPI();
        System.out.println("version:     " + lapi.getVersion());
        System.out.println("dll version: " + lapi.getDLLVersion());
        System.out.println("host id:     " + lapi.getHostId());
        System.out.println("cpus:        " + lapi.getLogicalCPUs() + " logical, " + lapi.getPhysicalCPUs()
                + " physical, " + lapi.getCPUChips() + " chips, " + lapi.getCPUSockets() + " sockets");

        // A new instance of this class is the listener, so displayMsg and expiryHandler receive
        // this session's callbacks.
        lapi.init(SyLAPIConstants.TOOL_POLICY_ID, args[0], null, args[1], new SyLAPIExample(),
                  null, args[2], null, null);
        try {
            // getInstallDate throws while no date is stored, and in that case one is recorded from
            // null before the date is printed.
            lapi.getInstallDate();
        } catch (SyLAPIException e) {
            lapi.setInstallDate(null); // first run
        }
        System.out.println("installed:   " + lapi.getInstallDate());

        try {
            // The final 0 passes no flags. A refusal is printed instead of ending the run, so the
            // report and borrowed list still print.
            SyLAPILicense lic = lapi.checkout(args[3], args[4], null, null, 1, 0);
            System.out.println("granted:     " + lic);
            lapi.checkin(lic);
        } catch (SyLAPIException e) {
            System.out.println("refused:     " + e.getMessage());
        }
        System.out.println("report:      " + lapi.getReport());
        System.out.println("borrowed:    " + lapi.getBorrowed());
        lapi.close();
    }
}
