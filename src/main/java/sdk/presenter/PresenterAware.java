/*
 * Generic interface for objects that are given a presenter of type T.
 */
package sdk.presenter;

public interface PresenterAware<T> {
    void setPresenter(T presenter);
}
