/*
 * Callback receiving one chosen entry's info as a string.
 */
package com.bsj.company.interfas;

public interface LoginResult {
    void result(String info);
}
