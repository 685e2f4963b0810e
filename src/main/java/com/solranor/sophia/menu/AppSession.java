/*
 * A single lazily created instance per process holds everything the screens share, with plain
 * getters and setters and no locking beyond getInstance. The login carries the students, and
 * selectedStudentIndex picks one of them, so it must stay below getStudentCount. Values live only
 * in memory and are gone when the process ends.
 */
package com.solranor.sophia.menu;

import android.app.Activity;

import com.solranor.sophia.beans.ChatSupport.ChatBeans;
import com.solranor.sophia.beans.DadosConfiguracao;
import com.solranor.sophia.beans.DadosLogin;

import java.util.ArrayList;

/**
 * State shared by every screen while the app runs: the signed-in guardian and the selected
 * student, the school's settings, the chat service's token and chats, open screens and the
 * notification waiting to be opened.
 */
public class AppSession {

    /**
     * Created by the first getInstance call and never replaced.
     */
    private static AppSession instance;

    /**
     * Set by AppConfig.init; before that it is null, and getBaseUrl would throw.
     */
    private DadosConfiguracao configuration;
    private DadosLogin login;
    /**
     * Index into login.getAlunos(); BaseActivity.loadRecords reads it without a bounds check.
     */
    private int selectedStudentIndex;
    private String sessionToken = "";
    private String token = "";
    private String fcmToken = "";
    private String codigoEscola = "";
    private String dateLastRead = "";
    /**
     * Starts empty rather than null, so callers can iterate it before the first chat load.
     */
    private ArrayList<ChatBeans> chats = new ArrayList<>();
    private boolean loggingOff;
    private boolean chooseChild;
    private boolean boletoEnabled;
    private boolean fsfEnabled;
    private boolean filhosEmFila;
    private boolean appInForeground;
    /**
     * These three belong together: the flag says whether pendingSection and pendingChatId describe
     * a notification still to be opened.
     */
    private boolean pendingNotification;
    private int pendingSection;
    private int pendingChatId;
    /**
     * Screens add themselves in setupActivity and remove themselves in onDestroy, so the list
     * holds every live BaseActivity.
     */
    private final ArrayList<Activity> openActivities = new ArrayList<>();

    /**
     * Synchronized so that threads racing on the first call share one instance.
     */
    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    /** Where downloaded files are saved: the cache path that logoff empties. */
    public static String getFilesPath() {
        // Same folder as AppConfig.getCachePath, so files saved here are removed whenever that
        // folder is cleared.
        return AppConfig.getCachePath();
    }

    public DadosConfiguracao getConfiguration() { return configuration; }

    public void setConfiguration(DadosConfiguracao configuration) { this.configuration = configuration; }

    /** Base URL of the school's web service. */
    public String getBaseUrl() { return configuration.getInfo().getUrl().getBaseUrl(); }

    public DadosLogin getLogin() { return login; }

    public void setLogin(DadosLogin login) { this.login = login; }

    public int getSelectedStudentIndex() { return selectedStudentIndex; }

    public void setSelectedStudentIndex(int selectedStudentIndex) { this.selectedStudentIndex = selectedStudentIndex; }

    /**
     * Null-safe: returns 0 both before sign-in and when the login has no student list.
     */
    public int getStudentCount() { return login == null || login.getAlunos() == null ? 0 : login.getAlunos().size(); }

    public void setSessionToken(String sessionToken) { this.sessionToken = sessionToken; }

    /** The chat service's token; empty until the chat sign-in. */
    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }

    public void setFcmToken(String fcmToken) { this.fcmToken = fcmToken; }

    public String getFcmToken() { return fcmToken; }

    public void setCodigoEscola(String codigoEscola) { this.codigoEscola = codigoEscola; }

    public String getDateLastRead() { return dateLastRead; }

    public void setDateLastRead(String dateLastRead) { this.dateLastRead = dateLastRead; }

    /**
     * Returns the live list; setChats replaces it outright.
     */
    public ArrayList<ChatBeans> getChats() { return chats; }

    public void setChats(ArrayList<ChatBeans> chats) { this.chats = chats; }

    public boolean isLoggingOff() { return loggingOff; }

    public void setLoggingOff(boolean loggingOff) { this.loggingOff = loggingOff; }

    public void setChooseChild(boolean chooseChild) { this.chooseChild = chooseChild; }

    public void setBoletoEnabled(boolean boletoEnabled) { this.boletoEnabled = boletoEnabled; }

    public boolean isFsfEnabled() { return fsfEnabled; }

    public void setFsfEnabled(boolean fsfEnabled) { this.fsfEnabled = fsfEnabled; }

    public boolean isFilhosEmFila() { return filhosEmFila; }

    public void setFilhosEmFila(boolean filhosEmFila) { this.filhosEmFila = filhosEmFila; }

    /**
     * Returns the live list, not a copy, so callers change the shared registry directly.
     */
    public ArrayList<Activity> getOpenActivities() { return openActivities; }

    public boolean isAppInForeground() { return appInForeground; }

    public void setAppInForeground(boolean appInForeground) { this.appInForeground = appInForeground; }

    public boolean hasPendingNotification() { return pendingNotification; }

    public void setPendingNotification(boolean pendingNotification) { this.pendingNotification = pendingNotification; }

    public int getPendingSection() { return pendingSection; }

    public void setPendingSection(int pendingSection) { this.pendingSection = pendingSection; }

    public int getPendingChatId() { return pendingChatId; }

    public void setPendingChatId(int pendingChatId) { this.pendingChatId = pendingChatId; }
}
