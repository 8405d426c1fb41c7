// Stand-in for the PrineRel mediation SDK (see prinerel.sdk.base.PrineRel): the ids of the app's
// native-ad layout and of the views in it that an adapter fills; the other ids and flags the app
// gives are not kept.
package prinerel.sdk;

public class PrineRelViewBinder {
    public final int layoutId;
    public final int titleId;
    public final int textId;
    public final int callToActionId;
    public final int iconImageId;
    public final int mainImageId;
    public final int privacyIconId;

    private PrineRelViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        titleId = builder.titleId;
        textId = builder.textId;
        callToActionId = builder.callToActionId;
        iconImageId = builder.iconImageId;
        mainImageId = builder.mainImageId;
        privacyIconId = builder.privacyIconId;
    }

    public static class Builder {
        private final int layoutId;
        private int titleId;
        private int textId;
        private int callToActionId;
        private int iconImageId;
        private int mainImageId;
        private int privacyIconId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder textId(int id) {
            textId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            callToActionId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            iconImageId = id;
            return this;
        }

        public Builder mainImageId(int id) {
            mainImageId = id;
            return this;
        }

        public Builder backImageId(int id) {
            return this;
        }

        public Builder attributionId(int id) {
            return this;
        }

        public Builder privacyIconId(int id) {
            privacyIconId = id;
            return this;
        }

        public Builder isRoundedMode(boolean roundedMode) {
            return this;
        }

        public Builder isFixed(boolean fixed) {
            return this;
        }

        public PrineRelViewBinder build() {
            return new PrineRelViewBinder(this);
        }
    }
}
