/*
 * Mirrors the nesting of config.json: the top object holds info, info holds url, and url holds the
 * five settings, so readers chain getInfo().getUrl() to reach any of them. AppConfig.init loads it
 * once and stores it in AppSession.
 */
package com.solranor.sophia.beans;

/**
 * The school's settings, shipped with the app in assets/config.json: the serial number the chat
 * service knows the school by, the two services' base URLs, the school code and whether the
 * FSF entry is offered.
 */
public class DadosConfiguracao {

    private Info info;

    public Info getInfo() {
        return info;
    }

    public class Info {
        private Url url;

        public Url getUrl() {
            return url;
        }
    }

    public class Url {
        private String serialNumber;
        private String baseUrl;
        private String chatBaseUrl;
        private String codigoEscola;
        /**
         * A key missing from the file leaves this false, so the entry stays off by default.
         */
        private boolean fsfHabilitado;

        public String getSerialNumber() {
            return serialNumber;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public String getChatBaseUrl() {
            return chatBaseUrl;
        }

        public String getCodigoEscola() {
            return codigoEscola;
        }

        public boolean isFsfHabilitado() {
            return fsfHabilitado;
        }
    }
}
