package com.solranor.sophia.menu;

/**
 * The app keeps no local database: its data lives in the school's web service and in AppSession.
 * The notification receiver still builds one of these before showing a notification.
 */
public class DatabaseManager {
}
