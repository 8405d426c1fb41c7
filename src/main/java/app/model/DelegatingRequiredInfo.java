/*
 * Wraps another RequiredInfo and forwards getTitle and getName to it. Its Companion builds one
 * from a JSON object by wrapping a SimpleRequiredInfo made from the "Title" and "Name" keys.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class DelegatingRequiredInfo implements RequiredInfo {
    public static final Companion COMPANION = new Companion();

    /**
     * Both getters call through this field, so a null value makes them throw NullPointerException.
     */
    public final RequiredInfo requiredInfo;

    public DelegatingRequiredInfo(RequiredInfo requiredInfo) {
        this.requiredInfo = requiredInfo;
    }

    @Override
    public String getTitle() {
        return requiredInfo.getTitle();
    }

    @Override
    public String getName() {
        return requiredInfo.getName();
    }

    public static final class Companion {
        public Companion() {}

        /**
         * Returns an instance generated from {@code jsonObject}.
         *
         * @throws JSONException if {@code jsonObject} can't be parsed
         */
        public final DelegatingRequiredInfo parse(JSONObject jsonObject) throws JSONException {
            // The keys are capitalized, and getString throws JSONException if either key is
            // missing, so no partial instance is built.
            String title = jsonObject.getString("Title");
            String name = jsonObject.getString("Name");
            SimpleRequiredInfo requiredInformation = new SimpleRequiredInfo(title, name);
            return new DelegatingRequiredInfo(requiredInformation);
        }
    }
}
