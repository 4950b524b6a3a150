/*
 * A JObject result carrying only an error message string.
 */
package io.selnovia.callebex;

public class Error extends JObject{
    String message;

    public Error(String message) {
        this.message = message;
    }


}
