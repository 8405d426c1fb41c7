package app.model;

import app.cache.store.Result;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * One piece of information the user has to give before an offer: its title and the name it is
 * sent under.
 */
public interface RequiredInfo {
    String getTitle();

    String getName();

    /** A JSON array of entries with "Title" and "Name"; any entry that is not one fails the list. */
    static Result<List<RequiredInfo>> parseList(String json) {
        try {
            JSONArray entries = new JSONArray(json);
            List<RequiredInfo> list = new ArrayList<>();
            // The list is all or nothing: one bad entry fails the whole list, and an empty array
            // gives an empty list.
            for (int i = 0; i < entries.length(); i++)
                list.add(DelegatingRequiredInfo.COMPANION.parse(entries.getJSONObject(i)));
            return new Result.Success<>(list);
        } catch (JSONException | NullPointerException exception) {
            return new Result.Error<>("Exception parsing required information.", 0, exception);
        }
    }
}
