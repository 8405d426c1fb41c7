// Stand-in for the PrineRel mediation SDK (see prinerel.sdk.base.PrineRel): the ids of the app's
// native-ad layout and of the views in it that an adapter fills.
package prinerel.sdk;

public class PrineRelViewBinder {
    public final int layoutId;
    public final int titleId;
    public final int textId;
    public final int callToActionId;
    public final int iconImageId;
    public final int mainImageId;
    public final int backImageId;
    public final int attributionId;
    public final int privacyIconId;
    public final boolean isRoundedMode;
    public final boolean isFixed;

    private PrineRelViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        titleId = builder.titleId;
        textId = builder.textId;
        callToActionId = builder.callToActionId;
        iconImageId = builder.iconImageId;
        mainImageId = builder.mainImageId;
        backImageId = builder.backImageId;
        attributionId = builder.attributionId;
        privacyIconId = builder.privacyIconId;
        isRoundedMode = builder.isRoundedMode;
        isFixed = builder.isFixed;
    }

    public static class Builder {
        private final int layoutId;
        private int titleId;
        private int textId;
        private int callToActionId;
        private int iconImageId;
        private int mainImageId;
        private int backImageId;
        private int attributionId;
        private int privacyIconId;
        private boolean isRoundedMode;
        private boolean isFixed;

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
            backImageId = id;
            return this;
        }

        public Builder attributionId(int id) {
            attributionId = id;
            return this;
        }

        public Builder privacyIconId(int id) {
            privacyIconId = id;
            return this;
        }

        public Builder isRoundedMode(boolean roundedMode) {
            isRoundedMode = roundedMode;
            return this;
        }

        public Builder isFixed(boolean fixed) {
            isFixed = fixed;
            return this;
        }

        public PrineRelViewBinder build() {
            return new PrineRelViewBinder(this);
        }
    }
}
