/*
 * Declares an empty interface with no methods, implemented by AdsRequest.
 */
package com.obderen.markup;

interface ParamHolder {

}
