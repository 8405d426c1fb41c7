// Stand-in for the PrineRel mediation SDK's log switch (see PrineRel).
package prinerel.sdk.base;

public class PrineRelLog {
    private static boolean adNetworkLogsEnabled;

    public static boolean isAdNetworkLogsEnabled() {
        return adNetworkLogsEnabled;
    }
}
