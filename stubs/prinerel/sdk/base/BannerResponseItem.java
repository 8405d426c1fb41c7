// Stand-in for the PrineRel mediation SDK's ad space of a waterfall step (see PrineRel): the
// network's ad space id and the zone's size (50 for a small banner).
package prinerel.sdk.base;

public class BannerResponseItem {
    public String AdSpaceId;
    public int ZoneSize;

    public BannerResponseItem(String adSpaceId, int zoneSize) {
        AdSpaceId = adSpaceId;
        ZoneSize = zoneSize;
    }
}
