/*
 * Carries a message's string arguments as the obj of a Handler Message.
 */
package com.pribevan.mars.core.view;

public class MessageArgs {

    public final String[] args;

    public MessageArgs(String[] args){
        this.args = args;
    }
}
