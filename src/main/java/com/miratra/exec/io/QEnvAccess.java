package com.miratra.exec.io;

/**
 * Has no members.
 */
public class QEnvAccess {
}
