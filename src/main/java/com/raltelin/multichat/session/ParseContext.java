package com.raltelin.multichat.session;

//
// Passed to each parse handler on construction
//
public class ParseContext
{
}
