/*
 * Empty type whose instance each ServerRequestTask stores as its owner.
 */
package com.raltelin.multichat.network;

public class NetworkTaskOwner {
}
