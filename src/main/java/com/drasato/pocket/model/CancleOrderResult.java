/*
 * Response with an int state and an error string.
 */
package com.drasato.pocket.model;

public class CancleOrderResult {
    public int state;
    public String error;
}
