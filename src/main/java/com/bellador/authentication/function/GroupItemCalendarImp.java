package com.bellador.authentication.function;

public interface GroupItemCalendarImp {

    /**
     * Both the time and the extra content arrive as plain strings, with no format enforced here.
     */
    void callBackSuccess(String time, String extraContent);
}
