/*
 * Names the authentication schemes a request can declare.
 */
package com.obvodor.localagent.enums;

public enum AuthType {
    NO_AUTH,
    BASIC_AUTH,
    BEARER_TOKEN,
    API_KEY,
    OAUTH2
}
