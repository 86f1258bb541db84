/*
 * Gson-filled cloud plan: template and its fields have no setters and stay null or 0 when the
 * reply omits them.
 */
package com.dratelor.cloudss.netmodule.base.bean;

/**
 * A cloud-storage plan of the user; its template holds the storage days and the expiry text.
 */
public class UserCloudBean {

    private TemplateBean template;

    public TemplateBean getTemplate() {
        return template;
    }

    /**
     * Static nested, so Gson can build it without an outer instance.
     */
    public static class TemplateBean {
        private int storageDays;
        private String expireDaysStr;

        public int getStorageDays() {
            return storageDays;
        }

        public String getExpireDaysStr() {
            return expireDaysStr;
        }
    }
}
