package com.pribevan.mars.core;

/**
 * Base of the SDK's definitions; MarsDefine holds them all.
 */
public abstract class MarsDefineBase {
}
