package com.miratra.exec.io;

/**
 * Has no members.
 */
class ReservedIo {
}
