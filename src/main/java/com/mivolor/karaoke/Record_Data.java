package com.mivolor.karaoke;

import java.io.Serializable;

/**
 * One recording in record_folder: full path, file name, length in ms and yyyy-MM-dd date. It
 * travels to UploadSongActivity as the "rec_data" extra.
 */
public class Record_Data implements Serializable {
    private final String fileName;
    private final String title;
    private final long duration;
    private final String recordDate;

    public Record_Data(String fileName, String title, long duration, String recordDate) {
        this.fileName = fileName;
        this.title = title;
        this.duration = duration;
        this.recordDate = recordDate;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }

    public String getRecordDate() {
        return recordDate;
    }
}
