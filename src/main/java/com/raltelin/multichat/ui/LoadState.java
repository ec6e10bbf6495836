/*
 * Three-valued load state whose ordinals run from OFF at 0 to LOADING at 2.
 */
package com.raltelin.multichat.ui;

enum LoadState
{
    OFF,
    ON,
    LOADING
}
