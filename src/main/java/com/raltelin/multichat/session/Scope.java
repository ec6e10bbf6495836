/*
 * Declares no members. The data types in this package take one in their constructor and keep it in
 * a scope field.
 */
package com.raltelin.multichat.session;

public class Scope {}
