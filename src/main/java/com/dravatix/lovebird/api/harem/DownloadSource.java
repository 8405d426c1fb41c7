/*
 * Describes a URL to download as a row of download_sources, keyed by the URL, with a type, a
 * downloaded flag and a timestamp.
 */
package com.dravatix.lovebird.api.harem;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

/**
 * Both composite indices lead with type, so lookups by type can filter on is_down and order by
 * timestamp in either column order.
 */
@Entity(tableName = "download_sources",
        indices = {
                @Index(value = {"type", "is_down", "timestamp"}),
                @Index(value = {"type", "timestamp", "is_down"}),
        }
)
public class DownloadSource {

    @SerializedName("url")
    @ColumnInfo(name = "url")
    @PrimaryKey
    @NonNull
    public String url;

    // Stored as 0 or 1. Rows with 0 are the ones still offered for download.
    @SerializedName("is_down")
    @ColumnInfo(name = "is_down")
    public boolean isDownloaded;

    @SerializedName("type")
    @ColumnInfo(name = "type")
    public String type;

    @SerializedName("timestamp")
    @ColumnInfo(name = "timestamp", index = true)
    public Date timestamp;

}
