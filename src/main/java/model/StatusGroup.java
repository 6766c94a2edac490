package model;

import com.devlomi.fireapp.model.realms.Status;

import java.util.List;

/** One day's statuses of a user (date as dd-MM-yyyy), a row of a discover profile's status list. */
public class StatusGroup {
    private final String date;
    private final List<Status> statuses;

    public StatusGroup(String date, List<Status> statuses) {
        this.date = date;
        this.statuses = statuses;
    }

    public String getDate() {
        return date;
    }

    public List<Status> getStatuses() {
        return statuses;
    }
}
