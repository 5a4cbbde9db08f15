/*
 * Lists the HTTP request methods the agent models.
 */
package com.obvodor.localagent.enums;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    PATCH,
    DELETE,
    HEAD,
    OPTIONS
}
