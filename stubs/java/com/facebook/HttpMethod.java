/*
 * Stand-in for the com.facebook graph library used by this SDK. Only names the method of a
 * GraphRequest; the stand-in sends no request.
 */
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
