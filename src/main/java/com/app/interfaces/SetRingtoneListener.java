package com.app.interfaces;

/** Sets the file at url as ringtone ("ring"), alarm ("alarm"), notification ("noti") or a contact's ringtone ("contact"). */
public interface SetRingtoneListener {
    void setRingtone(String url, String key);
}
