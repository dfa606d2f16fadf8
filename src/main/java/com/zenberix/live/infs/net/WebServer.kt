/*
 * Empty class whose constructor takes a url string.
 */
package com.zenberix.live.infs.net

class WebServer(url :String) {

}
