/*
 * Pairs a page number with a result string; the only constructor sets both, and setters can change
 * them later.
 */
package com.welritec.mojie.model.dao;

public class PermissionSuccessBean {
    public int currentPage;
    public String result;

    /**
     * As the sole constructor it removes the implicit no-argument one, so every instance needs
     * both values up front.
     */
    public PermissionSuccessBean(int currentPage, String result) {
        this.currentPage = currentPage;
        this.result = result;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public String getResult() {
        return result;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
