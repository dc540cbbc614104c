package com.pribevan.mars.facebook;

/**
 * Declares no members and has no behavior.
 */
public class FacebookStub
{

}
