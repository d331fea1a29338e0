/*
 * Collects facts about the app at construction: the runtime, the activity manager with a filled
 * MemoryInfo, and an id for the running process. packageId is the name of the running process
 * whose pid matches this one, or the app's package name if none matches.
 */
package sync;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

import perf.logging.PerfLogger;

public final class SystemInfo {
    static {
        // Touching the logger when the class loads makes sure its instance exists early.
        PerfLogger.getInstance();
    }

    public final Runtime runtime;
    public final Context context;
    public final ActivityManager am;
    public final ActivityManager.MemoryInfo aMInfo;
    public final String packageId;

    /**
     * Constructor. Collects static information about the application.
     *
     * @param context Application's context to be used.
     */
    public SystemInfo(Context context)
    {
        runtime = Runtime.getRuntime();
        this.context = context;

        am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        aMInfo = new ActivityManager.MemoryInfo();

        am.getMemoryInfo(aMInfo);

        int pid = android.os.Process.myPid();

        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

        // A null list of running processes skips the search and falls back to the package name.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if (processInfo.pid != pid) {
                    continue;
                }

                this.packageId = processInfo.processName;

                // Returning here leaves the final packageId assigned exactly once.
                return;
            }
        }

        this.packageId = this.context.getPackageName();
    }
}
