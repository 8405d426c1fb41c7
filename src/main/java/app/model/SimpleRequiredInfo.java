/*
 * Immutable RequiredInfo that stores a title and a name and returns them from its two getters.
 */
package app.model;

/**
 * Right now just a wrapper for two strings.
 */
public final class SimpleRequiredInfo implements RequiredInfo {
    public final String title;
    public final String name;

    public SimpleRequiredInfo(String title, String name) {
        this.title = title;
        this.name = name;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getName() {
        return name;
    }
}
