/*
 * Twelve chat server host names in an interface field, which is implicitly public, static and
 * final.
 */
package com.raltelin.multichat.util;

/**
 * List of chat server hosts.
 */
public interface ServerHosts {

  String[] hostNames = {
    "mc01.hostpool.example",
    "mc02.hostpool.example",
    "mc03.hostpool.example",
    "mc04.hostpool.example",
    "mc05.hostpool.example",
    "mc06.hostpool.example",
    "mc07.hostpool.example",
    "mc08.hostpool.example",
    "mc09.hostpool.example",
    "mc10.hostpool.example",
    "mc11.hostpool.example",
    "mc12.hostpool.example",
  };
}
